/*
 * Base for feed-backed story lists. It holds the current items and when they were last refreshed,
 * decides when a refetch is due, and caches items on disk. Subclasses supply the request URL and
 * ID, the cache file name, and the parsing of a network response, which ends in setStoryItems so
 * the timestamp moves with the data. The cache file stores the items as JSON followed by
 * JSON_TIMESTAMP_SPLITTER and the save time in milliseconds.
 */
package com.velnotra.saltlakecomiccon.store;

import android.content.Context;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnotra.saltlakecomiccon.model.StoryItem;
import com.velnotra.saltlakecomiccon.utils.FileUtil;

import java.util.List;

public abstract class StoryItemStore {
    public static final String JSON_TIMESTAMP_SPLITTER = "XXXXxxxxTRAINREX_IS_EMULSxxxxXXXX";

    private static final long UPDATE_INTERVAL = DateUtils.HOUR_IN_MILLIS;

    private List<StoryItem> storyItems;
    private long lastUpdateTime;

    public StoryItemStore() {
        lastUpdateTime = 0;
        storyItems = null;
    }

    /**
     * Maps a source code to its singleton store; any other code, including null, gives null.
     */
    public static StoryItemStore getInstance(String source, Context context) {
        if("FB".equals(source)) {
            return FacebookStore.getInstance(context);
        } else if("NEWS".equals(source)) {
            return NewsItemStore.getInstance(context);
        } else {
            return null;
        }
    }

    public List<StoryItem> getStoryItems() {
        return storyItems;
    }

    public void setStoryItems(List<StoryItem> storyItems) {
        this.storyItems = storyItems;
        setLastUpdateTime(System.currentTimeMillis());
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public boolean needUpdate() {
        // A refetch is due when nothing is loaded or more than an hour has passed. With
        // lastUpdateTime at 0 the sum is one hour past the epoch, so a refetch is always due.
        return storyItems == null || lastUpdateTime + UPDATE_INTERVAL < System.currentTimeMillis();
    }

    public void saveStoryItemsToDisk(Context context) {
        // An empty or missing list deletes the cache, so the next load leaves items null and
        // forces a fetch.
        if(storyItems != null && storyItems.size() > 0) {
            Gson gson = new Gson();
            String originalJSON = gson.toJson(storyItems, new TypeToken<List<StoryItem>>(){}.getType());
            String timestamp = Long.toString(System.currentTimeMillis());
            FileUtil.writeStringToDisk(cacheFile(), context, originalJSON + JSON_TIMESTAMP_SPLITTER + timestamp);
        } else {
            FileUtil.deleteFile(cacheFile(), context);
        }
    }

    public void loadStoryItemsFromDisk(Context context) {
        String storyItemJSONWithTimestamp = FileUtil.readStringFileFromDisk(cacheFile(), context);
        if(storyItemJSONWithTimestamp != null) {
            String[] split = storyItemJSONWithTimestamp.split(JSON_TIMESTAMP_SPLITTER);
            String storyItemsJSON = split[0];
            lastUpdateTime = Long.parseLong(split[1]);
            Gson gson = new Gson();
            storyItems = gson.fromJson(storyItemsJSON, new TypeToken<List<StoryItem>>(){}.getType());
        }
    }

    public abstract String getRequestURL();
    public abstract String getRequestID();
    public abstract String cacheFile();
    public abstract void readStoriesFromNetworkResponse(Object networkResponse);

}
