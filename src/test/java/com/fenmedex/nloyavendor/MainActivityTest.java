/*
 * Tests MainActivity's login: what it stores in the DEFAULTS preferences, and how the stored
 * shortcode flag picks AppLockActivity or QrActivity as the next screen. It checks the dialogs for
 * empty fields, wrong credentials and a server that doesn't answer. It also checks that a language
 * chosen on the spinner survives into the next screen and the stored appLang, and that the
 * registration link opens the page of the stored language.
 */
package com.fenmedex.nloyavendor;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void storesTheLoginAndOpensTheScreenOfTheShortCodeFlag() throws Exception {
        // shop's record leads to these stored values; all are strings except multivaucher, which
        // is a boolean.
        login("shop", "secret", AppLockActivity.class);
        assertNotNull(preferences().getString("token", null));
        assertEquals("FULL", preferences().getString("authtype", null));
        assertEquals("true", preferences().getString("shortcode", null));
        assertTrue(preferences().getBoolean("multivaucher", false));
        assertEquals("en", preferences().getString("appLang", null));

        // A password with a slash checks that it reaches the server unchanged.
        api.data.getJSONArray("vendors").getJSONObject(1).put("password", "till/2");
        login("cashier", "till/2", QrActivity.class);
        assertEquals("false", preferences().getString("shortcode", null));
    }

    @Test
    public void saysWhyALoginFails() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.loginRequest(null);
        waitForDialog(main.getString(R.string.complete_all_fields));

        ((TextView) main.findViewById(R.id.editText2)).setText("shop");
        ((TextView) main.findViewById(R.id.editText)).setText("wrong");
        main.loginRequest(null);
        waitForDialog(main.getString(R.string.information_is_incorrect));
        // A refused login stores no token.
        assertEquals(null, preferences().getString("token", null));

        // With the server stopped the request gets no answer, which the app reports as a
        // connection problem.
        api.server.stop(0);
        main.loginRequest(null);
        waitForDialog(main.getString(R.string.check_internet_connection));
    }

    @Test
    public void comesBackInTheChosenLanguage() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) controller.get().findViewById(R.id.spinnerLang)).setSelection(0);
        // Idling after the selection lets the activity act on the choice; the test expects it to
        // come back in Russian.
        shadowOf(Looper.getMainLooper()).idle();

        MainActivity main = controller.get();
        // "Войти" is the Russian login label, and RU is the spinner's first entry.
        assertEquals("Войти", main.getString(R.string.login));
        assertEquals("RU", ((Spinner) main.findViewById(R.id.spinnerLang)).getSelectedItem());
        ((TextView) main.findViewById(R.id.editText2)).setText("cashier");
        ((TextView) main.findViewById(R.id.editText)).setText("till");
        main.loginRequest(null);
        next(QrActivity.class);
        // The language chosen before logging in is the one stored after it.
        assertEquals("ru", preferences().getString("appLang", null));
    }

    @Test
    public void opensTheRegistrationPageInTheStoredLanguage() throws Exception {
        // With nothing stored beforehand, the test expects the English page, with _en in its
        // address.
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.link_to_registration).performClick();
        WebView page = next(RegistrationPage.class).findViewById(R.id.inloya_register);
        assertEquals("https://vendor.example/requestdemo_en.aspx", shadowOf(page).getLastLoadedUrl());
    }
}
