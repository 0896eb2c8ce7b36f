/*
 * Builds the springboard dashboard for event 77 after sampleEvent loads its data and style. It
 * checks the grid's sections, the drawer's saved items and search, reload, event switching, login,
 * the signed-in user bar, the ad unit, queued schedule alerts and calls that reach
 * server.StandInServer. Screens are read through text, which flattens every visible view into
 * lower-cased pieces joined by |, so section content is matched as a substring. nextStarted
 * consumes one intent per call, so a test must take each started activity in order before the next
 * one can be read.
 */
package com.velnotra.saltlakecomiccon.activities;

import static com.velnotra.saltlakecomiccon.ScreenSteps.await;
import static com.velnotra.saltlakecomiccon.ScreenSteps.nextStarted;
import static com.velnotra.saltlakecomiccon.ScreenSteps.read;
import static com.velnotra.saltlakecomiccon.ScreenSteps.sampleEvent;
import static com.velnotra.saltlakecomiccon.ScreenSteps.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.Exhibit;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

/** The dashboard and its drawer on the sample event 77, as LoadShowData leaves it. */
@RunWith(RobolectricTestRunner.class)
public class SpringBoardActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same application as context, cast so its public fields can be set and read.
     */
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    @Before
    public void loadSampleEvent() throws Exception {
        sampleEvent(context);
    }

    private SpringBoardActivity board() {
        // Idling the main looper after setup runs queued UI work, so the grid and drawer are
        // filled before use.
        SpringBoardActivity board = Robolectric.buildActivity(SpringBoardActivity.class, SpringBoardActivity.intent(context, "77")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return board;
    }

    private String startedName() {
        // Consumes the next intent and keeps only the simple class name, for example ending in
        // .LoginActivity gives LoginActivity.
        String name = nextStarted().getComponent().getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    private Intent click(ListView list, int position) {
        // The position doubles as the row id, and the view is null. The item listener's intent is
        // returned straight away.
        list.performItemClick(null, position, position);
        return nextStarted();
    }

    /** Visible text, lower-cased, with what each WebView was given. */
    private static String text(View v) {
        // Invisible and gone views, together with all their children, add nothing.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) v);
            // A WebView yields its last loaded URL, which is the text "null" if there is none,
            // followed by lower-cased HTML given through loadDataWithBaseURL. The URL part keeps
            // its case, and content from plain loadData is not included.
            return web.getLastLoadedUrl() + (web.getLastLoadDataWithBaseURL() == null ? "" : web.getLastLoadDataWithBaseURL().data.toLowerCase());
        }
        // Each TextView adds its lower-cased text and a | separator; a title and a name give
        // "title|name|".
        if (v instanceof TextView) return ((TextView) v).getText().toString().toLowerCase() + "|";
        // Lists are read through their adapter, not their children, so rows not laid out yet still
        // count.
        if (v instanceof ListView) return rows((ListView) v);
        StringBuilder b = new StringBuilder();
        // Other groups are walked depth-first in child order. For a leaf view that is no
        // ViewGroup, the loop condition fails at once and the result is empty.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    private static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        // getView with a null convertView builds a fresh row for every position, and text then
        // flattens that row.
        for (int i = 0; i < list.getCount(); i++) b.append(text(list.getAdapter().getView(i, null, list)));
        return b.toString();
    }

    @Test
    public void eachButtonOpensItsSectionWithTheEventsData() throws Exception {
        GridView grid = board().findViewById(R.id.dashboard_grid);
        // Each pair gives the activity a grid position starts and a text that section must show.
        // The two CustomViewActivity entries and the two ScheduleFragmentActivity entries differ
        // only in the data their intents carry.
        String[][] expected = {
                {"ScheduleFragmentActivity", "opening ceremony|"}, {"GuestFragmentActivity", "dev okafor|"},
                {"FeaturedGuestFragmentActivity", "mara|"}, {"ExhibitFragmentActivity", "zephyr comics|"},
                {"ShowOnMapActivity", "exhibit hall|"}, {"FAQFragmentActivity", "doors open at 10 am"},
                {"ToDoActivity", "add a to do|"}, {"CustomViewActivity", "www.facebook.com/saltlakecomiccon"},
                {"ManageCredentialActivity", "scan new credential|"}, {"PurchaseDetailActivity", "/e/salt_lake_comic_con"},
                {"CustomViewActivity", "register.ticketing.example/e/salt_lake_comic_con_volunteers"},
                {"ScheduleFragmentActivity", "star voyager cast panel|"}};
        assertEquals(expected.length, grid.getCount());
        for (int i = 0; i < expected.length; i++) {
            grid.performItemClick(null, i, i);
            Intent intent = nextStarted();
            String name = intent.getComponent().getClassName();
            assertTrue(name.endsWith("." + expected[i][0]));
            // The started intent is replayed into its own activity, so the section's real content
            // is checked and not just its class.
            Activity section = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            String shown = text(section.getWindow().getDecorView());
            assertTrue(expected[i][0] + " shows " + shown, shown.contains(expected[i][1]));
            // The last button must list only panels, so the item shown in the first schedule
            // section must be absent.
            if (i == expected.length - 1) assertFalse("Panels only", shown.contains("opening ceremony|"));
        }
    }

    @Test
    public void drawerListsMyDataAndSearchesScheduleGuestsAndVendors() throws Exception {
        DataStore store = DataStore.getInstance(context);
        // One schedule item, one guest and one vendor are saved before the board is built, so the
        // drawer lists already hold them.
        store.addOrRemoveItemInMySchedule(store.findScheduleItemByID("101"), context);
        store.addOrRemoveItemInMyGuests(store.findGuestByID("2"), context);
        store.addOrRemoveItemInMyExhibits(store.findExhibitByID("11"), context);
        SpringBoardActivity board = board();
        board.findViewById(R.id.menu_button).performClick();

        ListView mySchedule = board.findViewById(R.id.myScheduleList), favorites = board.findViewById(R.id.myFavoritesList);
        // The schedule list starts with a day header row, so the item sits at position 1.
        // Favourites have headers at 0 and 2, with the guest at 1 and the vendor at 3.
        assertTrue(rows(mySchedule).startsWith("thursday, january 28, 2027|opening ceremony|"));
        assertEquals("favorite guests|mara quinn|favorite vendors|zephyr comics|", rows(favorites));
        assertEquals("101", click(mySchedule, 1).getStringExtra("scheduleItemID"));
        assertEquals("2", click(favorites, 1).getStringExtra("guestID"));
        assertEquals("11", ((Exhibit) click(favorites, 3).getSerializableExtra("exhibit")).getId());

        TextView search = board.findViewById(R.id.searchBox);
        search.performClick();
        // Typing "o" searches all three result lists. search_1 to search_3 switch between
        // schedule, guest and vendor results.
        search.setText("o");
        ListView schedule = board.findViewById(R.id.mySearchResults), guests = board.findViewById(R.id.guestSearchResults), vendors = board.findViewById(R.id.vendorSearchResults);
        board.findViewById(R.id.search_2).performClick();
        assertEquals("dev okafor|theo lindqvist|", text(guests));
        // Row 0 of the guest results, the first name shown, opens guest 3.
        assertEquals("3", click(guests, 0).getStringExtra("guestID"));
        board.findViewById(R.id.search_3).performClick();
        assertEquals("artisan ink studio|blue box toys|mythic forge|zephyr comics|", text(vendors));
        // Row 2 of the vendor results is the third name in the listed order.
        assertEquals("Mythic Forge", ((Exhibit) click(vendors, 2).getSerializableExtra("exhibit")).getName());
        board.findViewById(R.id.search_1).performClick();
        assertTrue(text(schedule).contains("star voyager cast panel|"));
        // Row 1 of the schedule results is the panel with id 102.
        assertEquals("102", click(schedule, 1).getStringExtra("scheduleItemID"));

        // Clear empties the box and the schedule results, and hides the search options.
        board.findViewById(R.id.clearButton).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(0, schedule.getCount());
        assertFalse(board.findViewById(R.id.searchOptions).isShown());
    }

    @Test
    public void drawerReloadsSwitchesEventAndLogsIn() throws Exception {
        // With custom_app false, the board offers the event switcher.
        app.custom_app = false;
        SpringBoardActivity board = board();
        board.findViewById(R.id.reloadData).performClick();
        Intent reload = nextStarted();
        // Reload restarts LoadShowData for the same event id.
        assertEquals(LoadShowData.class.getName() + "77", reload.getComponent().getClassName() + reload.getStringExtra("eventId"));

        SharedPreferences prefs = board.getSharedPreferences("com.growtix.gather", Context.MODE_PRIVATE);
        // An event selection is stored first, so the test can see that switching events clears it
        // before MainGather starts.
        prefs.edit().putString("gather_selected_event", "77").commit();
        board.findViewById(R.id.select_another_event).performClick();
        assertEquals("MainGather", startedName());
        assertNull(prefs.getString("gather_selected_event", null));

        // Custom builds keep one event; social login (on in the sample style) shows the Login button.
        app.custom_app = true;
        board = board();
        assertFalse(board.findViewById(R.id.select_another_event).isShown());
        TextView login = board.findViewById(R.id.unload_button);
        assertEquals("LOGIN", login.getText().toString());
        login.performClick();
        assertEquals("LoginActivity", startedName());
    }

    @Test
    public void signedInUserSeesNameAndPointsAndOpensSettings() throws Exception {
        ManualLoginActivity login = Robolectric.buildActivity(ManualLoginActivity.class, ManualLoginActivity.intent(context, "77")).setup().get();
        ((TextView) login.findViewById(R.id.manual_email)).setText("fan@example.com");
        ((TextView) login.findViewById(R.id.manual_password)).setText("secret1");
        login.findViewById(R.id.manual_login).performClick();
        // The login answers asynchronously; app.user is set once it has been handled.
        await(() -> app.user != null);
        // The balance is keyed by user id and event, so the points the board later fetches read
        // 120.
        server.StandInServer.balances.put(app.user_id + "/77", 120);
        // Discards the springboard intent left by the login, so the next read sees what the board
        // itself starts.
        nextStarted();

        SpringBoardActivity board = board();
        assertEquals("UserSettingsActivity", startedName()); // the first run
        assertEquals("Pat Fan", ((TextView) board.findViewById(R.id.user_name)).getText().toString());
        // Points arrive asynchronously and are shown as the number followed by " Points".
        await(() -> ((TextView) board.findViewById(R.id.user_points)).getText().toString().equals("120 Points"));
        board.findViewById(R.id.user_bar).performClick();
        assertEquals("UserSettingsActivity", startedName());
    }

    @Test
    public void showsTheAdQueuedAlertsAndAPushedUrl() throws Exception {
        // Building SplashActivity with a url extra hands the pushed URL on. The board then starts
        // a screen carrying it as customURL.
        Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("url", "https://purchase.growtix.com/e/fanx")).setup();
        // Two alerts are queued on DataStore before the board is built, so it shows them as
        // dialogs one after another.
        DataStore.getInstance(context).scheduleItemAlerts = new ArrayList<>(Arrays.asList("Sorry, A has been removed from the schedule", "B has ben rescheduled to Jan 28, 3:00 PM"));
        SpringBoardActivity board = board();

        assertEquals("https://purchase.growtix.com/e/fanx", nextStarted().getStringExtra("customURL"));
        assertTrue(text(board.findViewById(R.id.ad_unit)).contains("<img src='https://media-cache.example/attachments/media/big/ads/fanx_passes_on_sale.png"));

        // A copy is iterated, so the loop does not depend on the board changing
        // scheduleItemAlerts, which ends up null. Each positive press, followed by idling, lets
        // the next dialog show.
        for (String alert : new ArrayList<>(DataStore.getInstance(context).scheduleItemAlerts)) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(alert, shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(DataStore.getInstance(context).scheduleItemAlerts);
    }

    @Test
    public void pageViewsAndScheduleSyncReachTheServer() throws Exception {
        // Setting user_id alone, without a full login, is enough for the page view and the
        // schedule sync to carry that id.
        app.user_id = "1001";
        ((GridView) board().findViewById(R.id.dashboard_grid)).performItemClick(null, 0, 0);
        Robolectric.buildActivity(com.velnotra.saltlakecomiccon.activities.dashboard.ScheduleFragmentActivity.class, nextStarted()).setup();
        // Opening the schedule section reports a page view whose path holds the event, user,
        // platform and page.
        await(() -> server.StandInServer.tracked.contains("77/1001/Android/schedule/index/"));

        DataStore store = DataStore.getInstance(context);
        store.addOrRemoveItemInMySchedule(store.findScheduleItemByID("102"), context);
        // Adding item 102 saves it in the user's panel set on the server. Toggling it again
        // removes it, which the second wait checks.
        await(() -> server.StandInServer.savedItems.getOrDefault("77/1001/panel", java.util.Set.of()).contains("102"));
        store.addOrRemoveItemInMySchedule(store.findScheduleItemByID("102"), context);
        await(() -> !server.StandInServer.savedItems.get("77/1001/panel").contains("102"));
    }

    @Test
    public void aWifiOnlyTabletShowsTheAdAndAStyleWithoutBackgroundImageShowsTheBoard() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No mobile network and a connected Wi-Fi network make the device Wi-Fi only. The ad unit
        // must still show the ad.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(text(board().findViewById(R.id.ad_unit)).contains("fanx_passes_on_sale.png"));

        Map<String, Object> style = read("get_app_data77.json");
        ((Map<String, Object>) style.get("ConsumerApp")).put("background_url", new String("")); // as parsed from the server
        // The edited style is stored for event 77 and a new board is built, so the header must
        // show the event's name as text.
        EventStyleStore.getInstance(context).setEventStyleData("77", style);
        assertEquals("salt lake comic con|", text(board().findViewById(R.id.header_title)));
    }

    @Test
    public void aPointsServerErrorLeavesTheBoardUp() throws Exception {
        LoginTest.signIn(context, "9401", "Err", "Or");
        // Points requests now fail on the server.
        server.StandInServer.failing.add("/consumer_app/get_points");
        SpringBoardActivity board = board();
        settle();
        // After the failed points request the board is still up, and the points label reads No
        // Points.
        assertEquals("No Points", ((TextView) board.findViewById(R.id.user_points)).getText().toString());
    }
}
