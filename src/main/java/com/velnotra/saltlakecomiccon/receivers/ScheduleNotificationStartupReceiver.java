/*
 * Walks every event in EventConfiguration. For each one it loads the user's saved schedule from
 * that event's DataStore and calls scheduleNotifications on every item of every day. The incoming
 * intent is not inspected, so any broadcast delivered here triggers the same pass.
 */
package com.velnotra.saltlakecomiccon.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velnotra.saltlakecomiccon.model.EventInformation;
import com.velnotra.saltlakecomiccon.model.ScheduleDay;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;

import java.util.List;

public class ScheduleNotificationStartupReceiver extends BroadcastReceiver {
    public ScheduleNotificationStartupReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        List<EventInformation> events = EventConfiguration.getInstance(context).getEventList();
        for (EventInformation event : events) {
            // DataStore.getInstance is called with each event's own ID, so each pass reads that
            // event's schedule.
            DataStore store = DataStore.getInstance(context, event.getEventID());
            List<ScheduleDay> mySchedule = store.getMySchedule();
            setupNotificationsForSchedule(context, mySchedule);
        }
    }

    private void setupNotificationsForSchedule(Context context, List<ScheduleDay> schedule) {
        // A null or empty schedule, or a day with a null or empty item list, is skipped rather
        // than iterated.
        if (schedule != null && schedule.size() > 0) {
            for (ScheduleDay day : schedule) {
                if (day.getItems() != null && day.getItems().size() > 0) {
                    for (ScheduleItem item : day.getItems()) {

                        item.scheduleNotifications(context);
                    }
                }
            }
        }
    }
}
