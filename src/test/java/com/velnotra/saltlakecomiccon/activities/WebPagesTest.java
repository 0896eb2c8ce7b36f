/*
 * Checks the screens that show web content. Three dashboard grid buttons each start a web view
 * activity, and the beacon page loads either a URL or an HTML snippet passed in its intent. The
 * dashboard test builds each started activity from its recorded intent and reads the last URL its
 * web view loaded. The beacon tests drive the page through its close button and through a
 * stop-and-restart cycle.
 */
package com.velnotra.saltlakecomiccon.activities;

import static com.velnotra.saltlakecomiccon.ScreenSteps.nextStarted;
import static com.velnotra.saltlakecomiccon.ScreenSteps.storedData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;

import com.velnotra.saltlakecomiccon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Web pages: the dashboard's Facebook, custom and purchase buttons, and the beacon page. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void loadEvent() throws Exception {
        // Stored event data is loaded before each test so the dashboard for event 77 has its
        // buttons.
        storedData(context, false);
    }

    /**
     * Builds whichever activity the intent names, by class name, so one helper serves both the
     * custom and the purchase web screens. The web view id must match that screen's layout, or
     * findViewById returns null.
     */
    private static String pageOf(Intent intent, int webViewId) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        WebView web = Robolectric.buildActivity(type, intent).setup().get().findViewById(webViewId);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void dashboardButtonsShowPages() throws Exception {
        SpringBoardActivity board = Robolectric.buildActivity(SpringBoardActivity.class, SpringBoardActivity.intent(context, "77")).setup().get();
        // Lets the dashboard's posted setup run before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Drains the activities the dashboard started while opening, so each nextStarted in the
        // loop returns the one its own click started.
        while (nextStarted() != null) { }
        GridView grid = board.findViewById(R.id.dashboard_grid);
        // Grid positions pair with pages by index: the first two open the custom web screen and
        // the third opens the purchase screen, matching the i < 2 choice below.
        int[] buttons = {7, 10, 9};
        String[] pages = {"https://www.facebook.com/saltlakecomiccon", "https://register.ticketing.example/e/salt_lake_comic_con_volunteers",
                "https://purchase.growtix.com/e/salt_lake_comic_con"};
        for (int i = 0; i < buttons.length; i++) {
            grid.performItemClick(null, buttons[i], buttons[i]);
            assertEquals(pages[i], pageOf(nextStarted(), i < 2 ? R.id.customWebView : R.id.purchaseWebView));
        }
    }

    @Test
    public void beaconShowsUrlOrHtmlAndCloses() {
        Intent url = new Intent(context, BeaconWebViewActivity.class).putExtra(BeaconWebViewActivity.WEB_URL, "https://www.example.com/booth");
        BeaconWebViewActivity page = Robolectric.buildActivity(BeaconWebViewActivity.class, url).setup().get();
        assertEquals("https://www.example.com/booth", shadowOf((WebView) page.findViewById(R.id.beaconWebView)).getLastLoadedUrl());
        page.findViewById(R.id.beaconCloseButton).performClick();
        // The close button finishes the page.
        assertTrue(page.isFinishing());

        Intent html = new Intent(context, BeaconWebViewActivity.class).putExtra(BeaconWebViewActivity.WEB_HTML, "<p>Visit booth 12</p>");
        page = Robolectric.buildActivity(BeaconWebViewActivity.class, html).setup().get();
        // HTML is loaded with loadDataWithBaseURL rather than loadUrl, so its content is read from
        // that record instead of the last URL.
        assertEquals("<p>Visit booth 12</p>", shadowOf((WebView) page.findViewById(R.id.beaconWebView)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void beaconPageShowsAgainWhenTheUserComesBack() {
        Intent url = new Intent(context, BeaconWebViewActivity.class).putExtra(BeaconWebViewActivity.WEB_URL, "https://www.example.com/booth");
        ActivityController<BeaconWebViewActivity> page = Robolectric.buildActivity(BeaconWebViewActivity.class, url).setup();
        // After a full pause-to-resume round trip, the web view's last loaded URL must still be
        // the booth page.
        page.pause().stop().restart().start().resume();
        assertEquals("https://www.example.com/booth", shadowOf((WebView) page.get().findViewById(R.id.beaconWebView)).getLastLoadedUrl());
    }
}
