/*
 * Exercises the schedule screen and its DataStore: the day picker, the location and category
 * filter, the category picker, search, My Schedule, row actions, and how items are grouped into
 * days. Most tests load the data with sampleEvent; some first edit one item in the raw event map
 * with item, changing its start time or description. The static helpers are also used by other
 * tests; ReminderTest imports item. answer opens the screen the caller started for a result and
 * taps one of its rows, and reply then hands that screen's result back, so answer must come before
 * reply.
 */
package com.velnotra.saltlakecomiccon.fragments;

import static com.velnotra.saltlakecomiccon.ScreenSteps.read;
import static com.velnotra.saltlakecomiccon.ScreenSteps.sampleEvent;
import static com.velnotra.saltlakecomiccon.ScreenSteps.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.PickerActivity;
import com.velnotra.saltlakecomiccon.activities.SelectCategoriesActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.ScheduleFragmentActivity;
import com.velnotra.saltlakecomiccon.listrows.ScheduleItemRow;
import com.velnotra.saltlakecomiccon.model.ScheduleDay;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.views.ScheduleDayPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScheduleFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** One schedule item of the event's data, to change before loading. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> item(Map<String, Object> event, String id) {
        // The event's Schedule list holds, in its first entry, a map from each day to that day's
        // item list. The search returns the first item map whose id matches. It returns null when
        // none does, and a caller's put on that null would throw.
        for (Object day : ((Map<?, ?>) ((List<?>) event.get("Schedule")).get(0)).values()) {
            for (Object item : (List<?>) day) if (id.equals(((Map<?, ?>) item).get("id"))) return (Map<String, Object>) item;
        }
        return null;
    }

    /** Opens the picker or filter screen the caller started and taps a row of its list. */
    public static Activity answer(Activity caller, Class<? extends Activity> screen, int listId, int row) {
        // Pops only activities started for a result, so the caller must have used
        // startActivityForResult.
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(screen, request).setup().get();
        ((AdapterView<?>) picker.findViewById(listId)).performItemClick(null, row, row);
        // The screen is returned without its result being handed back, so a test can tap more of
        // it before reply.
        return picker;
    }

    public static void reply(Activity caller, Activity picker) {
        // The picker's own intent serves as the request, which works because answer built the
        // picker from the request the caller started.
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static List<String> shown(Activity activity) {
        AdapterView<?> list = activity.findViewById(R.id.scheduleListView);
        List<String> ids = new ArrayList<>();
        // A list that is not VISIBLE gives an empty result even if its adapter still has rows, so
        // a hidden list and an empty one read the same.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getCount(); i++) {
            ids.add(((ScheduleItemRow) list.getItemAtPosition(i)).getItem().getID());
        }
        return ids;
    }

    /**
     * Returns a day's item ids in the day's own order, so the store can be checked without a
     * screen.
     */
    private static List<String> ids(ScheduleDay day) {
        List<String> ids = new ArrayList<>();
        for (ScheduleItem item : day.getItems()) ids.add(item.getID());
        return ids;
    }

    @Test
    public void daysFilterCategoryAndSearchChooseTheItemsShown() throws Exception {
        sampleEvent(context);
        Activity activity = Robolectric.setupActivity(ScheduleFragmentActivity.class);
        assertEquals(Arrays.asList("101", "102", "103", "104"), shown(activity));
        // The day picker's buttons carry view ids equal to their day index, so id 1 is the second
        // day and id 2 the third.
        activity.findViewById(R.id.dayPicker).findViewById(1).performClick();
        assertEquals(Arrays.asList("201", "202", "203"), shown(activity));

        activity.findViewById(R.id.filterText).performClick();
        // answer leaves the filter screen open so a category can also be tapped before the filter
        // button.
        Activity filter = answer(activity, SelectCategoriesActivity.class, R.id.locationList, 1); // Main Stage
        ((AdapterView<?>) filter.findViewById(R.id.gridview)).performItemClick(null, 2, 2); // Cosplay
        // The filter button sets the screen's result, and reply must follow, or the schedule
        // screen gets no selection.
        filter.findViewById(R.id.filterButton).performClick();
        reply(activity, filter);
        // Location and category together leave only 203 of the second day's three items.
        assertEquals(Arrays.asList("203"), shown(activity));

        activity.findViewById(R.id.scheduleHeader).performClick();
        // Picking a category in the header picker changes the list from 203 to 201 on the same
        // day.
        reply(activity, answer(activity, PickerActivity.class, R.id.pickerListView, 2)); // Panels
        assertEquals("PANELS", text(activity, R.id.scheduleCategoryName));
        assertEquals(Arrays.asList("201"), shown(activity));

        // The search icon opens the search field. Search applies to the selected day, so the
        // result stays empty until the third day is chosen.
        activity.findViewById(R.id.scheduleIcon).performClick();
        EditText search = activity.findViewById(R.id.searchEditText);
        search.setText("VOICE");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList(), shown(activity)); // nothing on the 29th
        // The third day keeps the search text, and 301 matches it.
        activity.findViewById(R.id.dayPicker).findViewById(2).performClick();
        assertEquals(Arrays.asList("301"), shown(activity));

        activity.findViewById(R.id.scheduleHeader).performClick();
        // Answers the header picker with RESULT_OK and an empty intent; a result with no value
        // resets the header to all schedules.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent()); // no value
        assertEquals("ALL SCHEDULES", text(activity, R.id.scheduleCategoryName));
    }

    @Test
    public void aRowAddsWithAReminderShowsOnTheMapAndOpensItsDetail() throws Exception {
        DataStore store = sampleEvent(context);
        Activity activity = Robolectric.setupActivity(ScheduleFragmentActivity.class);
        ListView list = activity.findViewById(R.id.scheduleListView);
        // Taps the add view of a row built directly by the adapter, which starts the reminder
        // picker for a result.
        list.getAdapter().getView(0, null, list).findViewById(R.id.addRemoveText).performClick();
        // Row 1 of the picker becomes the saved item's 20 minute reminder, checked below.
        reply(activity, answer(activity, PickerActivity.class, R.id.pickerListView, 1)); // 20 Minutes Before
        activity.findViewById(R.id.myScheduleText).performClick();
        assertEquals(Arrays.asList("101"), shown(activity));
        assertEquals(20, store.getMySchedule().get(0).getItems().get(0).getMinutesToNotify());

        // A fresh view for position 0 is built after the change, so its texts show the saved
        // state.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.showOnMapText).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals("2", map.getStringExtra("map_id"));
        // A click on the row itself, rather than on one of its texts, starts the detail with the
        // item's id.
        list.performItemClick(row, 0, 0);
        assertEquals("101", shadowOf(activity).getNextStartedActivity().getStringExtra("scheduleItemID"));
        assertEquals("REMOVE FROM SCHEDULE", ((TextView) row.findViewById(R.id.addRemoveText)).getText().toString());
        // Removing from the My Schedule view empties the list at once, with no picker this time.
        row.findViewById(R.id.addRemoveText).performClick();
        assertEquals(Arrays.asList(), shown(activity));
    }

    @Test
    public void withoutAStoredStyleMyScheduleAndAFilterShowTheirItems() throws Exception {
        server.StandInServer.start();
        // The event map goes straight into the store through readDataResponse instead of through
        // sampleEvent.
        DataStore.getInstance(context, "77").readDataResponse(context, read("eventMobileCacheNew77.html"), true); // no style kept
        Activity activity = Robolectric.setupActivity(ScheduleFragmentActivity.class);
        activity.findViewById(R.id.myScheduleText).performClick();
        assertEquals(Arrays.asList(), shown(activity));

        activity.findViewById(R.id.filterText).performClick();
        Activity filter = answer(activity, SelectCategoriesActivity.class, R.id.locationList, 1); // Main Stage
        filter.findViewById(R.id.filterButton).performClick();
        reply(activity, filter);
        // With a location chosen and no category tapped, the filter keeps both first-day items at
        // that location.
        assertEquals(Arrays.asList("101", "102"), shown(activity));
    }

    @Test
    public void aDisabledPersonalScheduleStaysHiddenAfterSearchAndNewDaysReplaceThePickersLabels() throws Exception {
        sampleEvent(context);
        // The flag is set before the activity is created, so the screen reads it during setup.
        MainApplication.getInstance().allows_personal_schedule = false;
        Activity activity = Robolectric.setupActivity(ScheduleFragmentActivity.class);
        activity.findViewById(R.id.scheduleIcon).performClick(); // search opens
        activity.findViewById(R.id.scheduleIcon).performClick(); // and closes
        // Opening and closing search must not bring the My Schedule text back while the flag is
        // off.
        assertEquals(View.GONE, activity.findViewById(R.id.myScheduleText).getVisibility());

        ScheduleDayPicker picker = activity.findViewById(R.id.dayPicker);
        // Setting the data again with index 2 must replace the picker's day labels rather than add
        // to them, so the container still holds 3 children.
        picker.setScheduleData(activity, DataStore.getInstance(activity).getFullSchedule(), 2);
        LinearLayout days = picker.findViewById(R.id.dayContainer);
        assertEquals(3, days.getChildCount());
        assertEquals("JAN 30TH", ((TextView) days.getChildAt(2)).getText().toString());
    }

    @Test
    public void itemsBeforeFiveAmBelongToThePreviousDayInEveryList() throws Exception {
        Map<String, Object> event = read("eventMobileCacheNew77.html");
        // Item 101 moves to one minute before 05:00 and item 102 to exactly 05:00, the two sides
        // of the day boundary.
        item(event, "101").put("start_time", "2027-01-28 04:59:00");
        item(event, "102").put("start_time", "2027-01-28 05:00:00");
        DataStore store = sampleEvent(context, event);
        List<ScheduleDay> days = store.getFullSchedule();
        // The 04:59 item opens a new first day, dated the day before its own start date.
        assertEquals("Wednesday, January 27, 2027", days.get(0).getDateAsString());
        assertEquals(Arrays.asList("101"), ids(days.get(0)));
        assertEquals(Arrays.asList("102", "103", "104"), ids(days.get(1))); // 104 starts at 12:30 AM on the 29th
        // Adding 104 puts it at day index 1 both in My Schedule and in the full schedule for
        // horror, so both lists use the same five o'clock boundary.
        store.addOrRemoveItemInMySchedule(store.findScheduleItemByID("104"), context);
        assertEquals(Arrays.asList("104"), ids(store.getMySchedule().get(1)));
        assertEquals(Arrays.asList("104"), ids(store.getFullSchedule("horror").get(1)));
    }

    @Test
    public void searchTakesTheTextLiterallyAndReadsAcrossLineBreaks() throws Exception {
        Map<String, Object> event = read("eventMobileCacheNew77.html");
        // The match lies after a line break and contains parentheses. The upper-case query still
        // finds item 302 on the third day, so case is ignored and the parentheses are matched as
        // plain text.
        item(event, "302").put("description", "Prizes and thanks.\nStay for the (secret) preview!");
        assertEquals(Arrays.asList("302"), ids(sampleEvent(context, event).getFullSchedule("(SECRET) PREVIEW").get(2)));
    }

    @Test
    public void theFilterScreenOpensFromItsOwnIntentWithAllLocations() throws Exception {
        sampleEvent(context);
        // Built from getIntent with two categories and null. With no location chosen, the location
        // button reads All Locations, and pressing filter returns location "0".
        Activity filter = Robolectric.buildActivity(SelectCategoriesActivity.class,
                SelectCategoriesActivity.getIntent(context, new ArrayList<>(Arrays.asList("Cosplay", "Horror")), null)).setup().get();
        assertEquals("All Locations", text(filter, R.id.locationFilterButton));
        filter.findViewById(R.id.filterButton).performClick();
        assertEquals("0", shadowOf(filter).getResultIntent().getStringExtra(SelectCategoriesActivity.SELECTED_LOCATION));
    }
}
