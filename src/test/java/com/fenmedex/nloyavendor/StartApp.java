/*
 * Runs as a JUnit test under Robolectric. It idles the splash screen for a second, builds the
 * activity that the splash's first intent names, and prints that screen's visible text tree before
 * stopping the server. Its printout is the only result; it asserts nothing.
 */
package com.fenmedex.nloyavendor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start, not a test: starts the stand-in API server (the data file of the property
 * api.data, else stubs/server/data.json) with api.host pointing at it, launches the launcher
 * SplashScreenActivity under Robolectric, and prints the screen that it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; api.host() gives the host:port that
        // RequestHandler then puts in place of each url's own.
        ApiServer api = ApiServer.start(0, System.getProperty("api.data", ApiServer.DATA));
        System.setProperty("api.host", api.host());

        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // One second of looper time lets the splash start its next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Builds the class that the intent names, with that intent, as the system would start it.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();

        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        api.server.stop(0);
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with everything inside it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets, so an input shows what it asks for.
            System.out.println("  " + view.getClass().getSimpleName() + ": " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
