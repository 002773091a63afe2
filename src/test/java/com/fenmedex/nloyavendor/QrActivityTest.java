/*
 * Tests QrActivity by feeding its scanner camera frames that show a QR code, drawn by QRCodeWriter
 * into an NV21 buffer. A card code opens CardActivity, or LimitedUserActivity for a limited
 * vendor, and a campaign code opens CampaignActivity. An unknown code or a refused connection
 * brings a dialog, and closing it starts the reader again. It also checks the drawer's menu
 * actions, the logout confirmation, and the switch of language through the splash screen.
 */
package com.fenmedex.nloyavendor;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.qingmei2.library.view.QRCodeScannerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QrActivityTest extends AppTest {

    /** Hands the scanner a camera frame (NV21) that shows the text as a QR code. */
    static void scan(QrActivity qr, String text) throws Exception {
        // One 200 by 200 grid of modules, one cell for each pixel of the frame.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        // NV21 holds a full-size luminance plane and then a quarter-size interleaved chroma plane,
        // so 200 by 200 pixels take 40000 + 20000 = 60000 bytes.
        byte[] frame = new byte[200 * 200 * 3 / 2];
        // 128 is neutral chroma, which leaves the picture grey; the luminance plane is overwritten
        // below.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // Dark modules become luminance 0 and light ones 255; (byte) 255 is -1 in Java,
                // the same bit pattern.
                frame[y * 200 + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        ((QRCodeScannerView) qr.findViewById(R.id.scanner)).onPreviewFrame(frame, 200, 200);
    }

    /** Scans the code with the reader started, as the QR screen has it whenever it shows, and returns the screen that opens. */
    static <T extends Activity> T scanned(QrActivity qr, String code, Class<T> expected) throws Exception {
        qr.startQRCodeReader();
        scan(qr, code);
        return next(expected);
    }

    @Test
    public void opensTheScreenOfTheScannedCode() throws Exception {
        QrActivity qr = login("cashier", "till", QrActivity.class);
        scanned(qr, "CARD7", CardActivity.class);
        // Scanning a card stores its balance, 50 for CARD7.
        assertEquals("50", preferences().getString("cardbalance", null));
        scanned(qr, "CAMP5", CampaignActivity.class);

        qr.startQRCodeReader();
        // The expected message shows that the app reduces this link form of the code to NOPE.
        scan(qr, "http://NOPE");
        waitForDialog("Code NOPE was not found");
        // Closing the message starts the reader again, so the next scan needs no startQRCodeReader
        // call.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        scan(qr, "CARD7");
        next(CardActivity.class);

        // After a failed request the reader starts again once the message is closed.
        qr.startQRCodeReader();
        // Port 1 on this machine is expected to refuse the connection, which RequestHandler
        // reports as JSONException.
        System.setProperty("api.host", "127.0.0.1:1");
        scan(qr, "CARD7");
        waitForDialog(qr.getString(R.string.check_internet_connection));
        // Restored before the dialog closes, so the scan after the restart reaches the server
        // again.
        System.setProperty("api.host", api.host());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        scan(qr, "CARD7");
        next(CardActivity.class);
    }

    @Test
    public void opensTheLimitedUserScreenForALimitedVendor() throws Exception {
        scanned(login("helper", "desk", QrActivity.class), "CARD7", LimitedUserActivity.class);
    }

    @Test
    public void opensWhatTheDrawerChooses() throws Exception {
        QrActivity qr = login("cashier", "till", QrActivity.class);
        DrawerLayout drawer = qr.findViewById(R.id.drawerlayout);
        shadowOf(qr).clickMenuItem(R.id.drawer);
        // 60 steps of 16 ms give the slide about a second of looper time.
        for (int frame = 0; frame < 60; frame++) {
            // Robolectric draws no frames: the drawer's slide goes on with its own steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.END));

        Menu menu = ((NavigationView) qr.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.search_phone, 0);
        // Search by phone passes the phone extra; search by code passes no extras at all.
        assertEquals("phonenumber~", next(SearchActivity.class).getIntent().getStringExtra("phone"));
        menu.performIdentifierAction(R.id.search_code, 0);
        assertEquals(null, next(SearchActivity.class).getIntent().getExtras());
        menu.performIdentifierAction(R.id.search_password, 0);
        // The search_password item opens the short code screen.
        next(AppLockActivity.class);

        menu.performIdentifierAction(R.id.exit, 0);
        waitForDialog(qr.getString(R.string.really_go));
        // Answering no keeps the login: the token stays stored.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preferences().contains("token"));
        menu.performIdentifierAction(R.id.exit, 0);
        // Answering yes removes the token and goes back to the login screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        next(MainActivity.class);
        assertFalse(preferences().contains("token"));
    }

    @Test
    public void switchesTheLanguageThroughTheSplashScreen() throws Exception {
        QrActivity qr = login("cashier", "till", QrActivity.class);
        TextView en = qr.findViewById(R.id.en);
        // The label of the current language carries the bg_for_language background.
        assertEquals(R.drawable.bg_for_language, shadowOf(en.getBackground()).getCreatedFromResId());

        // Choosing ru stores it and restarts through the splash screen.
        qr.findViewById(R.id.ru).performClick();
        assertEquals("ru", preferences().getString("appLang", null));
        next(SplashScreenActivity.class);
        // A new QR screen moves the highlight to ru and leaves en with no background.
        qr = Robolectric.buildActivity(QrActivity.class).setup().get();
        assertEquals(R.drawable.bg_for_language, shadowOf(qr.findViewById(R.id.ru).getBackground()).getCreatedFromResId());
        assertEquals(null, qr.findViewById(R.id.en).getBackground());
    }
}
