/*
 * Tests CampaignActivity, reached by scanning CAMP5, against the campaign record that the test
 * server changes in place. A use adds a stamp and opens ResultActivity until a use completes the
 * stamp card. From then on the screen swaps btnUseIt for the congratulation buttons.
 * Congratulating later owes a gift, congratulating now pays one, and a vendor allowed multi
 * vouchers can enter a voucher count.
 */
package com.fenmedex.nloyavendor;

import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CampaignActivityTest extends AppTest {

    private static CampaignActivity campaign(QrActivity qr) throws Exception {
        return QrActivityTest.scanned(qr, "CAMP5", CampaignActivity.class);
    }

    private static void waitForCongrats(CampaignActivity campaign) throws Exception {
        waitForText(campaign, campaign.getString(R.string.congrats_after));
        assertEquals(View.GONE, campaign.findViewById(R.id.btnUseIt).getVisibility());
        assertEquals(View.VISIBLE, campaign.findViewById(R.id.btnCongratsNow).getVisibility());
    }

    @Test
    public void addsAStampAndCongratulatesNowOrLater() throws Exception {
        QrActivity qr = login("cashier", "till", QrActivity.class);
        // Read again after each request; the test relies on the server changing this very object.
        JSONObject state = api.data.getJSONArray("campaigns").getJSONObject(0);
        CampaignActivity campaign = campaign(qr);
        assertEquals("Every fifth coffee is free\nStamps: 3/5", ((TextView) campaign.findViewById(R.id.messageTextView)).getText().toString());
        assertEquals(View.INVISIBLE, campaign.findViewById(R.id.multivaucher).getVisibility());
        campaign.useRequest(null);
        next(ResultActivity.class);
        // 3 stamps plus one use gives 4.
        assertEquals(4, state.getInt("stamps"));

        // A second use brings 4 to 5 of 5, so the screen turns to congratulation instead of
        // opening ResultActivity.
        campaign = campaign(qr);
        campaign.useRequest(null);
        waitForCongrats(campaign);
        shadowOf(campaign).clickMenuItem(R.id.action_settings);
        campaign.congratsAfter(null);
        // The request runs on a background thread, so the test polls until the activity finishes
        // after handling the answer.
        waitFor(campaign::isFinishing);
        assertEquals(1, state.getInt("gifts"));

        CampaignActivity now = campaign(qr);
        now.congratsNow(null);
        waitFor(now::isFinishing);
        // Congratulating now pays the one owed gift, taking gifts from 1 to 0.
        assertEquals(0, state.getInt("gifts"));
        assertEquals(1, state.getInt("congratulated"));

        // With no gift owed, congratulating now brings a dialog with the owed count instead of
        // finishing.
        campaign(qr).congratsNow(null);
        waitForDialog("Gifts owed: 0");
    }

    @Test
    public void takesAVoucherCountWhereMultiVouchersAreAllowed() throws Exception {
        // Logging in as shop stores the multivaucher preference that this test needs; its lock
        // screen is passed over by building the QR screen directly.
        login("shop", "secret", AppLockActivity.class);
        CampaignActivity campaign = campaign(Robolectric.buildActivity(QrActivity.class).setup().get());
        TextView count = campaign.findViewById(R.id.multivaucher);
        assertEquals(View.VISIBLE, count.getVisibility());
        // Six vouchers on 3 stamps make 9; the test expects one gift of five and 4 stamps left.
        count.setText("6");
        campaign.useRequest(null);
        waitForCongrats(campaign);
        JSONObject state = api.data.getJSONArray("campaigns").getJSONObject(0);
        assertEquals(4, state.getInt("stamps"));
        assertTrue(shows(campaign.getWindow().getDecorView(), "A gift is won! Gifts owed: 1"));
    }
}
