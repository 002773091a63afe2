/*
 * Adapter that shows each AppLockItems entry of a list as a button. onCreateViewHolder inflates
 * view_for_applock for each row, the holder looks up app_lock_button once, and onBindViewHolder
 * sets that button's text from the item at the row position.
 */
package com.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenmedex.nloyavendor.R;
import com.items.AppLockItems;

import java.util.ArrayList;

public class RecyclerViewAdapterForAppLock extends RecyclerView.Adapter<RecyclerViewAdapterForAppLock.ViewHolder>{

    /**
     * Holds the row's button, looked up once per inflated view, so rebinding a recycled row only
     * changes its text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
       Button button;

        public ViewHolder(View view) {
            super(view);
            this.button=view.findViewById(R.id.app_lock_button);
            this.button.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

        }

    }

    /**
     * The caller's list itself, not a copy; the row count and every position lookup read it
     * directly.
     */
    private ArrayList<AppLockItems> appLockItems;
    private Context context;

    public RecyclerViewAdapterForAppLock(Context context, ArrayList<AppLockItems> list){
        this.context = context;
        this.appLockItems = list;
    }

    @NonNull
    @Override
    public RecyclerViewAdapterForAppLock.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout's parameters apply.
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.view_for_applock,parent,false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerViewAdapterForAppLock.ViewHolder holder, int position)
    {
        holder.button.setText(appLockItems.get(position).getText());
    }

    @Override
    public int getItemCount(){
        return appLockItems.size();
    }

    /**
     * Returns the same text onBindViewHolder puts on the button at pos; a pos outside 0 to size-1
     * throws from ArrayList.get.
     */
    public String buttonTExt(int pos){
        return appLockItems.get(pos).getText() ;
    }


}
