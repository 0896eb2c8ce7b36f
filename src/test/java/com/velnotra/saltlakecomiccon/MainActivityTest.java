/*
 * Drives MainActivity under Robolectric with a local test server and stored event data set up
 * through ScreenSteps helpers. The tests cover four starts: a reminder notification tapped while
 * data is stale, fresh data, a failed reload with data on hand, and a failed first load with no
 * data. The reminder test runs the whole chain: adding an item to My Schedule sets an alarm,
 * firing that alarm makes the receiver start DialogActivity and post a notification, and sending
 * the notification's intent produces the intent that opens MainActivity. Tests that stop the
 * server do so before opening the activity.
 */
package com.velnotra.saltlakecomiccon;

import static com.velnotra.saltlakecomiccon.ScreenSteps.await;
import static com.velnotra.saltlakecomiccon.ScreenSteps.nextStarted;
import static com.velnotra.saltlakecomiccon.ScreenSteps.storedData;
import static com.velnotra.saltlakecomiccon.ScreenSteps.text;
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

import com.velnotra.saltlakecomiccon.activities.DialogActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.DashboardActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.ScheduleFragmentActivity;
import com.velnotra.saltlakecomiccon.listrows.ScheduleItemRow;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;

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

    /** Runs MainActivity with the intent until it starts its next screen (or, with wait false, no longer). */
    static MainActivity open(Intent intent, boolean wait) throws Exception {
        // setup runs create, start and resume, so the activity has begun loading before this
        // returns.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // MainActivity finishes when it hands off to its next screen, so isFinishing is the
        // condition to wait for.
        if (wait) await(main::isFinishing);
        return main;
    }

    @Test
    public void reminderTapReloadsStaleDataCancelsItAndOpensTheDashboardThenMySchedule() throws Exception {
        DataStore store = storedData(context, true);
        // Push must be enabled and the lead time must be above zero, or no alarm is set and there
        // is nothing to fire.
        EventConfiguration.getInstance(context).setPushEnabled(context, true);
        ScheduleItem item = store.findScheduleItemByID("201");
        item.setMinutesToNotify(10);
        store.addOrRemoveItemInMySchedule(item, context);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Idling the main looper lets the receiver's work finish before the next started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DialogActivity.class.getName(), nextStarted().getComponent().getClassName());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the notification's content intent starts the screen it points at, and
        // Robolectric records that as the next started intent.
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        Intent tap = nextStarted();

        MainActivity main = open(tap, false);
        // This is checked before waiting, while the loading screen is still showing.
        assertEquals("Loading, Please wait...", text(main, R.id.loadingText));
        // Opening from the tapped notification has cleared it.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        await(main::isFinishing);
        // needUpdate is false once MainActivity finishes, so the reload stored fresh data for the
        // current event.
        assertFalse(DataStore.getInstance(context).needUpdate(DataStore.getCurrentEventID()));
        assertEquals(DashboardActivity.class.getName(), nextStarted().getComponent().getClassName());

        ScheduleFragmentActivity schedule = Robolectric.buildActivity(ScheduleFragmentActivity.class).setup().get();
        ListView list = schedule.findViewById(R.id.scheduleListView);
        // My Schedule still holds exactly the one item added before the reload, with ID "201".
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("201", ((ScheduleItemRow) list.getAdapter().getItem(0)).getItem().getID());
    }

    @Test
    public void freshDataGoesStraightToTheDashboard() throws Exception {
        storedData(context, false);
        // The server is stopped, yet the activity is finished right after setup, so fresh data
        // needs no request.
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
        // The expected text is matched exactly, spacing included.
        assertEquals("Error updating data,  please check your connection", ShadowToast.getTextOfLatestToast());
        assertEquals(DashboardActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void failedLoadWithoutDataShowsTheErrorAndStopsTheSpinner() throws Exception {
        // Creates a store for event "77" with no stored data, so there is nothing to fall back on.
        DataStore.getInstance(context, "77");
        server.StandInServer.stop();
        MainActivity main = open(new Intent(context, MainActivity.class), false);
        TextView text = main.findViewById(R.id.loadingText);
        // Waits until the loading text begins with the error message.
        await(() -> text.getText().toString().startsWith("Unable to load data"));
        assertEquals(View.GONE, main.findViewById(R.id.loadingSpinner).getVisibility());
        // Unlike the cases with stored data, the activity stays open.
        assertFalse(main.isFinishing());
    }
}
