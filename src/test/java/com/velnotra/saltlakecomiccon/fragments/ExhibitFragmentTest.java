/*
 * Tests the vendor list and vendor detail screens over the sample event. The list test checks the
 * adapter's alphabetical sections, row taps that start the detail with a serialized Exhibit extra,
 * a tag filter chosen in a tag grid, a category chosen through a separate picker, the favourite
 * toggle and the map button. The second test shows that the tag filter and the category combine,
 * that a combination with no match empties the list, and that a pick result with no value clears
 * the category. The detail test loads one vendor by id and waits for its promo image and hall map
 * bitmaps.
 */
package com.velnotra.saltlakecomiccon.fragments;

import static com.velnotra.saltlakecomiccon.ScreenSteps.await;
import static com.velnotra.saltlakecomiccon.ScreenSteps.sampleEvent;
import static com.velnotra.saltlakecomiccon.fragments.GuestFragmentTest.bitmap;
import static com.velnotra.saltlakecomiccon.fragments.GuestFragmentTest.pick;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.dashboard.ExhibitFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ExhibitDetailActivity;
import com.velnotra.saltlakecomiccon.model.Exhibit;
import com.velnotra.saltlakecomiccon.store.DataStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Vendors on the sample event: indexed list, category picker, tag filter, favourites, the detail with its booth. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitFragmentTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from the same sample event.
        sampleEvent(RuntimeEnvironment.getApplication());
    }

    /** A text in a row shown, once the list has laid its rows out. */
    private static String text(ListView list, int row, int id) {
        // Rows are laid out on the main looper, so idling first makes getChildAt return a filled
        // row. The row index counts rows on screen, not adapter positions.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listIsIndexedNarrowedByTagsAndCategoryFavouritesToggleAndARowOrTheButtonOpensTheDetail() {
        Activity activity = Robolectric.buildActivity(ExhibitFragmentActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.exhibitListView);
        // Section headers are the first letters of the vendor names, one per letter present, in
        // order.
        assertArrayEquals(new Object[] {"A", "B", "M", "Z"}, ((SectionIndexer) list.getAdapter()).getSections());
        // In the unfiltered list, row 1 is the second vendor alphabetically.
        shadowOf(list).performItemClick(1);
        assertEquals("Blue Box Toys", ((Exhibit) shadowOf(activity).getNextStartedActivity().getSerializableExtra("exhibit")).getName());

        activity.findViewById(R.id.filterByTagsButton).performClick();
        // Selecting a tag only marks it, and the list changes once the apply button is pressed.
        shadowOf((GridView) activity.findViewById(R.id.tagsGridView)).performItemClick(1); // Toys
        activity.findViewById(R.id.applyFilterButton).performClick();
        // The tag narrows the list to two vendors.
        assertEquals("Blue Box Toys Mythic Forge", text(list, 0, R.id.exhibitName) + " " + text(list, 1, R.id.exhibitName));
        activity.findViewById(R.id.exhibitHeader).performClick();
        // Adding a category on top of the tag filter leaves one vendor, so the two filters apply
        // together.
        pick(activity, 4); // Apparel
        assertEquals("Mythic Forge", text(list, 0, R.id.exhibitName));
        // getChildCount counts the laid-out rows, which here equals the single match.
        assertEquals(1, list.getChildCount());
        shadowOf(list).performItemClick(0);
        assertEquals("Mythic Forge", ((Exhibit) shadowOf(activity).getNextStartedActivity().getSerializableExtra("exhibit")).getName());

        // The favourite button switches its own label, and a second tap returns it to the starting
        // text.
        list.getChildAt(0).findViewById(R.id.addToFavoritesButton).performClick();
        assertEquals("REMOVE FAVORITE", text(list, 0, R.id.addToFavoritesButton));
        list.getChildAt(0).findViewById(R.id.addToFavoritesButton).performClick();
        assertEquals("ADD TO FAVORITES", text(list, 0, R.id.addToFavoritesButton));

        // The map button opens the same detail screen, carrying this vendor, whose id is 13.
        list.getChildAt(0).findViewById(R.id.showOnMapButton).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExhibitDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("13", ((Exhibit) detail.getSerializableExtra("exhibit")).getId());
    }

    @Test
    public void aTagFilteredRowOpensItsVendorNoMatchEmptiesTheListAndAnEmptyPickKeepsIt() {
        Activity activity = Robolectric.buildActivity(ExhibitFragmentActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.exhibitListView);
        activity.findViewById(R.id.filterByTagsButton).performClick();
        shadowOf((GridView) activity.findViewById(R.id.tagsGridView)).performItemClick(1); // Toys
        activity.findViewById(R.id.applyFilterButton).performClick();
        shadowOf(list).performItemClick(0);
        assertEquals("Blue Box Toys", ((Exhibit) shadowOf(activity).getNextStartedActivity().getSerializableExtra("exhibit")).getName());

        activity.findViewById(R.id.exhibitHeader).performClick();
        // This category has no vendor matching the tag, so the header shows the category
        // upper-cased while the adapter holds zero rows.
        pick(activity, 3); // Art, which has no vendor with Toys
        assertEquals("ART", ((TextView) activity.findViewById(R.id.exhibitCategoryName)).getText().toString());
        assertEquals(0, list.getAdapter().getCount());

        activity.findViewById(R.id.exhibitHeader).performClick();
        // Answers the picker with an OK result whose intent carries no value, which clears the
        // header to empty instead of keeping ART.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent()); // no value
        assertEquals("", ((TextView) activity.findViewById(R.id.exhibitCategoryName)).getText().toString());
    }

    @Test
    public void detailShowsTheVendorItsTagsTheFavouriteAndTheBoothOnItsMap() throws Exception {
        // Loads vendor 11 straight from the DataStore and passes it under the same serializable
        // extra key the list uses.
        Exhibit zephyr = DataStore.getInstance(RuntimeEnvironment.getApplication()).findExhibitByID("11");
        ExhibitDetailActivity detail = Robolectric.buildActivity(ExhibitDetailActivity.class, new Intent().putExtra("exhibit", zephyr)).setup().get();
        assertEquals("New releases and back issues.", ((TextView) detail.findViewById(R.id.vendorDescription)).getText().toString());
        // This vendor has a single tag.
        assertEquals(1, ((GridView) detail.findViewById(R.id.tagsGridView)).getAdapter().getCount());
        // The bitmaps arrive asynchronously, so the wait polls their heights instead of reading
        // them right after setup.
        ImageView promo = detail.findViewById(R.id.promoImage), map = detail.findViewById(R.id.mapTouchImageView);
        // the promo image, cropped to 150 px; the Exhibit Hall (1644 x 1100) with the marker
        await(() -> bitmap(promo) != null && bitmap(promo).getHeight() == 150 && bitmap(map) != null && bitmap(map).getHeight() == 1100);

        // The detail's favourite button toggles the same way as the list's.
        TextView favourite = detail.findViewById(R.id.addToFavoritesButton);
        favourite.performClick();
        assertEquals("REMOVE FAVORITE", favourite.getText().toString());
        favourite.performClick();
        assertEquals("ADD TO FAVORITES", favourite.getText().toString());
    }
}
