/*
 * Turns a page feed response into story items for the shared story-list logic in StoryItemStore,
 * with its own cache file and request ID. The feed URL and the author shown on every story come
 * from EventConfiguration when the single instance is built. Network code passes the decoded
 * response to readStoriesFromNetworkResponse. It keeps only posts with text, maps each one to a
 * StoryItem and replaces the stored list, which also stamps the update time.
 */
package com.velnotra.saltlakecomiccon.store;

import android.content.Context;
import android.util.Log;

import com.velnotra.saltlakecomiccon.model.StoryItem;
import com.velnotra.saltlakecomiccon.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FacebookStore extends StoryItemStore {

    private static final String REQUEST_ID_FACEBOOK_FEED = "REQUEST_ID_FACEBOOK_FEED";
    private static final String CACHE_FILE = "facebook_cache.txt";

    private static FacebookStore instance;

    private String requestURL;
    private String storyAuthor;

    public static FacebookStore getInstance(Context context) {
        if (instance == null) {
            instance = new FacebookStore(context);
        }
        return instance;
    }

    /**
     * No cache is read here, so the item list stays null and needUpdate reports true until a
     * response is read or loadStoryItemsFromDisk is called.
     */
    private FacebookStore(Context context) {
        requestURL = EventConfiguration.getInstance(context).getFacebookFeedURL();
        storyAuthor = EventConfiguration.getInstance(context).getFacebookFeedAuthor();
    }

    @Override
    public String getRequestURL() {
        return requestURL;
    }

    /**
     * Appends the posts path and field list to the given base, replacing the URL taken from
     * EventConfiguration.
     */
    public void setRequestURL(String baseURL) {
        requestURL = baseURL + "posts?access_token=YOUR_APP_ID|YOUR_APP_SECRET&fields=object_id,message,link,created_time,name,picture,full_picture";
    }

    @Override
    public void readStoriesFromNetworkResponse(Object networkResponse) {
        Map<String, Object> m = (Map<String, Object>) networkResponse;
        List<StoryItem> storyItems = new ArrayList<>();
        List<Map<String, Object>> data = (List<Map<String, Object>>) m.get("data");
        for(Map<String, Object> feedStoryItem: data) {
            // Skip posts with blank content.
            String message = (String)feedStoryItem.get("message");
            if(message == null || message.trim().equals("")) {
                continue;
            }
            StoryItem storyItem = storyItemFromFacebookData(feedStoryItem);
            storyItems.add(storyItem);
        }
        setStoryItems(storyItems);
    }

    private StoryItem storyItemFromFacebookData(Map<String, Object> feedStoryItem) {
        StoryItem storyItem = new StoryItem();
        storyItem.setId((String) feedStoryItem.get("object_id"));
        // Every story gets the configured author rather than a name from the post.
        storyItem.setName(storyAuthor);
        storyItem.setText((String) feedStoryItem.get("message"));
        storyItem.setStoryURL((String) feedStoryItem.get("link"));
        String full_image = (String) feedStoryItem.get("full_picture");
        Log.i("IMAGE URL", feedStoryItem.toString());
        storyItem.setLargeImageURL(full_image);
        storyItem.setTime((String) feedStoryItem.get("created_time"));
        try {
            // The pattern expects an offset without a colon, such as +0000. If parsing fails, the
            // raw created_time string stays as the display time.
            long timeVal = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(storyItem.getTime()).getTime();
            storyItem.setTime(Utils.translatePastTimeIntoHumanReadableFormat(timeVal));
        } catch (Exception exc) {
            //Failed to read date which we do not care
        }
        return storyItem;
    }

    @Override
    public String cacheFile() {
        return CACHE_FILE;
    }

    @Override
    public String getRequestID() {
        return REQUEST_ID_FACEBOOK_FEED;
    }
}
