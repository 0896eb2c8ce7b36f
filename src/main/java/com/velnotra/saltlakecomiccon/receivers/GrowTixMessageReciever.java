/*
 * Receives Firebase Cloud Messaging messages and opens ShowPushActivity for each one, passing the
 * notification body as "alert". When the data payload has a "url" key, the launch is tagged with
 * notification_type "url" and carries the URL as notification_extra.
 */
package com.velnotra.saltlakecomiccon.receivers;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velnotra.saltlakecomiccon.activities.ShowPushActivity;

import java.util.Map;

public class GrowTixMessageReciever extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intent intent = new Intent(this, ShowPushActivity.class);
        String alert = remoteMessage.getNotification().getBody();
        Map<String, String> data = remoteMessage.getData();

        if (data.get("url") != null) {
            intent.putExtra("notification_type", "url");
            intent.putExtra("notification_extra", data.get("url"));

        }
        intent.putExtra("alert", alert);
        // A Service has no activity task of its own, so FLAG_ACTIVITY_NEW_TASK is required to
        // start an activity from here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);

        Log.d("APPDEBUG", "From: " + remoteMessage.getFrom());
    }
}
