/*
 * Opens the detail screen for schedule item 101 and checks its text, image, guest link, rating,
 * add and remove with a reminder alarm, and its map link. The event JSON is read, edited and
 * loaded through sampleEvent so the item falls tomorrow, which keeps the reminder alarm in the
 * future. answer and reply from ScheduleFragmentTest pick a row in PickerActivity and feed it back
 * as the activity's result.
 */
package com.velnotra.saltlakecomiccon.activities;

import static com.velnotra.saltlakecomiccon.ScreenSteps.await;
import static com.velnotra.saltlakecomiccon.ScreenSteps.read;
import static com.velnotra.saltlakecomiccon.ScreenSteps.sampleEvent;
import static com.velnotra.saltlakecomiccon.ScreenSteps.text;
import static com.velnotra.saltlakecomiccon.fragments.ScheduleFragmentTest.answer;
import static com.velnotra.saltlakecomiccon.fragments.ScheduleFragmentTest.item;
import static com.velnotra.saltlakecomiccon.fragments.ScheduleFragmentTest.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.detail.ScheduleItemDetailActivity;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ScheduleItemDetailActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theDetailShowsTheItemTakesARatingAndAddsItWithAReminder() throws Exception {
        // 86400000 ms is one day, so formatting now plus that in US yyyy-MM-dd gives tomorrow's
        // date in the default time zone. The same date builds both the item times and the expected
        // alarm.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(System.currentTimeMillis() + 86400000L);
        Map<String, Object> event = read("eventMobileCacheNew77.html");
        // Start and end are both rewritten, keeping a one-hour slot on the shifted day, so the
        // time text ends with 10:00AM-11:00AM.
        item(event, "101").put("start_time", tomorrow + " 10:00:00");
        item(event, "101").put("end_time", tomorrow + " 11:00:00");
        sampleEvent(context, event);
        Intent open = new Intent(context, ScheduleItemDetailActivity.class).putExtra("scheduleItemID", "101");
        Activity activity = Robolectric.buildActivity(ScheduleItemDetailActivity.class, open).setup().get();
        assertEquals("OPENING CEREMONY", text(activity, R.id.scheduleName));
        assertTrue(text(activity, R.id.timeText).endsWith(" @ 10:00AM-11:00AM"));
        assertEquals("Main Stage", text(activity, R.id.locationText));
        assertEquals("Kick off three days of comics, film and cosplay.", text(activity, R.id.scheduleDetail));
        ImageView image = activity.findViewById(R.id.scheduleImage);
        // The image loads asynchronously, so the test waits until a bitmap drawable is set.
        await(() -> image.getDrawable() instanceof BitmapDrawable);

        ((LinearLayout) activity.findViewById(R.id.guestContainer)).getChildAt(0).performClick();
        assertEquals("1", shadowOf(activity).getNextStartedActivity().getStringExtra("guestID"));
        activity.findViewById(R.id.star4).performClick();
        // Pressing the fourth star sends a rating. The server records it under the key
        // schedule/77/101, with the value 4.
        await(() -> server.StandInServer.ratings.containsKey("schedule/77/101"));
        assertEquals(Integer.valueOf(4), server.StandInServer.ratings.get("schedule/77/101").get("null"));

        activity.findViewById(R.id.addRemoveButton).performClick();
        // The picker's chosen row is fed back as the result, which adds the item to the schedule
        // with that reminder.
        reply(activity, answer(activity, PickerActivity.class, R.id.pickerListView, 0)); // 10 Minutes Before
        assertEquals("REMOVE FROM SCHEDULE", text(activity, R.id.addRemoveButton));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // 10:00 less ten minutes is 09:50 tomorrow. It is parsed in the same default zone as the
        // start time, so the expected trigger matches the alarm to the millisecond.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(tomorrow + " 09:50").getTime(),
                alarms.peekNextScheduledAlarm().getTriggerAtMs());
        // A second press removes the item and cancels its reminder, leaving no scheduled alarms.
        activity.findViewById(R.id.addRemoveButton).performClick();
        assertEquals("ADD TO SCHEDULE", text(activity, R.id.addRemoveButton));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        activity.findViewById(R.id.showOnMapButton).performClick();
        // The map button opens map 2, the map this item is placed on.
        assertEquals("2", shadowOf(activity).getNextStartedActivity().getStringExtra("map_id"));
    }
}
