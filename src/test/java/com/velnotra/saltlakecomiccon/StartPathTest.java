/*
 * Drives the app's start path under Robolectric against StandInServer: SplashActivity, MainGather,
 * LoadShowData's download and push question, then the screen LoadShowData starts. Helpers launch
 * the splash and MainGather, run LoadShowData until a dialog appears, tap the newest alert, and
 * carry the SelectEventActivity round trip back into MainGather through its lifecycle. All tests
 * read one queue of started activities through nextStarted, so each start must be taken off in
 * order or a later check sees a stale intent. Tests that stop the server or add to
 * StandInServer.failing restore it in finally blocks, so later steps see it answering again.
 */
package com.velnotra.saltlakecomiccon;

import static com.velnotra.saltlakecomiccon.ScreenSteps.await;
import static com.velnotra.saltlakecomiccon.ScreenSteps.nextStarted;
import static com.velnotra.saltlakecomiccon.ScreenSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.velnotra.saltlakecomiccon.activities.LoadShowData;
import com.velnotra.saltlakecomiccon.activities.LoginActivity;
import com.velnotra.saltlakecomiccon.activities.SelectEventActivity;
import com.velnotra.saltlakecomiccon.activities.SplashActivity;
import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start of the app, as the user meets it: splash, event choice, download, push question, first screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPathTest {

    /**
     * Every test expects the server up from the start; tests that stop it start it again before
     * they end.
     */
    @Before
    public void startServer() throws Exception {
        server.StandInServer.start();
    }

    /** Splash, then MainGather; gives back the MainGather controller. */
    private static ActivityController<MainGather> launch() {
        // Three seconds of main-looper time run after setup, so a start the splash posts on a
        // timer has fired before the queue is read.
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // nextStarted removes the intent from the application's queue, so the next call sees only
        // what MainGather itself starts.
        Intent gather = nextStarted();
        assertEquals(MainGather.class.getName(), gather.getComponent().getClassName());
        // The controller is returned rather than the activity so tests can pause, stop, restart
        // and resume MainGather around the event picker.
        return Robolectric.buildActivity(MainGather.class, gather).setup();
    }

    /** Runs LoadShowData on the one intent started, until it shows a dialog (and a while longer). */
    private static LoadShowData load(Intent intent) throws InterruptedException {
        assertEquals(LoadShowData.class.getName(), intent.getComponent().getClassName());
        // A second queued start would mean LoadShowData was started twice, once per download.
        assertNull("started once", nextStarted());
        // ShadowDialog's list keeps every dialog shown in the test, so the count before building
        // is the baseline; only a dialog shown by this LoadShowData makes it grow.
        int shown = ShadowDialog.getShownDialogs().size();
        LoadShowData loader = Robolectric.buildActivity(LoadShowData.class, intent).setup().get();
        // await polls up to 300 times, each with 50 ms of real sleep and 100 ms of looper time, so
        // it fails after about 15 seconds without a dialog.
        await(() -> ShadowDialog.getShownDialogs().size() > shown);
        // Another half second of real time and an idle let work that finishes after the dialog,
        // such as files written or further posts, land before the caller checks.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        return loader;
    }

    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    private static void click(int button) {
        // Acts on the newest alert only, so nothing else may show a dialog between the wait and
        // the click.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent openList(ActivityController<MainGather> gather) {
        gather.get().findViewById(R.id.select_event_button).performClick();
        Intent request = nextStarted();
        assertEquals(SelectEventActivity.class.getName(), request.getComponent().getClassName());
        // MainGather is paused and stopped as it would be while the picker covers it.
        gather.pause().stop();
        return request;
    }

    private static void returnTo(ActivityController<MainGather> gather, Intent request, Activity done) {
        assertTrue(done.isFinishing());
        // The result is delivered with the same request intent so MainGather matches it to its
        // request; it must arrive before restart and resume, the order of a real return.
        shadowOf(gather.get()).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        gather.restart().resume();
    }

    @Test
    public void firstStartDownloadsAndAsksOnceSecondStartAsksNothing() throws Exception {
        launch();
        LoadShowData loader = load(nextStarted());
        assertTrue(text(loader, R.id.load_status).startsWith("Downloading"));
        // Exactly one dialog, so no error dialog came before the push question.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("Push Notifications", title(ShadowAlertDialog.getLatestAlertDialog()));
        assertTrue(new File(loader.getFilesDir(), "LOGO_77.png").exists() && new File(loader.getFilesDir(), "MAP_77.png").exists());

        click(DialogInterface.BUTTON_POSITIVE);
        // Accepting push subscribes to the topic of event 77 and hands on to LoginActivity.
        assertTrue(FirebaseMessaging.getTopics().contains("app_77"));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(loader.isFinishing());

        // Clears the singletons but keeps the files written, so the second launch finds data saved
        // under an hour ago: LoginActivity at once, no LoadShowData and no new dialog.
        new ResetSingletons().onSetupApplicationState(); // a new process, within the hour
        launch();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextStarted());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void pickedEventLoadsAndOpensItsDashboardCancelPicksNothing() throws Exception {
        // With custom_app off, MainGather offers the event list instead of going straight to one
        // event.
        MainApplication.getInstance().custom_app = false;
        ActivityController<MainGather> gather = launch();
        // The picker opened before both events arrive would have nothing to show.
        await(() -> gather.get().eventList.size() == 2);
        Intent request = openList(gather);
        SelectEventActivity select = Robolectric.buildActivity(SelectEventActivity.class, request).setup().get();
        select.findViewById(R.id.cancel_button).performClick();
        returnTo(gather, request, select);
        assertNull(nextStarted());
        // Cancelling starts nothing and leaves the button with its prompt.
        assertEquals("SELECT AN EVENT", text(gather.get(), R.id.select_event_button));

        request = openList(gather);
        select = Robolectric.buildActivity(SelectEventActivity.class, request).setup().get();
        ListView list = (ListView) select.findViewById(R.id.listView);
        assertEquals("Salt Lake Comic Con FanX: 78", list.getAdapter().getItem(1).toString());
        shadowOf(list).performItemClick(1);
        returnTo(gather, request, select);
        load(nextStarted());
        // Declining push still goes on, here to SpringBoardActivity for the picked event.
        click(DialogInterface.BUTTON_NEGATIVE);
        Intent dashboard = nextStarted();
        assertEquals(SpringBoardActivity.class.getName(), dashboard.getComponent().getClassName());

        SpringBoardActivity board = Robolectric.buildActivity(SpringBoardActivity.class, dashboard).setup().get();
        // The logo arrives asynchronously, so the header is checked only after its drawable is
        // set.
        await(() -> ((ImageView) board.findViewById(R.id.header_logo)).getDrawable() != null);
        assertEquals("Salt Lake Comic Con FanX", text(board, R.id.header_title));
        assertEquals("April 15-16, 2027", text(board, R.id.header_dates));
        assertTrue(((GridView) board.findViewById(R.id.dashboard_grid)).getAdapter().getCount() > 0);
    }

    /** The picker's event list fails, the button tapped while it loads or after: no endless wait, the user is told. */
    private static void tapWhileTheListFails() throws Exception {
        // The helper runs twice in one test, so the toast log is cleared to make the latest toast
        // come from this run.
        ShadowToast.reset();
        ActivityController<MainGather> gather = launch();
        gather.get().findViewById(R.id.select_event_button).performClick();
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("The event list failed to load."));
        // The flag false shows the pending tap was dropped, so the picker will not open later by
        // itself.
        assertFalse(gather.get().attempted_view_before_load);
        assertNull(nextStarted());
    }

    @Test
    public void aFailedEventListEndsTheWaitAndSaysSo() throws Exception {
        MainApplication.getInstance().custom_app = false;
        // First run: the list request gets an error status from the server.
        server.StandInServer.failing.add("/consumer_app/get_show_list");
        try {
            tapWhileTheListFails(); // an error status
        } finally {
            server.StandInServer.failing.clear();
        }
        // Second run: the server is down, so the request cannot connect at all.
        server.StandInServer.stop();
        try {
            tapWhileTheListFails(); // no network
        } finally {
            server.StandInServer.start();
        }
    }

    @Test
    public void failedDownloadTriesAgainOrCancels() throws Exception {
        // With the server down before launch, LoadShowData's download fails and shows Download
        // Error.
        server.StandInServer.stop();
        launch();
        load(nextStarted());
        assertEquals("Download Error", title(ShadowAlertDialog.getLatestAlertDialog()));
        // The server is up again before Retry, so the second attempt succeeds and reaches the push
        // question.
        server.StandInServer.start();
        click(DialogInterface.BUTTON_POSITIVE);
        await(() -> title(ShadowAlertDialog.getLatestAlertDialog()).equals("Push Notifications"));

        server.StandInServer.stop();
        // LoadShowData is built straight from its intent for event 77, without MainGather, with
        // the server down again.
        LoadShowData loader = load(LoadShowData.intent(RuntimeEnvironment.getApplication(), "77"));
        server.StandInServer.start();
        // Cancel on the error dialog ends the loader instead of retrying.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(loader.isFinishing());
    }

    @Test
    public void dataAnsweredWithAnErrorTriesAgain() throws Exception {
        // The server answers data requests with an error status rather than refusing the
        // connection.
        server.StandInServer.failing.add("/data_cache/");
        try {
            launch();
            load(nextStarted());
            assertEquals("Download Error", title(ShadowAlertDialog.getLatestAlertDialog()));
        } finally {
            // Cleared before the Retry tap so the second attempt gets real data.
            server.StandInServer.failing.clear();
        }
        click(DialogInterface.BUTTON_POSITIVE);
        await(() -> title(ShadowAlertDialog.getLatestAlertDialog()).equals("Push Notifications"));
    }
}
