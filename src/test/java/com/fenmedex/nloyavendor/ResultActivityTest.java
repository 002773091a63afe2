/*
 * Reaches ResultActivity by scanning CARD7 and using the card. It checks the picture and message
 * for a good and a bad result, and that Home finishes the screen.
 */
package com.fenmedex.nloyavendor;

import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ResultActivityTest extends AppTest {

    private static ResultActivity result(QrActivity qr, int choice, String amount) throws Exception {
        // Check and comment stay empty; only the choice and the amount matter here.
        CardActivityTest.use(QrActivityTest.scanned(qr, "CARD7", CardActivity.class), choice, amount, "", "");
        return next(ResultActivity.class);
    }

    private static void assertShows(ResultActivity result, int picture, String message) {
        ImageView image = result.findViewById(R.id.imageView);
        assertEquals(picture, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(message, ((TextView) result.findViewById(R.id.textView3)).getText().toString());
    }

    @Test
    public void showsTheGoodOrTheBadResultAndGoesBack() throws Exception {
        QrActivity qr = login("cashier", "till", QrActivity.class);
        ResultActivity result = result(qr, R.id.rbInc, "5");
        // 50 + 5 = 55.
        assertShows(result, R.drawable.correct, "Balance: 55");

        // android.R.id.home is the action bar's up button.
        result.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(result.isFinishing());

        // Taking 100 from a balance of 55 fails, so the error picture shows with the reason.
        assertShows(result(qr, R.id.rbDec, "100"), R.drawable.error, "The balance is too small");
    }
}
