package com.fenmedex.nloyavendor;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTest {

    @Test
    public void storesTheLoginAndOpensTheScreenOfTheShortCodeFlag() throws Exception {
        login("shop", "secret", AppLockActivity.class);
        assertNotNull(preferences().getString("token", null));
        assertEquals("FULL", preferences().getString("authtype", null));
        assertEquals("true", preferences().getString("shortcode", null));
        assertTrue(preferences().getBoolean("multivaucher", false));
        assertEquals("en", preferences().getString("appLang", null));

        login("cashier", "till", QrActivity.class);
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
        assertEquals(null, preferences().getString("token", null));

        api.server.stop(0);
        main.loginRequest(null);
        waitForDialog(main.getString(R.string.check_internet_connection));
    }
}
