/*
 * Checks how FeaturedItem chooses its type from the keys of a raw map. ScheduleTag with a Schedule
 * map gives SCHEDULE, CelebrityCategory with a Guest map gives GUEST, and content with both news
 * image keys gives ANNOUNCEMENT. Maps missing any needed part get a null type.
 */
package com.velnotra.saltlakecomiccon.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeaturedItemTest {

    /**
     * Builds a map from alternating keys and values; keys must be strings and values may be null,
     * and an odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void typeFollowsTheKeysPresent() {
        FeaturedItem schedule = new FeaturedItem(map("ScheduleTag", null,
                "Schedule", map("id", "12", "featured_file_path", "/s", "featured_file_name", "a.png")));
        assertEquals(FeaturedItem.SCHEDULE, schedule.getType());
        assertEquals("12", schedule.getIdForType());
        // The image path joins the file path and file name with a slash, so "/s" and "a.png" give
        // "/s/a.png".
        assertEquals("/s/a.png", schedule.getImagePath());

        FeaturedItem guest = new FeaturedItem(map("CelebrityCategory", null, "Guest", map("id", "7")));
        assertEquals(FeaturedItem.GUEST, guest.getType());
        assertEquals("7", guest.getIdForType());

        FeaturedItem news = new FeaturedItem(map("content", "Doors open",
                "app_news_file_path", "/n", "app_news_file_name", "b.png"));
        assertEquals(FeaturedItem.ANNOUNCEMENT, news.getType());
    }

    @Test
    public void announcementWithoutImageOrContentAndBadDataHaveNoType() {
        assertNull(new FeaturedItem(map("content", "No picture")).getType());
        assertNull(new FeaturedItem(map("app_news_file_path", "/n", "app_news_file_name", "b.png")).getType());
        // A ScheduleTag key with no Schedule map gives a null type rather than throwing.
        assertNull(new FeaturedItem(map("ScheduleTag", null)).getType());
    }
}
