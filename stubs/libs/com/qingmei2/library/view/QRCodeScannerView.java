/*
 * Stand-in for the QR code scanner view library, which no registry serves here. The camera is a
 * device, so nothing is previewed: a frame comes in through onPreviewFrame, as NV21 bytes the way a
 * camera preview hands them, and where decoding is enabled, a read listener is set and the
 * permission listener answers yes, ZXing decodes it and the listener gets the text and its points.
 */
package com.qingmei2.library.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class QRCodeScannerView extends View {

    public interface OnQRCodeScannerListener {
        void onDecodeFinish(String result, PointF[] points);
    }

    public interface OnCheckCameraPermissionListener {
        boolean onCheckCameraPermission();
    }

    private boolean decodingEnabled;
    private OnQRCodeScannerListener readListener;
    private OnCheckCameraPermissionListener permissionListener;

    public QRCodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // No camera here to focus or to choose.
    public void setAutofocusInterval(long autofocusIntervalInMs) {
    }

    public void setBackCamera() {
    }

    public void setQRDecodingEnabled(boolean decodingEnabled) {
        this.decodingEnabled = decodingEnabled;
    }

    public void setOnQRCodeReadListener(OnQRCodeScannerListener readListener) {
        this.readListener = readListener;
    }

    public void setOnCheckCameraPermissionListener(OnCheckCameraPermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    public void onPreviewFrame(byte[] nv21, int width, int height) {
        if (!decodingEnabled || readListener == null || permissionListener == null
                || !permissionListener.onCheckCameraPermission()) {
            return;
        }
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false))));
            ResultPoint[] resultPoints = result.getResultPoints();
            PointF[] points = new PointF[resultPoints.length];
            for (int i = 0; i < resultPoints.length; i++) {
                points[i] = new PointF(resultPoints[i].getX(), resultPoints[i].getY());
            }
            readListener.onDecodeFinish(result.getText(), points);
        } catch (ReaderException e) {
            // No QR code in this frame: the next one is tried.
        }
    }
}
