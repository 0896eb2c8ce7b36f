/*
 * Drives the guest screens against the data that sampleEvent loads before each test. It covers the
 * full guest grid narrowed by a category picker, the guests of one schedule item, the featured
 * guest list, and a guest's detail page with its rating, favourite toggle and list of panels. Each
 * test builds an activity with Robolectric, taps its views, and reads either what the screen shows
 * or the next activity it started. pick depends on that order: the caller must already have
 * started the picker, because pick takes its request from the caller's queue of started
 * activities.
 */
package com.velnotra.saltlakecomiccon.fragments;

import static com.velnotra.saltlakecomiccon.ScreenSteps.await;
import static com.velnotra.saltlakecomiccon.ScreenSteps.sampleEvent;
import static com.velnotra.saltlakecomiccon.ScreenSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.ResetSingletons;
import com.velnotra.saltlakecomiccon.activities.PickerActivity;
import com.velnotra.saltlakecomiccon.activities.ShowOnMapActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.FeaturedGuestFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.GuestFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.detail.GuestDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.GuestScheduleActivity;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Guests, featured guests and a guest's detail and panels on the sample event. */
@RunWith(RobolectricTestRunner.class)
public class GuestFragmentTest {

    /** Picks the value at position in the picker the caller started and hands the result back. */
    public static void pick(Activity caller, int position) {
        // Pops the caller's next started activity, so each call consumes one started picker, and
        // the tap that opens the picker must come first.
        Intent request = shadowOf(caller).getNextStartedActivity();
        // setup() takes the picker through create, start and resume, so its list view exists
        // before the click.
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, request).setup().get();
        shadowOf((ListView) picker.findViewById(R.id.pickerListView)).performItemClick(position);
        // A picker that does not finish after the tap fails here, before any result is handed
        // back.
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and intent to the caller, using the original request as
        // the system would.
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Runs the work the result posted to the main looper, so the caller's views are updated
        // before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the image view's bitmap, or null while the view holds no drawable or a drawable that
     * is not a BitmapDrawable; tests poll this until a photo has arrived.
     */
    public static Bitmap bitmap(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /**
     * Pops the next activity the given one started and fails unless its class matches; the intent
     * is returned so its extras can be checked. When nothing was started, the intent is null and
     * getComponent throws a NullPointerException.
     */
    private static Intent started(Activity activity, Class<?> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The counts and ids asserted in every test below come from the data sampleEvent loads into
     * the application here.
     */
    @Before
    public void setUp() throws Exception {
        sampleEvent(RuntimeEnvironment.getApplication());
    }

    @Test
    public void gridShowsEveryGuestThePickerNarrowsItAndATapOpensTheGuest() {
        Activity activity = Robolectric.buildActivity(GuestFragmentActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.guestGridView);
        assertEquals(5, grid.getAdapter().getCount());
        activity.findViewById(R.id.guestHeader).performClick();
        // Answers the picker that the header tap just started; row 1 narrows the grid from 5
        // guests to 2.
        pick(activity, 1);
        assertEquals("ACTORS", text(activity, R.id.guestCategoryName));
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 of the narrowed grid, not of the full one, must be the guest with id "2".
        shadowOf(grid).performItemClick(1);
        assertEquals("2", started(activity, GuestDetailActivity.class).getStringExtra("guestID"));
    }

    @Test
    public void aScheduleItemsGuestsFillTheGridAndTheList() {
        // The fragment is built by hand with a scheduleItemID argument instead of through a
        // dashboard activity, so it shows only that item's guests.
        GuestFragment fragment = new GuestFragment();
        Bundle args = new Bundle();
        args.putString("scheduleItemID", "102");
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Runs the commit at once; without it the fragment's views would not exist when the grid
        // is looked up below.
        activity.getSupportFragmentManager().executePendingTransactions();
        GridView grid = activity.findViewById(R.id.guestGridView);
        assertEquals(2, grid.getAdapter().getCount()); // Nathan Reyes and Mara Quinn
        // The list view must hold the same 2 guests as the grid.
        assertEquals(2, ((ListView) activity.findViewById(R.id.guestListView)).getAdapter().getCount());
        shadowOf(grid).performItemClick(1);
        assertEquals("2", started(activity, GuestDetailActivity.class).getStringExtra("guestID"));
    }

    @Test
    public void withoutAStoredStyleTheGridShowsTheGuests() {
        // Clears the stored style and then resets the singletons, so the activity starts like a
        // new process that still has the event data but no style.
        EventStyleStore.getInstance(RuntimeEnvironment.getApplication()).resetStyleData(RuntimeEnvironment.getApplication());
        new ResetSingletons().onSetupApplicationState(); // a new process; the event's data stays
        // Creates the DataStore singleton for "77" again after the reset, before the activity asks
        // for it.
        DataStore.getInstance(RuntimeEnvironment.getApplication(), "77");
        Activity activity = Robolectric.buildActivity(GuestFragmentActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.guestGridView);
        // Renders row 0 straight from the adapter and reads its name view, so the test fails if
        // the missing style leaves the grid's rows unfilled.
        assertEquals("Nathan Reyes", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.guestGridName)).getText().toString());
    }

