// Stands in for the phone: starts the stand-in server, launches the app's launcher activity under
// Robolectric, follows every activity it starts, prints each screen's class and text and writes a PNG of
// it under target/screens/. Steps (-Dsteps="a;b;..."): tap:TEXT, id:VIEW_ID, type:VIEW_ID=TEXT, back,
// wait:SECONDS, scan:TEXT (a camera frame holding that QR code), facebook:ID,NAME (the account the Facebook
// stand-in signs in), push:KEY=VALUE,... (a message through the Firebase stand-in; keys topic and body too), server:stop, server:start,
// enter:VIEW_ID (the keyboard's action key in a field), alarm (the next alarm comes due), reboot (alarms lost, boot broadcast),
// type:=TEXT (the first field, e.g. in a dialog), restart (the app's process ends and it starts again; files kept),
// notification (tap the latest notification), row:LIST_ID#N (tap row N of a list, from 0; e.g. image rows),
// link:URI (a link the browser hands to the app; in an intent: link write , for ;), age:MINUTES (the screens close,
// the process ends and MINUTES pass: the app's files get that much older; nothing is launched), open (the app's icon
// is tapped; the process kept), token (the push token is refreshed), gcm:KEY=VALUE,... (the old push broadcast),
// launch:CLASS,KEY=VALUE,... (a screen started by name, as `adb shell am start` would; VALUE #N is a number and
// faq#N the event's FAQ N), notify:TITLE,BODY (the app's MainApplication.showNotification is called).
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<Intent> requests = new ArrayList<>();
    private int shot;
    private String lastToast;
    private String lastText;

    @Test
    public void run() throws Exception {
        server.StandInServer.start();
        File[] old = new File("target/screens").listFiles();
        for (File f : old == null ? new File[0] : old) f.delete();
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Application app = RuntimeEnvironment.getApplication();
        android.content.ComponentName maps = new android.content.ComponentName("com.google.android.apps.maps", "Maps");
        android.content.IntentFilter links = new android.content.IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps); // the phone has a maps app
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, links);
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        print();
        show("start");
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("\n>>> " + step);
            for (int attempt = 0; ; attempt++) {
                try {
                    perform(step);
                } catch (IllegalArgumentException e) {
                    if (attempt < 3) { // not on screen yet: a busy machine may still be loading
                        settle();
                        continue;
                    }
                    System.out.println("step failed: " + e);
                } catch (Exception e) {
                    System.out.println("step failed: " + e);
                }
                break;
            }
            show(step);
        }
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private void launch(Intent intent, int requestCode) throws Exception {
        if (requests.contains(intent)) return; // Robolectric logs an activity's start for the activity and the app
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        stack.add(Robolectric.buildActivity(type, intent).setup());
        requestCodes.add(requestCode);
        requests.add(intent);
    }

    private void settle() throws Exception {
        for (int i = 0; i < 40; i++) {
            // Each round moves the main looper's clock 250 ms while only 40 ms of real time pass:
            // 40 rounds give the app 10 s, not the 1.6 s a phone would.
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Activity before = top();
            follow();
            if (top() != before && top() != null) {
                for (int j = 0; j < 5; j++) {
                    Thread.sleep(40);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                }
                print();
            }
        }
    }

    private void follow() throws Exception {
        Activity activity = top();
        ShadowActivity.IntentForResult next = activity == null ? null : shadowOf(activity).getNextStartedActivityForResult();
        Intent appIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) appIntent = null; // the same start, logged in both lists
        if (next != null && next.intent.getComponent() != null) {
            launch(next.intent, next.requestCode);
        } else if (next != null) {
            System.out.println("[sends out] " + next.intent);
        }
        if (appIntent != null && appIntent.getComponent() != null) launch(appIntent, -1);
        else if (appIntent != null) System.out.println("[sends out] " + appIntent);
        if (top() != activity) { // what the new screen started before it finished
            print();
            follow();
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing()) continue;
            boolean wasTop = i == stack.size() - 1;
            ActivityController<? extends Activity> done = stack.remove(i);
            int requestCode = requestCodes.remove(i);
            Intent request = requests.remove(i);
            if (wasTop) done.pause().stop();
            done.destroy();
            if (wasTop && i > 0) {
                Activity below = stack.get(i - 1).get();
                if (requestCode >= 0) {
                    ShadowActivity shadow = shadowOf(a);
                    shadowOf(below).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
                }
                stack.get(i - 1).restart().resume();
            }
        }
    }

    private Dialog dialog() {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog d = ShadowDialog.getShownDialogs().get(i);
            Context owner = d.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
            if (d.isShowing() && owner == top()) return d;
        }
        return null;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog d = dialog();
        if (d != null) roots.add(d.getWindow().getDecorView());
        if (top() != null) roots.add(top().getWindow().getDecorView());
        return roots;
    }

    private void perform(String step) throws Exception {
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        Activity activity = top();
        if (step.equals("back")) {
            Dialog d = dialog();
            if (d != null) d.onBackPressed(); else activity.onBackPressed();
        } else if (step.startsWith("wait:")) {
            // Only the main looper's clock moves; unlike a phone, no real time passes for
            // background threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(arg)));
        } else if (step.startsWith("tap:")) {
            click(find(arg));
        } else if (step.startsWith("id:")) {
            click(byId(arg));
        } else if (step.startsWith("type:")) {
            ((EditText) byId(arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
        } else if (step.startsWith("scan:")) {
            scan(activity, arg);
        } else if (step.startsWith("facebook:")) {
            String[] account = arg.split(",", 2), names = account[1].split(" ", 2); // a profile's first and last name, as Facebook keeps them
            com.facebook.login.LoginManager.setAccount(new org.json.JSONObject().put("id", account[0]).put("name", account[1])
                    .put("first_name", names[0]).put("last_name", names.length > 1 ? names[1] : ""));
        } else if (step.startsWith("push:")) {
            Map<String, String> data = new HashMap<>();
            for (String pair : arg.split(",")) data.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            // Unlike Firebase, a push without a topic key, or to a topic the app never subscribed
            // to, is dropped.
            com.google.firebase.messaging.FirebaseMessaging.deliver((com.google.firebase.messaging.FirebaseMessagingService)
                    service("com.google.firebase.MESSAGING_EVENT"), data.get("topic"), data.get("body"), data);
        } else if (step.startsWith("enter:")) {
            EditText field = (EditText) byId(arg);
            field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        } else if (step.equals("alarm") || step.equals("reboot")) {
            Application app = RuntimeEnvironment.getApplication();
            AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            ShadowAlarmManager alarms = shadowOf(alarmManager);
            System.out.println("[alarms set] " + alarms.getScheduledAlarms().size());
            if (step.equals("alarm")) {
                alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            } else {
                // Unlike a real reboot, the process and its static state are kept; only the alarms
                // are cleared.
                for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) alarmManager.cancel(alarm.operation);
                app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("[alarms set after reboot] " + alarms.getScheduledAlarms().size());
            }
        } else if (step.startsWith("link:")) {
            Application app = RuntimeEnvironment.getApplication();
            Intent link = Intent.parseUri(arg.replace(',', ';'), Intent.URI_INTENT_SCHEME).addCategory(Intent.CATEGORY_BROWSABLE);
            launch(link.setClassName(app, app.getPackageManager().resolveActivity(link, 0).activityInfo.name), -1);
        } else if (step.equals("restart")) {
            Application app = newProcess();
            launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        } else if (step.equals("open")) {
            Application app = RuntimeEnvironment.getApplication();
            launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        } else if (step.startsWith("age:")) {
            File[] files = newProcess().getFilesDir().listFiles();
            // Only files directly in the files folder are backdated, and the clock stays put:
            // age:90 moves them 5,400,000 ms back.
            for (File f : files == null ? new File[0] : files) f.setLastModified(f.lastModified() - Long.parseLong(arg) * 60000);
        } else if (step.equals("token")) {
            ((com.google.firebase.iid.FirebaseInstanceIdService) service("com.google.firebase.INSTANCE_ID_EVENT")).onTokenRefresh();
            System.out.println("[token] " + com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken());
        } else if (step.startsWith("gcm:")) {
            Application app = RuntimeEnvironment.getApplication();
            Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).setPackage(app.getPackageName());
            for (String pair : arg.split(",")) push.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
            // Foreground while a screen is up, cached once the app has closed.
            process.importance = top() == null ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(java.util.Collections.singletonList(process));
            app.sendBroadcast(push);
            shadowOf(Looper.getMainLooper()).idle();
        } else if (step.startsWith("launch:")) {
            Application app = RuntimeEnvironment.getApplication();
            String[] parts = arg.split(",");
            Intent intent = new Intent().setClassName(app, app.getPackageName() + parts[0]);
            for (int i = 1; i < parts.length; i++) {
                String key = parts[i].substring(0, parts[i].indexOf('=')), value = parts[i].substring(parts[i].indexOf('=') + 1);
                if (value.startsWith("#")) intent.putExtra(key, Integer.parseInt(value.substring(1)));
                else if (value.startsWith("faq#")) intent.putExtra(key, com.velnotra.saltlakecomiccon.store.DataStore.getInstance(app).getFaqList().get(Integer.parseInt(value.substring(4))));
                else intent.putExtra(key, value);
            }
            launch(intent, -1);
        } else if (step.startsWith("notify:")) {
            String[] words = arg.split(",", 2);
            ((com.velnotra.saltlakecomiccon.MainApplication) RuntimeEnvironment.getApplication()).showNotification(words[0], words[1]);
        } else if (step.equals("notification")) {
            List<Notification> posted = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
            Notification latest = posted.get(posted.size() - 1);
            System.out.println("[notification] " + latest.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + latest.extras.getCharSequence(Notification.EXTRA_TEXT));
            latest.contentIntent.send();
        } else if (step.startsWith("row:")) {
            AdapterView<?> list = (AdapterView<?>) byId(arg.substring(0, arg.indexOf('#')));
            int position = Integer.parseInt(arg.substring(arg.indexOf('#') + 1));
            list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        } else if (step.equals("server:stop")) {
            server.StandInServer.stop();
        } else if (step.equals("server:start")) {
            server.StandInServer.start();
        } else if (step.startsWith("server:error=")) {
            server.StandInServer.failing.add(step.substring(13));
        } else if (step.equals("server:ok")) {
            server.StandInServer.failing.clear();
        } else {
            System.out.println("unknown step");
        }
    }

    private android.app.Service service(String action) throws Exception { // the app's service for that intent action
        Application app = RuntimeEnvironment.getApplication();
        Intent event = new Intent(action).setPackage(app.getPackageName());
        String name = app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
        return Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class)).create().get();
    }

    private Application newProcess() throws Exception { // the screens close, the process ends and starts again
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        while (!stack.isEmpty()) stack.remove(stack.size() - 1).destroy();
        requestCodes.clear();
        requests.clear();
        new com.velnotra.saltlakecomiccon.ResetSingletons().onSetupApplicationState();
        Application app = RuntimeEnvironment.getApplication();
        Object fresh = app.getClass().getDeclaredConstructor().newInstance();
        for (Field f : app.getClass().getDeclaredFields()) {
            // Static fields of the application class keep their values, unlike in a new process;
            // only instance fields come from the fresh object.
            if (Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            f.set(app, f.get(fresh));
        }
        app.onCreate();
        return app;
    }

    private View byId(String name) {
        Activity activity = top();
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        for (View root : roots()) {
            View v = name.isEmpty() ? firstField(root) : root.findViewById(id);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("no view with id " + name);
    }

    private View firstField(View view) {
        if (view instanceof EditText && view.isShown()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstField(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private View find(String text) {
        for (boolean exact : new boolean[] {true, false}) {
            for (View root : roots()) {
                View v = find(root, text, exact);
                if (v != null) return v;
            }
        }
        throw new IllegalArgumentException("no view shows " + text);
    }

    private View find(View view, String text, boolean exact) {
        if (!view.isShown()) return null;
        if (view instanceof TextView) {
            String shown = String.valueOf(((TextView) view).getText()).trim();
            if (exact ? shown.equalsIgnoreCase(text) : shown.toLowerCase().contains(text.toLowerCase())) return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text, exact);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void click(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if ((v.hasOnClickListeners() || v instanceof android.widget.CompoundButton) && v.isEnabled()) {
                v.performClick();
                return;
            }
        }
        view.performClick();
    }

    private void scan(Activity activity, String text) throws Exception {
        Camera camera = null;
        for (Class<?> c = activity.getClass(); c != null && camera == null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == Camera.class) {
                    f.setAccessible(true);
                    camera = (Camera) f.get(activity);
                }
            }
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // A 4:2:0 frame: width*height luma bytes, then half as many chroma bytes at 128, which
        // carries no colour; 640x480 gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    private void show(String step) throws Exception {
        int shots = shot;
        settle();
        if (!print() && shots == shot) System.out.println("  (the screen is unchanged)");
    }

    private boolean print() throws Exception {
        Activity activity = top();
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) System.out.println("[toast] " + toast);
        lastToast = toast;
        if (activity == null) {
            System.out.println("== no screen (the app closed)");
            return false;
        }
        StringBuilder text = new StringBuilder("== " + activity.getClass().getName() + "\n");
        View decor = activity.getWindow().getDecorView();
        print(decor, "  ", text);
        Dialog d = dialog();
        if (d != null) {
            text.append("  -- dialog:\n");
            print(d.getWindow().getDecorView(), "    ", text);
        }
        if (text.toString().equals(lastText)) return false; // the same screen as the last one printed
        lastText = text.toString();
        System.out.print(text);
        // A view not yet laid out is drawn at 480x800.
        int width = decor.getWidth() > 0 ? decor.getWidth() : 480, height = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        if (d != null) {
            View dialogView = d.getWindow().getDecorView();
            canvas.drawColor(0x88000000);
            canvas.save();
            canvas.translate(Math.max(0, (width - dialogView.getWidth()) / 2), Math.max(0, (height - dialogView.getHeight()) / 2));
            dialogView.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", shot++, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  [screenshot " + file + "]");
        return true;
    }

    private void print(View view, String indent, StringBuilder text) {
        if (!view.isShown()) return;
        if (view instanceof WebView) {
            org.robolectric.shadows.ShadowWebView web = shadowOf((WebView) view);
            String page = web.getLastLoadData() != null ? web.getLastLoadData().data : web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : web.getLastLoadedUrl();
            page = page == null ? "" : page.replaceAll("(?s)<style.*?</style>|<[^>]*>", " ").replaceAll("\\s+", " ").trim();
            if (!page.isEmpty()) text.append(indent + "[web page] " + page + "\n");
        }
        if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText();
            if (shown != null && shown.toString().trim().length() > 0) {
                String kind = view instanceof EditText ? "[field] " : view.isClickable() ? "[button] " : "";
                text.append(indent + kind + shown.toString().trim().replace('\n', ' ') + "\n");
            } else if (view instanceof EditText) {
                CharSequence hint = ((EditText) view).getHint();
                text.append(indent + "[field] (" + (hint == null ? "" : hint) + ")\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent, text);
        }
    }
}
