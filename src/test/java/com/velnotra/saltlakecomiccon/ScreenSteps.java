package com.velnotra.saltlakecomiccon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velnotra.saltlakecomiccon.activities.detail.ScanQRActivity;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/** Steps between screens: the sample event loaded, the started screen opened and its result returned, a QR shown to the camera. */
public class ScreenSteps {

    public static void sampleEvent(Context context) throws Exception {
        server.StandInServer.start();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        EventStyleStore.getInstance(context).setEventStyleData("77", new Gson().fromJson(read("get_app_data77.json"), Map.class));
        DataStore.getInstance(context, "77").readDataResponse(context, new Gson().fromJson(read("eventMobileCacheNew77.html"), Map.class), true);
    }

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/server/data/" + name)), "UTF-8");
    }

    public static <T extends Activity> T open(Activity caller, Class<T> type) {
        Intent request = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(type, request).setup().get();
    }

    public static void returnTo(Activity caller, Activity done) {
        assertTrue(done.isFinishing());
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** A camera frame (NV21) showing a QR code of text, or a blank one for null. */
    public static ScanQRActivity showQR(ScanQRActivity scanner, String text) throws Exception {
        Field field = ScanQRActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix matrix = text == null ? new BitMatrix(size.width, size.height) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) (i >= size.width * size.height ? 128 : matrix.get(i % size.width, i / size.width) ? 0 : 255);
        }
        shadowOf(camera).invokePreviewCallback(frame);
        return scanner;
    }

    public static String row(ListView list, int position, int textId) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
    }

    public static void scan(Activity caller, String text) throws Exception {
        returnTo(caller, showQR(open(caller, ScanQRActivity.class), text));
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits for a shown alert with this title and taps its button. */
    public static void answer(String title, int button) throws InterruptedException {
        Dialog[] alert = new Dialog[1];
        await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && !(d instanceof ProgressDialog) && title.equals(String.valueOf(shadowOf(d).getTitle()))) alert[0] = d;
            }
            return alert[0] != null;
        });
        ((AlertDialog) alert[0]).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
