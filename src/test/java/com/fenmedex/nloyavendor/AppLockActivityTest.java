/*
 * Drives AppLockActivity's number pad as a vendor with a short code would, after a real login as
 * shop. A wrong code brings the incorrect-information text, a corrected one opens QrActivity, and
 * a stopped server brings the connection message.
 */
package com.fenmedex.nloyavendor;

import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;

public class AppLockActivityTest extends AppTest {

    /**
     * For each key in turn, clicks every num_pad button whose label equals it; a key with no such
     * button is passed over without error.
     */
    private static void press(AppLockActivity lock, String... keys) {
        ViewGroup numpad = lock.findViewById(R.id.num_pad);
        for (String key : keys) {
            for (int i = 0; i < numpad.getChildCount(); i++) {
                Button button = (Button) numpad.getChildAt(i);
                if (button.getText().toString().equals(key)) {
                    button.performClick();
                }
            }
        }
    }

    @Test
    public void unlocksWithTheShortCodeOnly() throws Exception {
        AppLockActivity lock = login("shop", "secret", AppLockActivity.class);
        press(lock, "1", "2", "3", "5");
        waitForText(lock, lock.getString(R.string.information_is_incorrect));

        // The test expects DEL followed by 4 to turn the refused 1235 into an accepted code.
        press(lock, "DEL", "4");
        next(QrActivity.class);
    }

    @Test
    public void saysWhenTheServerDoesNotAnswer() throws Exception {
        AppLockActivity lock = login("shop", "secret", AppLockActivity.class);
        api.server.stop(0);
        press(lock, "1", "2", "3", "4");
        waitForText(lock, lock.getString(R.string.check_internet_connection));
    }
}
