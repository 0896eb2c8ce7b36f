/*
 * Handles a broadcast that carries an "alert" extra. If the app process is not in the foreground,
 * the text is saved on the shared EventDataStore with offline_notification set. Otherwise
 * ShowPushActivity opens with that alert, unless it equals the last alert shown.
 */
package com.velnotra.saltlakecomiccon.receivers;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velnotra.saltlakecomiccon.activities.ShowPushActivity;
import com.velnotra.saltlakecomiccon.store.EventDataStore;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //handle notification
        if (intent.getStringExtra("alert") != null) {
            ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
            // getMyMemoryState fills in the importance of this app's own process; any level other
            // than IMPORTANCE_FOREGROUND, visible or service included, counts as background.
            ActivityManager.getMyMemoryState(myProcess);
            boolean isInBackground = (myProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
            if (isInBackground) {
                EventDataStore.getInstance(context).offline_notification = true;
                EventDataStore.getInstance(context).offline_notification_text = intent.getStringExtra("alert");
            } else {
                // skip an alert identical to the last one shown
                if (!intent.getStringExtra("alert").equals(EventDataStore.getInstance(context).last_notification))
                {
                    EventDataStore.getInstance(context).last_notification = intent.getStringExtra("alert");
                    Intent i = new Intent(context, ShowPushActivity.class);
                    // The receiver's Context is not an Activity, so starting one needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("alert", intent.getStringExtra("alert"));
                    context.startActivity(i);
                }
            }
        }

    }
}
