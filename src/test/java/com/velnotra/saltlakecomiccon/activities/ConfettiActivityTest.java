/*
 * Checks ConfettiActivity: the message from its intent in the text view, the confetti page in its
 * WebView shown whole, and the close button finishing the screen.
 */
package com.velnotra.saltlakecomiccon.activities;

import static com.velnotra.saltlakecomiccon.ScreenSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import com.velnotra.saltlakecomiccon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The goal screen: its message over the confetti page, and the close button. */
@RunWith(RobolectricTestRunner.class)
public class ConfettiActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The page a WebView shows: data given to loadData is a data: URL, which ends at its first '#'. */
    private static String pageShown(WebView web) {
        ShadowWebView shadow = shadowOf(web);
        // Data given with a base URL is kept as given, so it is returned whole.
        if (shadow.getLastLoadDataWithBaseURL() != null) return shadow.getLastLoadDataWithBaseURL().data;
        String data = shadow.getLastLoadData().data;
        // Cuts at the first '#', as a data: URL would, e.g. "a#b" gives "a"; a page with colours
        // like "#e83415" passes the checks only when it is not cut there.
        return data.contains("#") ? data.substring(0, data.indexOf('#')) : data;
    }

    @Test
    public void theMessageShowsOverTheWholeConfettiPage() {
        ConfettiActivity screen = Robolectric.buildActivity(ConfettiActivity.class,
                ConfettiActivity.intent(context, "Goal Complete!\nPlan Your Con\nYou earned 50 points!")).setup().get();
        assertEquals("Goal Complete!\nPlan Your Con\nYou earned 50 points!", text(screen, R.id.trophy_message));
        String page = pageShown((WebView) screen.findViewById(R.id.webview));
        assertTrue(page.contains(".paper1{ background: #e83415; }"));
        // The page must still end with its closing tags, proving the script after the first '#'
        // was kept.
        assertTrue(page.contains("setInterval(function(){ ") && page.endsWith("</script> </body></html>"));
        screen.findViewById(R.id.trophy_close).performClick();
        assertTrue(screen.isFinishing());
    }
}
