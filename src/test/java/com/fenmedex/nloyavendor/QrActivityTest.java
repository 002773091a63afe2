package com.fenmedex.nloyavendor;

import android.app.AlertDialog;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.qingmei2.library.view.QRCodeScannerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class QrActivityTest extends AppTest {

    /** Hands the scanner a camera frame (NV21) that shows the text as a QR code. */
    static void scan(QrActivity qr, String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        byte[] frame = new byte[200 * 200 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                frame[y * 200 + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        ((QRCodeScannerView) qr.findViewById(R.id.scanner)).onPreviewFrame(frame, 200, 200);
    }

    @Test
    public void opensTheScreenOfTheScannedCode() throws Exception {
        QrActivity qr = login("cashier", "till", QrActivity.class);
        scan(qr, "CARD7");
        next(CardActivity.class);
        assertEquals("50", preferences().getString("cardbalance", null));

        qr.startQRCodeReader();
        scan(qr, "CAMP5");
        next(CampaignActivity.class);

        qr.startQRCodeReader();
        scan(qr, "http://NOPE");
        waitForDialog("Code NOPE was not found");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        scan(qr, "CARD7");
        next(CardActivity.class);
    }

    @Test
    public void opensTheLimitedUserScreenForALimitedVendor() throws Exception {
        QrActivity qr = login("helper", "desk", QrActivity.class);
        scan(qr, "CARD7");
        next(LimitedUserActivity.class);
    }
}
