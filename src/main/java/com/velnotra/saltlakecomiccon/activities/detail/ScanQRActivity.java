/*
 * Scans QR codes from the back camera's preview. onResume opens the camera and onPause releases
 * it; the preview starts once both the camera and the surface exist. That order-independent start
 * lives in startPreview, called from both onResume and surfaceCreated. Each preview frame's
 * luminance goes to a QRCodeReader; the first decode sets RESULT_OK with the "QR" extra and
 * finishes, while frames with no code are skipped.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.DetailViewActivity;

import java.io.IOException;

/**
 * Camera QR scanner: decodes preview frames until one holds a QR code, then returns its text as the
 * "QR" extra with RESULT_OK. Back returns RESULT_CANCELED.
 */
public class ScanQRActivity extends DetailViewActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "ScanQRActivity";

    /**
     * Non-null only between onResume and onPause.
     */
    private Camera camera;
    private Camera.Size previewSize;
    private SurfaceHolder surfaceHolder;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr);
        setupHeader("Scan QR Code");
        ((SurfaceView) findViewById(R.id.scanPreview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opened here and released in onPause, so the camera is held only while this screen is in
        // the foreground.
        camera = Camera.open();
        camera.setDisplayOrientation(90);
        // Cached because onPreviewFrame needs the frame's width and height to read the luminance
        // plane.
        previewSize = camera.getParameters().getPreviewSize();
        camera.setPreviewCallback(this);
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    /**
     * Runs from onResume or when the surface appears, whichever is last.
     */
    private void startPreview() {
        // Either event can come first; whichever arrives second finds both set and starts the
        // preview.
        if (camera != null && surfaceHolder != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (IOException e) {
                Log.e(TAG, "Camera preview failed", e);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so a later startPreview does not attach the camera to a destroyed surface.
        surfaceHolder = null;
    }

    /**
     * The frame is NV21, whose first width*height bytes are the luminance plane the reader needs.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The crop covers the whole frame with no horizontal flip.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height, 0, 0, previewSize.width, previewSize.height, false);
        try {
            // decode throws a ReaderException when no QR code can be read, which keeps the loop
            // going on the next frame.
            String qr = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            setResult(RESULT_OK, new Intent().putExtra("QR", qr));
            finish();
        } catch (ReaderException e) {
            // no QR code in this frame; wait for the next one
        }
    }

    @Override
    public void backClicked() {
        // Cancelled explicitly so the caller's result check skips it.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public String getTrackingName() {
        return "Scan QR";
    }
}
