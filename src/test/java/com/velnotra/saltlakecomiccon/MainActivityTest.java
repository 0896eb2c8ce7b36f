package com.velnotra.saltlakecomiccon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnotra.saltlakecomiccon.activities.DialogActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.DashboardActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.ScheduleFragmentActivity;
import com.velnotra.saltlakecomiccon.listrows.ScheduleItemRow;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** A reminder's notification tapped: MainActivity brings the event data up to date, then the dashboard opens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server.StandInServer.start();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The sample event's style and data as the app keeps them after a download, optionally an hour and more old. */
    public static DataStore storedData(Context context, boolean stale) throws Exception {
        String style = new String(Files.readAllBytes(Paths.get("stubs/server/data/get_app_data77.json")), StandardCharsets.UTF_8);
        EventStyleStore.getInstance(context).setEventStyleData("77", new Gson().fromJson(style, Map.class));
        DataStore.getInstance(context, "77");
        open(new Intent(context, MainActivity.class), true);
        nextStarted();
        if (stale) context.getFileStreamPath("full_schedule_77.txt").setLastModified(System.currentTimeMillis() - 2 * DataStore.UPDATE_INTERVAL);
        return DataStore.getInstance(context, new String("77"));
    }

    /** Runs MainActivity with the intent until it starts its next screen (or, with wait false, no longer). */
    static MainActivity open(Intent intent, boolean wait) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        if (wait) waitFor(main::isFinishing);
        return main;
    }

    @Test
    public void reminderTapReloadsStaleDataCancelsItAndOpensTheDashboardThenMySchedule() throws Exception {
        DataStore store = storedData(context, true);
        EventConfiguration.getInstance(context).setPushEnabled(context, true);
        ScheduleItem item = store.findScheduleItemByID("201");
        item.setMinutesToNotify(10);
        store.addOrRemoveItemInMySchedule(item, context);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DialogActivity.class.getName(), nextStarted().getComponent().getClassName());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        Intent tap = nextStarted();

        MainActivity main = open(tap, false);
        assertEquals("Loading, Please wait...", ((TextView) main.findViewById(R.id.loadingText)).getText().toString());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        waitFor(main::isFinishing);
        assertFalse(DataStore.getInstance(context).needUpdate(DataStore.getCurrentEventID()));
        assertEquals(DashboardActivity.class.getName(), nextStarted().getComponent().getClassName());

        ScheduleFragmentActivity schedule = Robolectric.buildActivity(ScheduleFragmentActivity.class).setup().get();
        ListView list = schedule.findViewById(R.id.scheduleListView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("201", ((ScheduleItemRow) list.getAdapter().getItem(0)).getItem().getID());
    }

    @Test
    public void freshDataGoesStraightToTheDashboard() throws Exception {
        storedData(context, false);
        server.StandInServer.stop();
        MainActivity main = open(new Intent(context, MainActivity.class), false);
        assertTrue(main.isFinishing());
        assertEquals(DashboardActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void failedReloadWithStoredDataSaysSoAndGoesOn() throws Exception {
        storedData(context, true);
        server.StandInServer.stop();
        open(new Intent(context, MainActivity.class), true);
        assertEquals("Error updating data,  please check your connection", ShadowToast.getTextOfLatestToast());
        assertEquals(DashboardActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void failedLoadWithoutDataShowsTheErrorAndStopsTheSpinner() throws Exception {
        DataStore.getInstance(context, "77");
        server.StandInServer.stop();
        MainActivity main = open(new Intent(context, MainActivity.class), false);
        TextView text = main.findViewById(R.id.loadingText);
        waitFor(() -> text.getText().toString().startsWith("Unable to load data"));
        assertEquals(View.GONE, main.findViewById(R.id.loadingSpinner).getVisibility());
        assertFalse(main.isFinishing());
    }
}
