/*
 * Opens ShowOnMapActivity on the sample event and checks the images it shows. Without a map id it
 * shows a pager with one page per map. With an id it shows one image with a marker drawn at the
 * intent's coordinates. When the download fails it shows a fallback drawable. NATIVE graphics mode
 * makes Robolectric really decode and draw bitmaps, so sizes and pixel colours can be checked.
 * GuestFragmentTest.bitmap gives an ImageView's bitmap, or null before one is set.
 */
package com.velnotra.saltlakecomiccon.activities;

import static com.velnotra.saltlakecomiccon.ScreenSteps.await;
import static com.velnotra.saltlakecomiccon.ScreenSteps.sampleEvent;
import static com.velnotra.saltlakecomiccon.fragments.GuestFragmentTest.bitmap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.kr4.kr4lib.views.ExtendedViewPager;
import com.velnotra.saltlakecomiccon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The sample event's maps: all of them in a pager, one with a marker, the fallback when none loads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowOnMapActivityTest {

    @Before
    public void setUp() throws Exception {
        // Loads the sample event's data and style before each test.
        sampleEvent(RuntimeEnvironment.getApplication());
    }

    /** The map as the Opening Ceremony's "show on map" opens it (820, 140 on map 2). */
    private static ShowOnMapActivity open(String mapId) {
        // Every call passes the same marker point as doubles under xMark and yMark, even when no
        // map id is given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowOnMapActivity.class)
                .putExtra("map_id", mapId).putExtra("xMark", 820.0).putExtra("yMark", 140.0);
        return Robolectric.buildActivity(ShowOnMapActivity.class, intent).setup().get();
    }

    @Test
    public void withoutAMapIdEveryMapIsAZoomablePage() throws Exception {
        ExtendedViewPager pager = open(null).findViewById(R.id.view_pager);
        // The sample event has two maps, so the adapter has two pages. The wait also needs both
        // page views created and the first bitmap decoded before the width is read.
        assertEquals(2, pager.getAdapter().getCount());
        await(() -> pager.getChildCount() == 2 && bitmap((ImageView) pager.getChildAt(0)) != null);
        assertEquals(1644, bitmap((ImageView) pager.getChildAt(0)).getWidth());
    }

    @Test
    public void oneMapCarriesTheMarkerWithItsPointOnTheSpot() throws Exception {
        ImageView map = open("2").findViewById(R.id.mapTouchImageView);
        // The wait holds until map 2's bitmap has its full 1200 by 800 size, so pixels are sampled
        // only from the finished image.
        await(() -> bitmap(map) != null && bitmap(map).getWidth() == 1200 && bitmap(map).getHeight() == 800);
        // The pin is sampled 10 px above the mark, at (820, 130), and must be strongly red. The
        // point 40 px to its right must not be red, so the red comes from the marker and not from
        // the map.
        int pin = bitmap(map).getPixel(820, 130), beside = bitmap(map).getPixel(860, 130);
        assertTrue(Color.red(pin) > 200 && Color.blue(pin) < 80);
        assertTrue(Color.red(beside) < 100);
    }

    @Test
    public void aMapThatCannotLoadShowsTheFallbackImage() throws Exception {
        // With the server stopped, the map download fails and the fallback drawable with its fixed
        // colour must appear.
        server.StandInServer.stop();
        ImageView map = open("1").findViewById(R.id.mapTouchImageView);
        await(() -> map.getDrawable() instanceof GradientDrawable
                && ((GradientDrawable) map.getDrawable()).getColor().getDefaultColor() == 0xFFEF9A9A); // downloadfail
    }
}
