/*
 * Tests CardActivity, reached by scanning a card code as cashier. It checks the balance shown and
 * how increases and decreases land in the card's history on the server and in the stored balance.
 * It also checks the dialog for a missing amount, that the card's data hides the choices it
 * doesn't allow, and that a visit lists the card's services as buttons and records the one chosen.
 */
package com.fenmedex.nloyavendor;

import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CardActivityTest extends AppTest {

    /**
     * The logged-in QR screen shared by the card() calls of one test; JUnit builds a new instance
     * for each test, so each test logs in once.
     */
    private QrActivity qr;

    private CardActivity card(String code) throws Exception {
        if (qr == null) {
            qr = login("cashier", "till", QrActivity.class);
        }
        return QrActivityTest.scanned(qr, code, CardActivity.class);
    }

    /**
     * Static so that ResultActivityTest can reuse it; check and comment may be empty.
     */
    static void use(CardActivity card, int choice, String amount, String check, String comment) {
        card.findViewById(choice).performClick();
        ((TextView) card.findViewById(R.id.editText3)).setText(amount);
        ((TextView) card.findViewById(R.id.editText5)).setText(check);
        ((TextView) card.findViewById(R.id.editText4)).setText(comment);
        card.useRequest(null);
    }

    @Test
    public void addsToAndTakesFromTheBalance() throws Exception {
        CardActivity card = card("CARD7");
        // CARD7 starts with a balance of 50.
        assertEquals("Balance: 50\nCode: CARD7", ((TextView) card.findViewById(R.id.textView2)).getText().toString());

        use(card, R.id.rbInc, "12.5", "A/1", "a good day / 2");
        next(ResultActivity.class);
        JSONArray history = api.data.getJSONArray("cards").getJSONObject(0).getJSONArray("history");
        // The amount stays the text typed, and the check and the comment keep their slashes, which
        // the expected JSON text writes as \/.
        assertEquals("{\"action\":\"inc\",\"amount\":\"12.5\",\"check\":\"A\\/1\",\"comment\":\"a good day \\/ 2\"}", history.getString(0));

        use(card("CARD7"), R.id.rbDec, "2.5", "", "");
        next(ResultActivity.class);
        // 50 + 12.5 − 2.5 = 60, the balance stored after the second use.
        assertEquals("60", preferences().getString("cardbalance", null));
        // An empty comment is still recorded, as an empty string.
        assertEquals("", history.getJSONObject(1).getString("comment"));

        card = card("CARD7");
        // An empty amount gets the complete-all-fields dialog.
        use(card, R.id.rbDec, "", "", "");
        waitForDialog(card.getString(R.string.complete_all_fields));
    }

    @Test
    public void showsOnlyTheChoicesThatTheCardAllows() throws Exception {
        // CARD1's data allows only increases, so the other two choices are hidden.
        CardActivity card = card("CARD1");
        assertEquals(View.VISIBLE, card.findViewById(R.id.rbInc).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.rbDec).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.visit).getVisibility());
    }

    @Test
    public void recordsAVisitOfAService() throws Exception {
        CardActivity card = card("CARD7");
        card.findViewById(R.id.visit).performClick();
        // The service buttons take view ids from 11 up, in the order of the card's services, so 12
        // is the second, Polish.
        waitFor(() -> card.findViewById(12) != null);
        assertEquals("Polish", ((TextView) card.findViewById(12)).getText().toString());

        // Chosen again, the visit shows the services as they are now.
        api.data.getJSONArray("cards").getJSONObject(0).getJSONArray("services").remove(1);
        // Choosing another option and then visit again makes the screen load the services anew, so
        // the removed one is gone.
        card.findViewById(R.id.rbInc).performClick();
        card.findViewById(R.id.visit).performClick();
        waitFor(() -> card.findViewById(12) == null && card.findViewById(11) != null);
        card.findViewById(11).performClick();
        // A visit goes back to QrActivity rather than to ResultActivity, and its history entry
        // names the chosen service.
        card.useRequest(null);
        next(QrActivity.class);
        assertEquals("Car wash", api.data.getJSONArray("cards").getJSONObject(0).getJSONArray("history").getJSONObject(0).getString("service"));
    }
}
