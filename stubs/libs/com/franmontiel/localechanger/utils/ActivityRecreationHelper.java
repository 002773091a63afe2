/*
 * Stand-in for the LocaleChanger library's recreation helper, which no registry serves here:
 * re-creates the activity so that it shows the locale chosen last.
 */
package com.franmontiel.localechanger.utils;

import android.app.Activity;

public class ActivityRecreationHelper {

    public static void recreate(Activity activity, boolean animate) {
        activity.recreate();
    }
}
