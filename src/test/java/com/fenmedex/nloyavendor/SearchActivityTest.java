/*
 * Tests SearchActivity in both of its modes. By code, empty text and an unknown code bring
 * dialogs, and a campaign code opens CampaignActivity. Started with the phone extra, a number
 * opens CardActivity and is stored under qrcode.
 */
package com.fenmedex.nloyavendor;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class SearchActivityTest extends AppTest {

    private static void search(SearchActivity search, String text) {
        ((TextView) search.findViewById(R.id.search_text)).setText(text);
        search.findViewById(R.id.search_button).performClick();
    }

    @Test
    public void findsACodeOrAPhoneNumber() throws Exception {
        login("cashier", "till", QrActivity.class);
        SearchActivity byCode = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(byCode, "");
        waitForDialog(byCode.getString(R.string.write_something));
        search(byCode, "NOPE");
        waitForDialog(byCode.getString(R.string.cant_find));
        search(byCode, "CAMP5");
        next(CampaignActivity.class);

        // The same extra that the drawer's search_phone item sends switches the screen to search
        // by phone.
        Intent phone = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("phone", "phonenumber~");
        search(Robolectric.buildActivity(SearchActivity.class, phone).setup().get(), "5551234");
        next(CardActivity.class);
        // The number searched is what ends up stored under qrcode.
        assertEquals("5551234", preferences().getString("qrcode", null));
    }
}
