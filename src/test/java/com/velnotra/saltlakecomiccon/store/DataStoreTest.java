/*
 * Robolectric tests of the two stores. Each test feeds the sample event's Gson map to
 * DataStore.readDataResponse, then checks the days, items, guests, exhibitors and category lists
 * the store builds. It also checks that searches and reminders work and that the user's picks
 * survive a restart. A restart is simulated by nulling the static singleton field through
 * reflection, so the next getInstance must rebuild the store from what it saved. restart() resets
 * DataStore, and restartEvents() resets every EventDataStore at once. The @Before step runs before
 * every test, so each test starts from a rebuilt store with the sample loaded.
 */
package com.velnotra.saltlakecomiccon.store;

import static com.velnotra.saltlakecomiccon.ScreenSteps.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.velnotra.saltlakecomiccon.model.Credential;
import com.velnotra.saltlakecomiccon.model.Exhibit;
import com.velnotra.saltlakecomiccon.model.Guest;
import com.velnotra.saltlakecomiccon.model.ScheduleDay;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.model.ToDo;
import com.velnotra.saltlakecomiccon.receivers.ScheduleItemNotificationReceiver;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

    /**
     * Every store in these tests is given this application context, so what one store writes is
     * there for the rebuilt store to read.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private DataStore store;

    /** The sample event as the loaders hand it over: Gson's Map of the server's data file. */
    @Before
    public void readSampleResponse() throws Exception {
        // Rebuilding first means no test sees a DataStore left in the static field by an earlier
        // test.
        store = restart();
        store.readDataResponse(context, read("eventMobileCacheNew77.html"), true);
    }

    /** A new process: the singleton is gone and the store is built again from its files. */
    private DataStore restart() throws Exception {
        // The field is private and static, so it is opened with setAccessible and set with a null
        // target object; if the field is renamed, getDeclaredField throws NoSuchFieldException and
        // every test fails in setup.
        Field instance = DataStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Event ID 77 matches the sample file's number and the EventDataStore ID used below.
        return DataStore.getInstance(context, "77");
    }

    /** A new process for the second store: its stores are gone and are built again from their files. */
    private EventDataStore restartEvents(String eventID) throws Exception {
        // Nulling the whole map, rather than one entry, drops the stores of every event, not just
        // eventID.
        Field instances = EventDataStore.class.getDeclaredField("instanceMap");
        instances.setAccessible(true);
        instances.set(null, null);
        return EventDataStore.getInstance(context, eventID);
    }

    /**
     * Keeps the items' order, so the assertions check order as well as which items are there.
     */
    private static List<String> ids(List<ScheduleItem> items) {
        List<String> ids = new ArrayList<>();
        for (ScheduleItem item : items) ids.add(item.getID());
        return ids;
    }

    /**
     * Run once on the freshly read store and once on a rebuilt one, so any value the store does
     * not save fails the second run.
     */
    private static void assertSampleData(DataStore store) {
        List<ScheduleDay> days = store.getFullSchedule();
        assertEquals(3, days.size());
        assertEquals("Thursday, January 28, 2027", days.get(0).getDateAsString());
        // 104 starts at 12:30 AM on the 29th and belongs to the evening of the 28th.
        assertEquals(Arrays.asList("101", "102", "103", "104"), ids(days.get(0).getItems()));
        // The third day is not listed here; the count check in the EventDataStore test puts two
        // items on it (9 in all, minus 4 and 3).
        assertEquals(Arrays.asList("201", "202", "203"), ids(days.get(1).getItems()));

        assertEquals(5, store.getGuests().size());
        List<String> featured = new ArrayList<>();
        for (Guest guest : store.getFeaturedGuests()) featured.add(guest.getName());
        // Nathan Reyes comes before Mara Quinn, which is not name order, so this pins the order
        // the store gives featured guests rather than a sort.
        assertEquals(Arrays.asList("Nathan Reyes", "Mara Quinn"), featured);

        List<String> exhibitors = new ArrayList<>();
        for (Exhibit exhibit : store.getExhibits()) exhibitors.add(exhibit.getName());
        assertEquals(Arrays.asList("Artisan Ink Studio", "Blue Box Toys", "Mythic Forge", "Zephyr Comics"), exhibitors);

        // Every category list begins with an "All ..." entry ahead of the others.
        assertEquals(Arrays.asList("All Schedules", "Main Events", "Panels", "Workshops", "Screenings", "Autographs"),
                store.getScheduleCategories());
        assertEquals(Arrays.asList("All Vendors", "Comics", "Collectibles", "Art", "Apparel"), store.getExhibitCategories());
        assertEquals(Arrays.asList("All Guests", "Actors", "Comic Creators", "Voice Actors", "Cosplayers"),
                store.getGuestCategories());
    }

    @Test
    public void sampleDataIsReadFromTheResponseAndAgainFromDiskAfterARestart() throws Exception {
        assertSampleData(store);
        assertSampleData(restart());
    }

    @Test
    public void mySelectionsToDosAndCredentialsAreKeptAcrossAReload() throws Exception {
        ScheduleItem panel = store.findScheduleItemByID("102");
        // The reminder lead is set before the item is added, so it is part of what gets saved; the
        // reload below expects 20 back for this item.
        panel.setMinutesToNotify(20);
        store.addOrRemoveItemInMySchedule(panel, context);
        store.addOrRemoveItemInMyGuests(store.findGuestByID("2"), context);
        store.addOrRemoveItemInMyExhibits(store.findExhibitByID("13"), context);
        ToDo toDo = new ToDo();
        toDo.setId(500);
        toDo.setText("Get Mara's autograph");
        store.addOrRemoveItemInToDo(toDo, context);
        Credential credential = new Credential();
        credential.setKey("RFID-1");
        store.addCredential(credential, context);

        // No response is read after this restart, so every value checked below can only come from
        // what the earlier calls saved.
        DataStore reloaded = restart();
        List<ScheduleItem> mine = new ArrayList<>();
        // My schedule comes back grouped by day; flattening it shows that panel 102 is the only
        // saved item.
        for (ScheduleDay day : reloaded.getMySchedule()) mine.addAll(day.getItems());
        assertEquals(Arrays.asList("102"), ids(mine));
        assertEquals(20, reloaded.findScheduleItemByID("102").getMinutesToNotify());
        assertTrue(reloaded.isItemInMyGuests(reloaded.findGuestByID("2")));
        assertTrue(reloaded.isItemInMyExhibits(reloaded.findExhibitByID("13")));
        assertEquals("Get Mara's autograph", reloaded.getMyToDo().get(0).getText());
        assertEquals("RFID-1", reloaded.getCredentials().get(0).getKey());
    }

    @Test
    public void anEventWithoutRewardsLoadsAndKeepsMySelections() throws Exception {
        Map<String, Object> event = read("eventMobileCacheNew77.html");
        // The map from read can be changed, so the event is sent without its AppReward list.
        event.remove("AppReward");
        store.readDataResponse(context, event, true);
        // A missing reward list gives an empty goal list rather than an error, and selections
        // still save and reload afterwards.
        assertTrue(store.getGoals().isEmpty());
        store.addOrRemoveItemInMyGuests(store.findGuestByID("2"), context);

        DataStore reloaded = restart();
        assertTrue(reloaded.isItemInMyGuests(reloaded.findGuestByID("2")));
    }

    /** EventDataStore, the second store, reads the full-schedule file DataStore wrote. */
    @Test
    public void theEventStoreReadsEveryListAndKeepsEachEventsSelections() throws Exception {
        // No response is read into this store, so the three days and the lists below come only
        // from what DataStore saved in setup.
        EventDataStore events = EventDataStore.getInstance(context, "77");
        assertEquals(3, events.getFullSchedule().size());
        // The three days hold 9 items together; with 4 and 3 on the first two days, the third
        // holds 2.
        assertEquals(9, events.getFullSchedule().get(0).getItems().size() + events.getFullSchedule().get(1).getItems().size()
                + events.getFullSchedule().get(2).getItems().size());
        assertEquals("When do doors open?", events.getFaqList().get(0).getQ());
        assertEquals("Featured", events.getScheduleTags().get(0));
        assertEquals(Arrays.asList("All Schedules", "Main Events", "Panels", "Workshops", "Screenings", "Autographs"),
                events.getScheduleCategories());
        assertEquals(Arrays.asList("All Guests", "Actors", "Comic Creators", "Voice Actors", "Cosplayers"),
                events.getGuestCategories());
        assertFalse(events.getFeaturedItems().isEmpty());
        assertTrue(events.getInfoHTML().startsWith("<h2>Salt Lake Comic Con</h2>"));

        // The beacon is wrapped the way each entry is wrapped in the response: a one-key map named
        // by its type, inside a list, as the AppReward entries in GoalsTest are.
        Map<String, Object> beacon = new HashMap<>();
        beacon.put("id", "1");
        beacon.put("key", "f7826da6-4fa2-4e98-8024-bc5b71e0893e");
        beacon.put("repeatable", false);
        beacon.put("active", true);
        Map<String, Object> event = read("eventMobileCacheNew77.html");
        event.put("Beacons", Arrays.asList(Collections.singletonMap("Beacon", beacon)));
        events.readDataResponse(context, event, false);
        assertEquals(1, events.getBeacons().size());

        ScheduleItem panel = events.findScheduleItemByID("102");
        panel.setMinutesToNotify(20);
        events.addOrRemoveItemInMySchedule(panel, context);
        events.addOrRemoveItemInMyGuests(events.findGuestByID("2"), context);
        // Event 78 gets its own store, read from its own sample, so the selections of two events
        // exist side by side before the restart.
        EventDataStore fanx = EventDataStore.getInstance(context, "78");
        fanx.readDataResponse(context, read("eventMobileCacheNew78.html"), true);
        fanx.addOrRemoveItemInMyGuests(fanx.findGuestByID("21"), context);

        // restartEvents drops both stores; 77 is rebuilt here and 78 on the getInstance below, and
        // each must find its own selections.
        events = restartEvents("77");
        assertTrue(events.isItemInMySchedule(events.findScheduleItemByID("102")));
        assertEquals(20, events.findScheduleItemByID("102").getMinutesToNotify());
        assertTrue(events.isItemInMyGuests(events.findGuestByID("2")));
        fanx = EventDataStore.getInstance(context, "78");
        assertTrue(fanx.isItemInMyGuests(fanx.findGuestByID("21")));
        // Only a guest was picked in event 78, so its schedule item 501 must read as not selected.
        assertFalse(fanx.isItemInMySchedule(fanx.findScheduleItemByID("501")));
    }

    @Test
    public void theEventStoreKeepsSelectionsOfAnEventWithoutASchedule() throws Exception {
        Map<String, Object> event = read("eventMobileCacheNew77.html");
        // With the Schedule key gone there are no days, yet guests still load and a pick still
        // saves; the new ID 79 gives a store of its own rather than event 77's.
        event.remove("Schedule");
        EventDataStore events = EventDataStore.getInstance(context, "79");
        events.readDataResponse(context, event, true);
        events.addOrRemoveItemInMyGuests(events.findGuestByID("2"), context);

        events = restartEvents("79");
        assertTrue(events.isItemInMyGuests(events.findGuestByID("2")));
    }

    @Test
    public void bothStoresFindTextAcrossALineBreak() throws Exception {
        Map<String, Object> event = read("eventMobileCacheNew77.html");
        // The raw Schedule value is a list whose first element maps each date to its list of item
        // maps; the first item under 2027-01-30 is 301, the one the search below expects.
        Map<String, Object> voices = (Map<String, Object>) ((List) ((Map) ((List) event.get("Schedule")).get(0)).get("2027-01-30")).get(0);
        // The word "character" now sits after the line break, so a search that looks only at the
        // text before the break would miss this item.
        voices.put("description", "A hands-on workshop\non character voices.");
        store.readDataResponse(context, event, true);
        EventDataStore events = EventDataStore.getInstance(context, "77");

        // Both stores run the same lower-case query and must give the same single match.
        for (List<ScheduleDay> days : Arrays.asList(store.getFullSchedule("character"), events.getFullSchedule("character"))) {
            List<ScheduleItem> found = new ArrayList<>();
            for (ScheduleDay day : days) found.addAll(day.getItems());
            assertEquals(Arrays.asList("301"), ids(found));
        }
    }

    @Test
    public void searchMatchesTitleOrDescriptionIgnoringCase() {
        List<ScheduleItem> found = new ArrayList<>();
        // The upper-case query checks that case is ignored on both the title and the description.
        for (ScheduleDay day : store.getFullSchedule("WORKSHOP")) found.addAll(day.getItems());
        // 103 by its title, 301 by its description.
        assertEquals(Arrays.asList("103", "301"), ids(found));
    }

    @Test
    public void aReminderIsSetBeforeTheStartAndCancelledOnRemoval() {
        // The start is one day ahead, so the trigger time, 30 minutes before it, is still ahead of
        // now.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        // Milliseconds are zeroed because the yyyy-MM-dd HH:mm:ss text below drops them; without
        // this step, the parsed start could differ from start.getTimeInMillis() by up to 999 ms.
        start.set(Calendar.MILLISECOND, 0);
        Map<String, Object> event = new HashMap<>();
        event.put("id", "900");
        event.put("title", "Late Addition");
        event.put("start_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(start.getTime()));
        ScheduleItem item = new ScheduleItem(event, 0, "77");
        item.setMinutesToNotify(30);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        store.addOrRemoveItemInMySchedule(item, context);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // 30 minutes is 30 × 60000 = 1,800,000 ms, so the alarm must fire exactly that long before
        // the start.
        assertEquals(start.getTimeInMillis() - 30 * 60000, alarm.getTriggerAtMs());
        // The alarm's PendingIntent is opened through its shadow to read the Intent it will send.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ScheduleItemNotificationReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals("900", intent.getStringExtra("scheduleItemID"));
        assertEquals("77", intent.getStringExtra("eventID"));

        // Adding the same item again takes it out of my schedule, and that must also cancel its
        // alarm, leaving none scheduled.
        store.addOrRemoveItemInMySchedule(item, context);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }
}