    @Test
    public void featuredGuestsAreListedATapOpensOneTheHeaderOpensThePicker() {
        Activity activity = Robolectric.buildActivity(FeaturedGuestFragmentActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.guestListView);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        assertEquals("2", started(activity, GuestDetailActivity.class).getStringExtra("guestID"));
        activity.findViewById(R.id.guestHeader).performClick();
        // The header only starts the picker here; the test checks the picker's title extra and
        // does not answer it.
        assertEquals("Select a Guest Category", started(activity, PickerActivity.class).getStringExtra(PickerActivity.TITLE));
    }

    @Test
    public void detailShowsBioAndPhotoRatesKeepsTheFavouriteAndListsThePanels() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GuestDetailActivity.class).putExtra("guestID", "1");
        GuestDetailActivity detail = Robolectric.buildActivity(GuestDetailActivity.class, open).setup().get();
        assertTrue(text(detail, R.id.guestBio).startsWith("Captain Arlo Vance"));
        // The photo is set later than setup, so the test polls with await until the image view
        // holds a bitmap.
        await(() -> bitmap(detail.findViewById(R.id.guestImage)) != null);

        // Tapping the fourth star sends a rating, and the test waits until server.StandInServer
        // has stored it under the key for guest 1.
        detail.findViewById(R.id.star4).performClick();
        await(() -> server.StandInServer.ratings.containsKey("guest/77/1"));
        // The first stored value must be 4, matching the star that was tapped.
        assertEquals(4, (int) server.StandInServer.ratings.get("guest/77/1").values().iterator().next());

        detail.findViewById(R.id.addToFavoritesButton).performClick();
        assertEquals("REMOVE FAVORITE", text(detail, R.id.addToFavoritesButton));
        // After the reset the favourite must come back from the DataStore's files, which shows it
        // was kept beyond memory.
        new ResetSingletons().onSetupApplicationState(); // a new process; the files stay
        assertEquals("1", DataStore.getInstance(detail, "77").getMyGuests().get(0).getId());
        // A second tap removes the favourite again, and the button text switches back.
        detail.findViewById(R.id.addToFavoritesButton).performClick();
        assertEquals("ADD TO FAVORITES", text(detail, R.id.addToFavoritesButton));

        detail.findViewById(R.id.viewPanelsButton).performClick();
        // The panels screen is built from the intent the detail screen started, so it receives the
        // extras the detail passed.
        Activity panels = Robolectric.buildActivity(GuestScheduleActivity.class, started(detail, GuestScheduleActivity.class)).setup().get();
        ListView list = panels.findViewById(R.id.scheduleListView);
        assertEquals(2, list.getAdapter().getCount()); // 101 and 102
        DataStore store = DataStore.getInstance(panels);
        // Adding a panel opens the reminder picker, and item 101 is only checked after pick has
        // answered row 0.
        list.getChildAt(0).findViewById(R.id.addRemoveText).performClick();
        pick(panels, 0);
        assertTrue(store.isItemInMySchedule(store.findScheduleItemByID("101")));
        // A second tap on the same row removes the item, with no picker in between.
        list.getChildAt(0).findViewById(R.id.addRemoveText).performClick();
        assertFalse(store.isItemInMySchedule(store.findScheduleItemByID("101")));

        // Row 0 is item 101, so the map intent must carry that item's map id and x mark.
        list.getChildAt(0).findViewById(R.id.showOnMapText).performClick();
        Intent map = started(panels, ShowOnMapActivity.class);
        assertEquals("2", map.getStringExtra("map_id"));
        assertEquals(820.0, map.getDoubleExtra("xMark", 0), 0);
    }
}
