/*
 * Checks under Robolectric that RecyclerViewAdapterForAppLock turns each AppLockItems into one row
 * whose app_lock_button shows that item's text, by laying out a real RecyclerView in a bare
 * Activity.
 */
package com.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.fenmedex.nloyavendor.R;
import com.items.AppLockItems;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecyclerViewAdapterForAppLockTest {

    @Test
    public void showsOneLabelledButtonPerItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before the adapter inflates its rows, so the rows are built with the app's theme.
        activity.setTheme(R.style.AppTheme);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerViewAdapterForAppLock(activity,
                new ArrayList<>(Arrays.asList(new AppLockItems("1"), new AppLockItems("2"), new AppLockItems("3")))));
        // Robolectric runs no layout pass by itself; measuring and laying out a 480 by 800 area
        // makes the list bind and attach its three rows, so getChildCount counts them.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        assertEquals(3, list.getChildCount());
        // Child 1 is the second row, so its button must carry the text of AppLockItems("2").
        assertEquals("2", ((Button) list.getChildAt(1).findViewById(R.id.app_lock_button)).getText().toString());
    }
}
