/*
 * Converts a news feed response, a map whose posts list holds one map per article, into story
 * items for StoryItemStore. Unlike the Facebook store, the single instance first loads its cached
 * items and their timestamp from disk, so a recent cache can satisfy needUpdate without a request.
 * Each post is cleaned of markup and common HTML entities, given its full-size thumbnail if
 * present, and has its date rewritten as a relative past-time string.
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

public class NewsItemStore extends StoryItemStore {

    private static final String REQUEST_ID_NEWS_FEED = "REQUEST_ID_NEWS_FEED";
    private static final String CACHE_FILE = "news_cache.txt";

    private static NewsItemStore instance;

    private String requestURL;

    public static NewsItemStore getInstance(Context context) {
        if (instance == null) {
            instance = new NewsItemStore(context);
        }
        return instance;
    }

    private NewsItemStore(Context context) {
        loadStoryItemsFromDisk(context);
        requestURL = EventConfiguration.getInstance(context).getNewsFeedURL();
    }

    @Override
    public String getRequestURL() {
        return requestURL;
    }

    @Override
    public void readStoriesFromNetworkResponse(Object networkResponse) {
        Map<String, Object> m = (Map<String, Object>) networkResponse;
        List<StoryItem> storyItems = new ArrayList<>();
        List<Map<String, Object>> posts = (List<Map<String, Object>>) m.get("posts");
        for(Map<String, Object> post: posts) {
            StoryItem storyItem = storyItemFromNewsData(post);
            storyItems.add(storyItem);
        }
        setStoryItems(storyItems);
    }

    private StoryItem storyItemFromNewsData(Map<String, Object> post) {
        StoryItem storyItem = new StoryItem();
        // The ID arrives as a Double, so a post ID of 123 is stored as the string 123.0.
        storyItem.setId(((Double) post.get("id")).toString());
        // Only the apostrophe, en dash and non-breaking space entities are decoded here; other
        // entities stay as written.
        storyItem.setName(((String) post.get("title")).replaceAll("&#8217;", "'").replaceAll("&#8211;", "-").replaceAll("&nbsp;", " "));
        // Tags are stripped before &lt; and &gt; are decoded, so escaped angle brackets in the
        // text survive as literal characters instead of being removed as tags.
        storyItem.setText(((String) post.get("excerpt")).replaceAll("\\<.*?>","").replaceAll("&lt;","<").replaceAll("&gt;", ">").replaceAll("&#8217;", "'").replaceAll("&#8211;", "-").replaceAll("&nbsp;", " "));
        storyItem.setStoryURL((String) post.get("url"));
        try {
            // A post without thumbnail_images or a full size throws inside this block, and the
            // story is kept without a large image URL.
            Map<String, Object> image = (Map<String, Object>) post.get("thumbnail_images");
            Map<String, Object> full = (Map<String, Object>) image.get("full");
            storyItem.setLargeImageURL((String) full.get("url"));
        } catch (Exception exc) {
        }
        storyItem.setTime((String) post.get("date"));
        try {
            // Parsed in the device's default time zone. On failure the raw date string remains the
            // display time.
            long timeVal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(storyItem.getTime()).getTime();
            storyItem.setTime(Utils.translatePastTimeIntoHumanReadableFormat(timeVal));
        } catch (Exception exc) {
            Log.i("NewsItemStore", "Unable to parse news story date");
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
        return REQUEST_ID_NEWS_FEED;
    }
}
