/*
 * Tests the push paths with the stored event data loaded before each test. It covers a Firebase
 * message on the app's topic, an alert that arrives while the app is in the background, the log
 * line written on token refresh, and the notification the application posts. Each message is
 * followed through the activities it starts: nextStarted reads them back and Robolectric builds
 * them, so the text or page they show can be checked.
 */
package com.velnotra.saltlakecomiccon.receivers;

import static com.velnotra.saltlakecomiccon.ScreenSteps.nextStarted;
import static com.velnotra.saltlakecomiccon.ScreenSteps.storedData;
import static com.velnotra.saltlakecomiccon.ScreenSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.velnotra.saltlakecomiccon.GetPushToken;
import com.velnotra.saltlakecomiccon.MainActivity;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.ShowPushActivity;
import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;
import com.velnotra.saltlakecomiccon.activities.detail.CustomViewActivity;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Push messages, the push token and the app's notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void loadEvent() throws Exception {
        // storedData is called with false before every test.
        storedData(context, false);
    }

    @Test
    public void messageShownAndViewOpensLink() {
        // The topic is subscribed before deliver is called with the same topic.
        FirebaseMessaging.getInstance().subscribeToTopic("app_77");
        GrowTixMessageReciever service = Robolectric.buildService(GrowTixMessageReciever.class).create().get();
        FirebaseMessaging.deliver(service, "app_77", "Badge pickup is open", Collections.singletonMap("url", "https://www.example.com/badges"));

        // Handling the message starts ShowPushActivity, which is built from that intent to check
        // its text.
        ShowPushActivity shown = Robolectric.buildActivity(ShowPushActivity.class, nextStarted()).setup().get();
        assertEquals("Badge pickup is open", text(shown, R.id.notificationText));
        // The view button must open the message's url extra in the web page screen.
        shown.findViewById(R.id.view_button).performClick();
        CustomViewActivity page = Robolectric.buildActivity(CustomViewActivity.class, nextStarted()).setup().get();
        assertEquals("https://www.example.com/badges", shadowOf((WebView) page.findViewById(R.id.customWebView)).getLastLoadedUrl());
    }

    @Test
    public void backgroundAlertShownByDashboard() {
        // Reports the app's own process as IMPORTANCE_CACHED, so the receiver sees the app as in
        // the background.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), Process.myPid(), null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        new NotificationBroadcastReceiver().onReceive(context, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", "Doors open early"));
        // In the background the receiver starts nothing at once.
        assertNull(nextStarted());

        Robolectric.buildActivity(SpringBoardActivity.class, SpringBoardActivity.intent(context, "77")).setup();
        Intent shown;
        // Skips the other activities the dashboard starts until ShowPushActivity appears; if it
        // never does, nextStarted returns null and the loop ends in a NullPointerException.
        do {
            shown = nextStarted();
        } while (!shown.getComponent().getClassName().equals(ShowPushActivity.class.getName()));
        assertEquals("Doors open early", shown.getStringExtra("alert"));
    }

    @Test
    public void refreshedTokenLogged() {
        Robolectric.buildService(GetPushToken.class).create().get().onTokenRefresh();
        // The first VENDORTOKEN log entry must carry the token FirebaseInstanceId returns.
        assertEquals("Refreshed token: " + FirebaseInstanceId.getInstance().getToken(), ShadowLog.getLogsForTag("VENDORTOKEN").get(0).msg);
    }

    @Test
    public void notificationOpensMainActivity() {
        ((MainApplication) context).showNotification("Salt Lake Comic Con", "Doors open at 10");
        // Reads notification id 1 from the manager; its content intent must point at MainActivity.
        Notification posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Doors open at 10", shadowOf(posted).getContentText().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
