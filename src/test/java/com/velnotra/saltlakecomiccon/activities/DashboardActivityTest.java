/*
 * Checks DashboardActivity, built with no intent, against the event data ScreenSteps stores for
 * event 77 from StandInServer. Tests tap its buttons and idle the main looper, then read the
 * started-activity queue, the store's state or the views. Two tests put their own pieces in front
 * of the app: a Picasso singleton recording every image URL asked for, and a maps handler so a
 * directions intent resolves. ResetSingletons clears the Picasso singleton and the stores before
 * each test, so these changes do not leak into the next.
 */
package com.velnotra.saltlakecomiccon.activities;

import static com.velnotra.saltlakecomiccon.ScreenSteps.await;
import static com.velnotra.saltlakecomiccon.ScreenSteps.nextStarted;
import static com.velnotra.saltlakecomiccon.ScreenSteps.storedData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.ScreenSteps;
import com.velnotra.saltlakecomiccon.activities.dashboard.DashboardActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.ExhibitFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.FAQFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.GuestFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.ScheduleFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.SocialFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.TicketFragmentActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;
import com.velnotra.saltlakecomiccon.activities.detail.ScheduleItemDetailActivity;
import com.velnotra.saltlakecomiccon.fragments.dashboard.SidebarFragment;
import com.velnotra.saltlakecomiccon.listadapters.DashboardIconAdapter;
import com.velnotra.saltlakecomiccon.listrows.StoryItemRow;
import com.velnotra.saltlakecomiccon.model.DashboardButton;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.model.StoryItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The dashboard MainActivity opens: its main menu, reload, settings, home and map. */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Each test needs the server for stored data, reloads and images.
        server.StandInServer.start();
    }

    private static DashboardActivity dashboard() {
        // No intent is given, so the dashboard shows whatever event DataStore currently holds.
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    private static void tap(DashboardActivity dash, int id) {
        dash.findViewById(id).performClick();
        // Idling runs what the click posted before the caller checks the views or the queue.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainMenuButtonsOpenTheirSectionsAndUpcomingItemsTheirDetail() throws Exception {
        // Fresh data, under an hour old.
        DataStore store = storedData(context, false);
        // Adding item 102 to the user's schedule puts it in the upcoming items shown below the
        // menu.
        store.addOrRemoveItemInMySchedule(store.findScheduleItemByID("102"), context);
        DashboardActivity dash = dashboard();
        // The schedule button takes its colour from the resource for event 77.
        assertEquals(context.getColor(R.color.dash_button_schedule_77),
                ((ColorDrawable) dash.findViewById(R.id.button_schedule).getBackground()).getColor());
        // The two arrays are paired by index: each button's tap must start the section at the same
        // position.
        int[] buttons = {R.id.button_guests, R.id.button_schedule, R.id.button_tickets, R.id.button_exhibitors,
                R.id.button_social, R.id.button_policies, R.id.button_map};
        Class<?>[] sections = {GuestFragmentActivity.class, ScheduleFragmentActivity.class, TicketFragmentActivity.class,
                ExhibitFragmentActivity.class, SocialFragmentActivity.class, FAQFragmentActivity.class, ShowOnMapActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            tap(dash, buttons[i]);
            // Each start is taken off the queue, so the next check sees only the next tap's
            // intent.
            assertEquals(sections[i].getName(), nextStarted().getComponent().getClassName());
        }

        ((LinearLayout) dash.findViewById(R.id.upcomingItemsContainer)).getChildAt(0).performClick();
        Intent detail = nextStarted();
        assertEquals(ScheduleItemDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen is told which item by its ID extra.
        assertEquals("102", detail.getStringExtra("scheduleItemID"));
    }

    @Test
    public void upcomingItemAndStoryImagesAreFetchedOverHttps() throws Exception {
        List<String> fetched = new CopyOnWriteArrayList<>();
        // Set by reflection before any image is loaded, so the dashboard and the story row use
        // this Picasso.
        Field picasso = Picasso.class.getDeclaredField("singleton"); // in place of the application's
        picasso.setAccessible(true);
        picasso.set(null, new Picasso.Builder(context).addRequestHandler(new RequestHandler() {
            @Override
            public boolean canHandleRequest(Request data) {
                fetched.add(data.uri.toString()); // every image asked for, then fetched as usual
                // Returning false only records the URL; Picasso then goes on to its own handlers,
                // so loading is unchanged.
                return false;
            }

            @Override
            public Result load(Request request, int networkPolicy) {
                return null;
            }
        }).build());
        DataStore store = storedData(context, false);
        store.addOrRemoveItemInMySchedule(store.findScheduleItemByID("102"), context);
        DashboardActivity dash = dashboard();
        StoryItem story = new StoryItem();
        story.setLargeImageURL("https://media-cache.example/attachments/media/med/news/1.png");
        // A story row is built directly, without a list, just to make it request its large image.
        new StoryItemRow(story).getView(dash, 0, null, null);
        String upcoming = "https://media-cache.example/attachments/media/med/schedules/102/star_voyager.png";
        // Only these exact https URLs count; a URL with another scheme never matches and await
        // fails after its limit.
        await(() -> fetched.contains(upcoming) && fetched.contains(story.getLargeImageURL()));
    }

    @Test
    public void aCustomDashboardIconGetsTheStylesBackgroundLayerOnceItArrives() throws Exception {
        storedData(context, false);
        EventStyle style = EventStyleStore.getInstance(context).getEventStyleById("77"); // icon_background on
        DashboardButton button = style.buttons.get(0);
        // A custom icon makes the adapter load an image instead of a built-in icon.
        button.custom_icon = "https://media-cache.example/attachments/media/small/icons/schedule.png";
        DashboardActivity dash = dashboard();
        DashboardIconAdapter adapter = new DashboardIconAdapter(dash, Arrays.asList(button), style);
        ImageView icon = adapter.getView(0, null, new FrameLayout(dash)).findViewById(R.id.icon);
        // The background layer is added only once the image arrives, so the check waits for the
        // LayerDrawable.
        await(() -> icon.getDrawable() instanceof LayerDrawable);
        // Layer 0 is the background, in the style's secondary colour.
        assertEquals(style.secondaryColor, ((ColorDrawable) ((LayerDrawable) icon.getDrawable()).getDrawable(0)).getColor());
        ImageView cached = adapter.getView(0, null, new FrameLayout(dash)).findViewById(R.id.icon); // from the memory cache at once
        // The second view gets the image from Picasso's memory cache; layer 1 must be the plain
        // image, not an already layered one, so the background is added once.
        assertTrue(cached.getDrawable() instanceof LayerDrawable && !(((LayerDrawable) cached.getDrawable()).getDrawable(1) instanceof LayerDrawable));
    }

    @Test
    public void theSidebarOpensWithoutAStoredStyle() throws Exception {
        // Only data is read, no style saved, so the sidebar must still build without one.
        DataStore.getInstance(context, "77").readDataResponse(context, ScreenSteps.read("eventMobileCacheNew77.html"), true); // no style kept
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SidebarFragment()).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(View.GONE, activity.findViewById(R.id.unload_button).getVisibility());
    }

    @Test
    public void withoutDataReloadLoadsItIntoTheMenu() throws Exception {
        // A store for event 77 with no data, so the dashboard opens on its error view.
        DataStore.getInstance(context, "77");
        DashboardActivity dash = dashboard();
        assertEquals(View.VISIBLE, dash.findViewById(R.id.errorContainer).getVisibility());

        tap(dash, R.id.reloadButton);
        // The loading flag is set and the error view hidden right on the tap, before the download
        // ends.
        assertTrue(dash.isLoadingData());
        assertEquals(View.GONE, dash.findViewById(R.id.errorContainer).getVisibility());
        await(() -> !dash.isLoadingData());
        assertEquals(View.VISIBLE, dash.findViewById(R.id.dashContainer).getVisibility());
        assertTrue(DataStore.getInstance(context).hasData());
    }

    @Test
    public void settingsPickTheActiveEventAndTogglePush() throws Exception {
        storedData(context, false);
        DashboardActivity dash = dashboard();
        tap(dash, R.id.settingsButton);
        LinearLayout events = dash.findViewById(R.id.eventInformationContainer);
        // One row per event in the show list, here events 77 and 78.
        assertEquals(2, events.getChildCount());

        events.getChildAt(1).performClick();
        // Tapping the second row selects event 78 and reloads; the current event and the store's
        // data both follow.
        assertEquals("78", EventConfiguration.getInstance(context).getSelectedEventID());
        await(() -> !dash.isLoadingData());
        assertEquals("78", DataStore.getCurrentEventID());
        assertTrue(DataStore.getInstance(context).hasData());

        ToggleButton push = dash.findViewById(R.id.pushToggle);
        boolean was = EventConfiguration.getInstance(context).isPushEnabled();
        push.performClick();
        // Each tap flips the saved push setting, whatever it was before.
        assertEquals(!was, EventConfiguration.getInstance(context).isPushEnabled());
    }

    @Test
    public void homeShowsTheFeaturedItemsAndTheMapsLocationTabSendsDirectionsOut() throws Exception {
        storedData(context, false);
        DashboardActivity dash = dashboard();
        tap(dash, R.id.homeButton);
        ListView home = dash.findViewById(R.id.homeListView);
        // The home list shows one row per featured item.
        assertEquals(DataStore.getInstance(context).getFeaturedItems().size(), home.getAdapter().getCount());
        home.performItemClick(null, 0, 0);
        // Tapping the first row opens a screen from the detail package.
        assertTrue(nextStarted().getComponent().getClassName().contains(".detail."));

        ComponentName maps = new ComponentName("com.google.android.apps.maps", "MapsActivity");
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(maps);
        // A maps activity is registered for http VIEW intents, so the directions intent resolves
        // to it.
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(maps, view);
        tap(dash, R.id.mapButton);
        tap(dash, R.id.mapLocationText);
        // The map tab, then its location tab, then the venue view that sends the user out.
        tap(dash, R.id.venueLocationView);
        Intent directions = nextStarted();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The destination is the venue's latitude and longitude as daddr.
        assertEquals("http://maps.google.com/maps?daddr=40.765063,-111.894016", directions.getDataString());
    }
}
