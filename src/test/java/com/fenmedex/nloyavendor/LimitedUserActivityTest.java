/*
 * Checks that a limited vendor's screen for a scanned card refuses an empty description with a
 * toast and sends a typed one, with the card's code, to the server's buffer. With the server
 * stopped it shows the connection dialog.
 */
package com.fenmedex.nloyavendor;

import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class LimitedUserActivityTest extends AppTest {

    @Test
    public void sendsTheDescriptionOfThePurchase() throws Exception {
        LimitedUserActivity limited = QrActivityTest.scanned(login("helper", "desk", QrActivity.class), "CARD1", LimitedUserActivity.class);

        limited.sendDescryption(null);
        assertEquals(limited.getString(R.string.add_description), ShadowToast.getTextOfLatestToast());

        ((TextView) limited.findViewById(R.id.descryption)).setText("2 coffees / 1+1 offer, молоко");
        limited.sendDescryption(null);
        next(QrActivity.class);
        JSONObject kept = api.data.getJSONArray("buffer").getJSONObject(0);
        assertEquals("CARD1", kept.getString("code"));
        assertEquals("2 coffees / 1+1 offer, молоко", kept.getString("description"));

        api.server.stop(0);
        limited.sendDescryption(null);
        waitForDialog(limited.getString(R.string.check_internet_connection));
        // The test expects the activity's dialog field to be closed once the failure message
        // shows.
        assertFalse(limited.dialog.isShowing());
    }
}
