/*
 * Drives the user settings screen, which shows the signed-in user's name and server balance, an
 * interest grid, a promo code dialog and links to the how-to and store screens. Most tests go
 * through the settings helper: it signs in, sets a balance and completed goal on the server, opens
 * the screen and waits for the balance label. Interest taps are checked through messaging topic
 * subscriptions and through the map the network loader hands a registered listener when the
 * interests are saved. Point awards are checked against the server balance through the login
 * helpers. Failing points and a missing user must still leave the screen usable.
 */
package com.velnotra.saltlakecomiccon.activities;

import static com.velnotra.saltlakecomiccon.ScreenSteps.await;
import static com.velnotra.saltlakecomiccon.ScreenSteps.sampleEvent;
import static com.velnotra.saltlakecomiccon.ScreenSteps.settle;
import static com.velnotra.saltlakecomiccon.ScreenSteps.text;
import static com.velnotra.saltlakecomiccon.activities.LoginTest.balanceIs;
import static com.velnotra.saltlakecomiccon.activities.LoginTest.nextStarted;
import static com.velnotra.saltlakecomiccon.activities.LoginTest.points;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.kr4.simplenetworking.JSONNetworkLoader;
import com.kr4.simplenetworking.listener.JSONNetworkListener;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UserSettingsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void loadSampleEvent() throws Exception {
        sampleEvent(context);
    }

    /** The settings of a signed-in user with the points and goals the server holds, once get_points has answered. */
    private Activity settings(String id, int balance, String completedGoal) throws Exception {
        LoginTest.signIn(context, id, "Ann", "Lee");
        // The last two path segments set this user's server balance and completed goal.
        points("add_points/" + id + "/77/key/" + balance + "/" + completedGoal);
        Activity screen = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        // Waiting on the label guarantees get_points has answered before the caller reads anything
        // the screen derives from it.
        await(() -> text(screen, R.id.point_view).equals(balance + " Points"));
        return screen;
    }

    @Test
    public void showsTheUserAndSavesTheInterestsTapped() throws Exception {
        Activity screen = settings("9101", 40, "90");
        assertEquals("Ann Lee", text(screen, R.id.genre_name));
        GridView tags = screen.findViewById(R.id.genre_grid);
        // Position 1 is tapped once and position 4 twice, so cell 4 turns on and then off. The
        // topics below show Sci-Fi subscribed and Comics not, each suffixed with event id 77.
        tags.performItemClick(null, 1, 1);
        tags.performItemClick(null, 4, 4);
        tags.performItemClick(null, 4, 4);
        assertTrue(FirebaseMessaging.getTopics().contains("Sci-Fi_77"));
        assertFalse(FirebaseMessaging.getTopics().contains("Comics_77"));

        // A one-element array lets the anonymous listener pass its result out of the callback,
        // since captured locals must be effectively final.
        Map[] saved = new Map[1];
        JSONNetworkListener prefs = new JSONNetworkListener() {
            public void JSONLoaded(String requestId, Object json) { saved[0] = (Map) json; }
            public void JSONError(String requestId, String error) { }
            public String getContainerTag() { return "PREF_TAG"; }
        };
        JSONNetworkLoader.getInstance().registerListener(prefs);
        screen.findViewById(R.id.save_genres).performClick();
        // Saving finishes the screen, and the assertion on saved relies on the posted map having
        // arrived by then.
        await(screen::isFinishing);
        JSONNetworkLoader.getInstance().unregisterListener(prefs);
        // Only Sci-Fi is sent because Comics was toggled off again.
        assertEquals(Arrays.asList("Sci-Fi"), saved[0].get("genres"));
        assertEquals(ConfettiActivity.class.getName(), nextStarted());
        // Saving interests awards points: the balance of 40 plus 25 gives the 65 the server must
        // reach.
        await(() -> balanceIs("9101", 65));
    }

    /**
     * Opens the promo dialog, types the code, confirms, runs queued main-thread work, and returns
     * the class of the next started activity, or null when nothing was started.
     */
    private String enterPromoCode(Activity screen, String code) {
        screen.findViewById(R.id.promo).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return nextStarted();
    }

    @Test
    public void aPromoCodeCountsOnce() throws Exception {
        Activity screen = settings("9102", 5, "90");
        // A valid code adds 100 points, taking the balance from 5 to 105 both locally and on the
        // server, and it opens the confetti screen.
        assertEquals(ConfettiActivity.class.getName(), enterPromoCode(screen, "slcc2027"));
        assertEquals(105, MainApplication.getInstance().point_total);
        await(() -> balanceIs("9102", 105));

        // The same code in upper case is refused, so codes match regardless of case and count
        // once. No activity starts and an error dialog shows instead.
        assertNull(enterPromoCode(screen, "SLCC2027"));
        assertEquals("That promo code is not valid or has been used.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void howToMarksTheCompletedGoalsAndTheStoreOpens() throws Exception {
        // With completed goal 3, exactly one how-to row should be marked.
        Activity screen = settings("9103", 10, "3");
        screen.findViewById(R.id.how_to).performClick();
        assertEquals(HowToActivity.class.getName(), nextStarted());
        ListView goals = Robolectric.buildActivity(HowToActivity.class).setup().get().findViewById(R.id.point_ways_table);
        // Reads the icon alpha of each of the six goal rows: the third row is at full 255 and the
        // others are dimmed to 32.
        Integer[] alpha = new Integer[6];
        for (int i = 0; i < 6; i++) alpha[i] = ((ImageView) goals.getAdapter().getView(i, null, goals).findViewById(R.id.image)).getImageAlpha();
        assertEquals(Arrays.asList(32, 32, 255, 32, 32, 32), Arrays.asList(alpha));

        screen.findViewById(R.id.store).performClick();
        assertEquals(StoreActivity.class.getName(), nextStarted());
    }

    @Test
    public void aPointsServerErrorLeavesTheScreenUp() throws Exception {
        LoginTest.signIn(context, "9104", "Ann", "Lee");
        // get_points fails before the screen starts, so the label falls back to No Points while
        // the user's name still shows.
        server.StandInServer.failing.add("/consumer_app/get_points");
        Activity screen = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        settle();
        assertEquals("Ann Lee", text(screen, R.id.genre_name));
        assertEquals("No Points", text(screen, R.id.point_view));
    }

    @Test
    public void withNoUserStoredTheScreenOpensAndSaves() throws Exception {
        // There is no sign-in here, so the application has no user, and the screen must still
        // open, take a tap and save.
        Activity screen = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        settle();
        assertNull(MainApplication.getInstance().user);
        ((GridView) screen.findViewById(R.id.genre_grid)).performItemClick(null, 1, 1);
        screen.findViewById(R.id.save_genres).performClick();
        await(screen::isFinishing);
    }
}
