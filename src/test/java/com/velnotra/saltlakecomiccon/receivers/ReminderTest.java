/*
 * Tests reminders for items in My Schedule. It checks the alarm set when an item is added, the
 * dialog that appears only while notifications are on, alarms set again after a boot broadcast,
 * and dialogs that report saved items the server moved or removed. Tests edit the raw event map
 * with ScheduleFragmentTest.item, load it with sampleEvent and add items through the DataStore.
 * dropStore clears the DataStore singleton so the next getInstance behaves as in a new process.
 */
package com.velnotra.saltlakecomiccon.receivers;

import static com.velnotra.saltlakecomiccon.ScreenSteps.read;
import static com.velnotra.saltlakecomiccon.ScreenSteps.sampleEvent;
import static com.velnotra.saltlakecomiccon.fragments.ScheduleFragmentTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velnotra.saltlakecomiccon.activities.DialogActivity;
import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    /**
     * The alarm shadow is read after each add to find the alarm that was just scheduled.
     */
    private final ShadowAlarmManager alarms = shadowOf(alarmManager);

    /** Panel 102 moved to start the given time from now, and added to My Schedule with a reminder. */
    private ScheduleItem addPanelStartingIn(long millis, int minutesToNotify) throws Exception {
        Map<String, Object> event = read("eventMobileCacheNew77.html");
        // The start time is written in the event's text format from the current clock plus millis,
        // so every alarm time is relative to now.
        item(event, "102").put("start_time",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(System.currentTimeMillis() + millis));
        DataStore store = sampleEvent(context, event);
        ScheduleItem panel = store.findScheduleItemByID("102");
        // The reminder minutes are set before the item is added, so the alarm is scheduled with
        // them.
        panel.setMinutesToNotify(minutesToNotify);
        store.addOrRemoveItemInMySchedule(panel, context);
        return panel;
    }

    /** As after a new start of the process: the store is read again from its files. */
    private static void dropStore() throws Exception {
        // Sets the private static field named instance to null; this depends on that exact field
        // name in DataStore.
        Field instance = DataStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static String message() {
        // Reads the latest dialog as an AlertDialog; a dialog of another type fails the cast here.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void aDueReminderShowsTheDialogWithTheMinutesLeftOnlyWhileNotificationsAreOn() throws Exception {
        // Notifications are turned off first, so the first alarm must start no activity and post
        // no notification.
        EventConfiguration.getInstance(context).setPushEnabled(context, false);
        // The panel starts 45 minutes and 30 seconds from now, so the dialog can still report 45
        // minutes after a few seconds of test time.
        ScheduleItem panel = addPanelStartingIn(45 * 60000 + 30000, 30);
        // Sends the alarm's PendingIntent directly instead of waiting for its trigger time.
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(context).getNextStartedActivity());
        assertEquals(0, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        EventConfiguration.getInstance(context).setPushEnabled(context, true);
        // The next scheduled alarm is peeked again and fired, now with notifications on.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Intent dialog = shadowOf(context).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        // Building DialogActivity from its intent shows the dialog whose message is checked below.
        Robolectric.buildActivity(DialogActivity.class, dialog).setup();
        assertEquals("In 45 minutes at " + panel.getStartTime(), message());
    }

    @Test
    public void afterARebootTheRemindersAreSetAgain() throws Exception {
        // Three hours ahead with a 20 minute reminder, so the alarm lies in the future and can be
        // set again.
        ScheduleItem panel = addPanelStartingIn(3 * 3600000, 20);
        // Cancelling the alarm and dropping the store leaves the boot broadcast as the only way
        // the alarm can return.
        alarmManager.cancel(alarms.peekNextScheduledAlarm().operation);
        dropStore();
        // setPackage limits the boot broadcast to this app's receivers.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The restored alarm must trigger 20 minutes, 1,200,000 ms, before the item's start.
        assertEquals(panel.getStartDate().getTimeInMillis() - 20 * 60000, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void savedItemsTheServerMovedOrDroppedAreReportedOnTheNextStart() throws Exception {
        DataStore store = sampleEvent(context);
        // Items 102 and 103 are saved in My Schedule before the server data changes.
        store.addOrRemoveItemInMySchedule(store.findScheduleItemByID("102"), context);
        store.addOrRemoveItemInMySchedule(store.findScheduleItemByID("103"), context);
        Map<String, Object> changed = read("eventMobileCacheNew77.html");
        // 102 gets a new start time, and 103's id becomes 199, so no item exists under 103's saved
        // id any more.
        item(changed, "102").put("start_time", "2027-01-28 15:00:00");
        item(changed, "103").put("id", "199");
        // The changed map is read into the store, and then the store is dropped so the next start
        // reads it afresh.
        store.readDataResponse(context, changed, true);
        dropStore();

        DataStore.getInstance(context, "77");
        // Opening the dashboard compares the saved items with the new data and reports the moved
        // item first.
        Robolectric.buildActivity(SpringBoardActivity.class, SpringBoardActivity.intent(context, "77")).setup();
        assertEquals("Star Voyager Cast Panel has ben rescheduled to Jan 28, 3:00 PM", message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The second dialog is read after the first one's positive button is clicked and the main
        // looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sorry, Cosplay Repair Workshop has been removed from the schedule", message());
    }
}
