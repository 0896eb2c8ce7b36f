/*
 * Handles an alarm broadcast that names one schedule item by scheduleItemID and eventID. onReceive
 * resolves the item through that event's DataStore and turns the time left into a message.
 * showNotification then posts a status-bar notification and opens DialogActivity, after which the
 * device vibrates.
 */
package com.velnotra.saltlakecomiccon.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.velnotra.saltlakecomiccon.MainActivity;
import com.velnotra.saltlakecomiccon.activities.DialogActivity;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Fires for a scheduled item's alarm; it notifies only when notifications are on and the item
 * still exists and has not yet started.
 */
public class ScheduleItemNotificationReceiver extends BroadcastReceiver {

    public ScheduleItemNotificationReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String scheduleItemID = intent.getStringExtra("scheduleItemID");
        String eventID = intent.getStringExtra("eventID");
        // EventConfiguration is a singleton, so the push flag read here is the same one that
        // setPushEnabled changes elsewhere in the app.
        if (scheduleItemID != null && EventConfiguration.getInstance(context).isPushEnabled()) {
            DataStore store = DataStore.getInstance(context, eventID);
            ScheduleItem item = store.findScheduleItemByID(scheduleItemID);
            if (item != null && item.getStartDate() != null) {
                Calendar now = Calendar.getInstance();
                Calendar startTime = item.getStartDate();
                if (startTime.after(now)) {
                    long timeDiff = startTime.getTimeInMillis()- now.getTimeInMillis();
                    // toMinutes truncates. With 90 seconds left it gives 1 and "Right Now"; with
                    // 10 minutes 40 seconds left it gives 10 and "In 10 minutes at ...". Both 0
                    // and 1 count as Right Now.
                    long minutesUntilStart = TimeUnit.MILLISECONDS.toMinutes(timeDiff);
                    String timeMessage;
                    if (minutesUntilStart <= 1) {
                        timeMessage = "Right Now (" + item.getStartTime() + ")";
                    } else {
                        timeMessage = "In " + minutesUntilStart + " minutes at " + item.getStartTime();
                    }

                    showNotification(context, item, timeMessage);

                    //Vibrate for a short notification.
                    Vibrator vibrate = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    // A 500 ms vibration; the app needs the VIBRATE permission for this call.
                    vibrate.vibrate(500);
                }
            }
        }
    }

    /**
     * Posts a notification for the item and also shows a DialogActivity prompt.
     */
    private void showNotification(Context context, ScheduleItem item, String messageText) {
        // The item ID serves as both the notification ID and the PendingIntent request code, so a
        // later alarm for the same item replaces that item's earlier notification.
        Integer notificationID = Integer.valueOf(item.getID());

        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP makes a tap on the notification return to an existing MainActivity, finishing
        // the activities above it, instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("notificationID", notificationID);
        intent.putExtra("selectedEventID", item.getEventID());

        // With flags 0, if a PendingIntent already exists for the same request code and an equal
        // intent, it is returned as is and keeps its original extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationID, intent, 0);

        // Falls back to the launcher icon when the event has no event_icon_ drawable.
        int icon = EventConfiguration.getInstance(context).getPlaceholderIcon(context, item.getEventID());

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(icon)
                        .setContentTitle(item.getTitle())
                        .setContentText(messageText);
        mBuilder.setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationID, mBuilder.getNotification());

        Intent dialogIntent = new Intent(context, DialogActivity.class);
        dialogIntent.putExtra("scheduleID", item.getID());
        dialogIntent.putExtra("eventID", item.getEventID());
        // Started from a receiver Context, so NEW_TASK is required.
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dialogIntent);
    }
}
