/*
 * Stand-in for the Numpad library view, which no registry serves here: keys 0-9 and a delete key;
 * each press hands the text so far and its length to the listener.
 */
package com.fxn769;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

public class Numpad extends GridLayout implements View.OnClickListener {

    private static final String DELETE = "DEL";

    private final StringBuilder text = new StringBuilder();
    private TextGetListner listener;

    public Numpad(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
        for (String key : new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", DELETE, "0"}) {
            Button button = new Button(context);
            button.setText(key);
            button.setOnClickListener(this);
            addView(button);
        }
    }

    public void setOnTextChangeListner(TextGetListner listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        String key = ((Button) view).getText().toString();
        if (!key.equals(DELETE)) {
            text.append(key);
        } else if (text.length() > 0) {
            text.setLength(text.length() - 1);
        }
        if (listener != null) {
            listener.onTextChange(text.toString(), text.length());
        }
    }
}
