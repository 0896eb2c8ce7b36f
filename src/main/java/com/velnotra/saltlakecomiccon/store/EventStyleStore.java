/*
 * Caches style settings per event in one process-wide instance, keyed by event ID and saved as a
 * single JSON map in one file. Callers ask shouldWeUpdate whether to fetch, pass fetched data to
 * setEventStyleData, then call saveStyleData to write the map and restart the one-hour freshness
 * window. lastUpdate covers the whole map, so saving, resetting, or reading the file's
 * modification time in loadLocalStyleData moves it for every event at once.
 */
package com.velnotra.saltlakecomiccon.store;

import android.content.Context;
import android.text.format.DateUtils;

import com.google.gson.reflect.TypeToken;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.utils.FileUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class EventStyleStore {
    public static final long UPDATE_INTERVAL = DateUtils.HOUR_IN_MILLIS;

    private static EventStyleStore instance = null;
    public int location_id;

    private Map<String, EventStyle> eventStyles;

    private long lastUpdate = 0;
    private Context context = null;

    public static EventStyleStore getInstance(Context context) {
        if (instance == null) {
            instance = new EventStyleStore(context);
        }
        return instance;
    }

    private EventStyleStore(Context context) {
        this.context = context;
        loadDataFromDisk(context);
        location_id = 0;
    }

    public boolean shouldWeUpdate(String eventId, Context context) {
        // Stale once an hour has passed since lastUpdate. While lastUpdate is still 0, as after
        // construction or a reset, this is always true.
        boolean stale = lastUpdate + UPDATE_INTERVAL < System.currentTimeMillis();

        if (eventStyles == null) {
            loadDataFromDisk(context);
        }

        boolean hasEvent = eventStyles != null && eventStyles.get(eventId) != null;
        // The net result is true when the data is stale or this event has no style, and false only
        // when the data is fresh and the event is present, for example saved 30 minutes ago with
        // the event in the map.
        if (hasEvent && stale) {
            return true;
        } else if (!hasEvent || stale) {
            return true;
        }
        return false;
    }

    public void saveStyleData(Context context) {
        lastUpdate = System.currentTimeMillis();
        FileUtil.writeJsonObjectToDisk(getMyDataFilename(), context, eventStyles);
    }

    public void resetStyleData(Context context) {
        // The styles in memory stay for the screens still open, but count as stale from now on.
        lastUpdate = 0;
        FileUtil.deleteFile(getMyDataFilename(), context);
    }

    public EventStyle loadLocalStyleData(Context context, String eventId) {
        File f = context.getFileStreamPath(getMyDataFilename());
        if (f.exists()) {
            lastUpdate = f.lastModified();
        }
        Type type = new TypeToken<Map<String, EventStyle>>() {
        }.getType();
        // Replaces the whole map with the file's contents, dropping styles set in memory but not
        // yet saved. Taking lastUpdate from the file's modification time keeps freshness across a
        // restart.
        this.eventStyles =
                (Map<String, EventStyle>) FileUtil.readJsonObjectFromDisk(getMyDataFilename(), context, type);

        if (this.eventStyles != null && this.eventStyles.get(eventId) != null) {
            return this.eventStyles.get(eventId);
        }
        return null;
    }

    private void loadDataFromDisk(Context context) {
        eventStyles = new HashMap<String, EventStyle>();
        Type type = new TypeToken<Map<String, EventStyle>>() {
        }.getType();
        this.eventStyles =
                (Map<String, EventStyle>) FileUtil.readJsonObjectFromDisk(getMyDataFilename(), context, type);
    }

    public void setEventStyleData(String event_id, Map<String, Object> styleData) {
        if (eventStyles == null) {
            eventStyles = new HashMap<String, EventStyle>();
        }
        EventStyle es = new EventStyle(styleData);
        // Overwrites any earlier style for the same ID, and nothing reaches disk until
        // saveStyleData.
        eventStyles.put(event_id, es);
    }

    public EventStyle getEventStyleById(String event_id) {
        // Only memory is consulted, so an unknown ID, or a map that was null, yields null.
        if (eventStyles == null) {
            eventStyles = new HashMap<String, EventStyle>();
        } else {
            if (eventStyles.containsKey(event_id)) {
                return eventStyles.get(event_id);
            }
        }
        return eventStyles.get(event_id);
    }

    public String getMyDataFilename() {
        return "event_styles.txt";
    }
}
