/*
 * Tests SplashScreenActivity's routing from the stored preferences and the language it applies.
 * Each routed() call builds a new splash, runs its delayed start and returns the class of the
 * screen it opened. The preferences are changed between calls, so the three cases run in order on
 * one store.
 */
package com.fenmedex.nloyavendor;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenActivityTest extends AppTest {

    private String routed() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // One second of looper time runs the splash's delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void routesByTheStoredTokenAndShortCode() {
        // No token stored: the login screen.
        assertEquals(MainActivity.class.getName(), routed());

        preferences().edit().putString("token", "t").putString("shortcode", "true").commit();
        // With a token, shortcode "true" leads to the lock screen and "false" to the QR screen.
        assertEquals(AppLockActivity.class.getName(), routed());

        preferences().edit().putString("shortcode", "false").commit();
        assertEquals(QrActivity.class.getName(), routed());
    }

    @Test
    public void appliesTheStoredLanguage() {
        preferences().edit().putString("appLang", "ru").commit();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // R.string.locale reads "ru" only when the activity's resources use the stored language.
        assertEquals("ru", splash.getString(R.string.locale));
    }
}
