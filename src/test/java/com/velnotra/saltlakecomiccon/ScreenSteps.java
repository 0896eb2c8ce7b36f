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
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/** Steps between screens: the sample event loaded, the started screen opened and its result returned, a QR shown to the camera. */
public class ScreenSteps {

    /** The stand-in server up and the sample event's style and data as LoadShowData leaves them. */
    public static DataStore sampleEvent(Context context) throws Exception {
        // The file holds JSON despite its name.
        return sampleEvent(context, read("eventMobileCacheNew77.html"));
    }

    /** The same with the event's data given, e.g. read and then changed. */
    public static DataStore sampleEvent(Context context, Map<String, Object> event) throws Exception {
        server.StandInServer.start();
        // Registers camera 0, so a screen that opens a camera finds one.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        EventStyleStore.getInstance(context).setEventStyleData("77", read("get_app_data77.json"));
        // Saved as well as set, as LoadShowData leaves it.
        EventStyleStore.getInstance(context).saveStyleData(context);
        DataStore store = DataStore.getInstance(context, "77");
        store.readDataResponse(context, event, true);
        return store;
    }

    /** The sample event's style and data as the app keeps them after MainActivity downloaded them, optionally an hour and more old. */
    public static DataStore storedData(Context context, boolean stale) throws Exception {
        server.StandInServer.start();
        EventStyleStore.getInstance(context).setEventStyleData("77", read("get_app_data77.json"));
        DataStore.getInstance(context, "77");
        // Waits until MainActivity finishes on its own, which is after its download. await fails
        // after 300 rounds.
        await(Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get()::isFinishing);
        // Takes the screen MainActivity started off the queue, so the caller's next nextStarted
        // sees only what it starts itself.
        nextStarted();
        // Twice the interval back leaves the file past DataStore.UPDATE_INTERVAL by a full
        // interval. With an hour's interval that is two hours old.
        if (stale) context.getFileStreamPath("full_schedule_77.txt").setLastModified(System.currentTimeMillis() - 2 * DataStore.UPDATE_INTERVAL);
        DataStore store = DataStore.getInstance(context, "77");
        store.loadDataFromDisk(context); // read again, as a new process would
        return store;
    }

    /** A file of the stand-in server's data, as a map. */
    public static Map<String, Object> read(String name) throws Exception {
        // The path is relative to the working directory. Gson reads every number into such a map
        // as a Double.
        return new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/server/data/" + name)), "UTF-8"), Map.class);
    }

    /**
     * Each call takes one started intent off the queue and gives null once none are left.
     */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds the screen from the caller's own request, so it sees the same extras.
     */
    public static <T extends Activity> T open(Activity caller, Class<T> type) {
        Intent request = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(type, request).setup().get();
    }

    /**
     * done must have called finish. The original request goes back with the result so the caller's
     * onActivityResult can match it.
     */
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
        // A new BitMatrix has every module clear, so a null text gives an all-white frame with
        // nothing to find.
        BitMatrix matrix = text == null ? new BitMatrix(size.width, size.height) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 is a full-size Y plane plus interleaved V/U at quarter size each, 1.5 bytes per
        // pixel. A 640x480 preview takes 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            // Luma is 0 for a set module and 255 for a clear one. Every chroma byte is 128,
            // neutral, so the frame is gray-scale.
            frame[i] = (byte) (i >= size.width * size.height ? 128 : matrix.get(i % size.width, i / size.width) ? 0 : 255);
        }
        // The scanner's preview callback runs here, as if the camera had taken this frame.
        shadowOf(camera).invokePreviewCallback(frame);
        return scanner;
    }

    public static String row(ListView list, int position, int textId) {
        // Builds a fresh row with no view to reuse. It is not the child the list shows.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
    }

    public static void scan(Activity caller, String text) throws Exception {
        returnTo(caller, showQR(open(caller, ScanQRActivity.class), text));
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds: about 15 s of real time and 30 s of looper time before the assert
        // fails.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < 300);
            // The sleep lets background threads such as server requests move on. idleFor then runs
            // what they posted and any delayed work now due.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** A second for a request with nothing to wait on, e.g. one that fails, to come back. */
    public static void settle() throws InterruptedException {
        // 20 rounds of 50 ms make one second of real time.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for a shown alert with this title and taps its button. */
    public static void answer(String title, int button) throws InterruptedException {
        Dialog[] alert = new Dialog[1];
        await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // A ProgressDialog can carry a title too, so it is skipped. The last match in
                // shown order wins. String.valueOf turns a missing title into "null" instead of
                // throwing.
                if (d.isShowing() && !(d instanceof ProgressDialog) && title.equals(String.valueOf(shadowOf(d).getTitle()))) alert[0] = d;
            }
            return alert[0] != null;
        });
        ((AlertDialog) alert[0]).getButton(button).performClick();
        // Runs what the click posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
