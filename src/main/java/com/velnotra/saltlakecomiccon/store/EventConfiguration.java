/*
 * Process-wide singleton that holds the app's event configuration: the event list, the selected
 * event ID, a push-enabled flag and an event-menu switch. On first access it reads the
 * comma-separated event_list and selectedEvent string resources. It builds each EventInformation
 * from resources whose names end in "_" plus the event ID, then reads the push flag from
 * SharedPreferences. Most getters delegate to the selected event, and colours, icons and maps are
 * resolved by appending the selected event's ID to a resource name. Only the push flag is
 * persisted; the selection and event list are kept in memory.
 */
package com.velnotra.saltlakecomiccon.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.EventInformation;

import java.util.ArrayList;
import java.util.List;

public class EventConfiguration {
    public static final String PREF_FILE_NAME = "CON_PREFERENCES";
    public static final String PREF_PUSH_ENABLED = "PREF_PUSH_ENABLED";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static EventConfiguration instance;
    private String selectedEventID;
    private List<EventInformation> eventList;
    /**
     * The Context from the first getInstance call is kept and used for every resource lookup until
     * setContext swaps it.
     */
    private Context context;
    /**
     * Mirrors the PREF_PUSH_ENABLED preference; setPushEnabled updates both together.
     */
    private boolean pushEnabled;
    private boolean enableEventMenu;

    /**
     * No locking is used. The first caller's Context builds the instance, and the Context
     * arguments of later callers are ignored.
     */
    public static EventConfiguration getInstance(Context context) {
        if (instance == null) {
            instance = new EventConfiguration(context);
        }
        return instance;
    }

    private EventConfiguration(Context context) {
        this.context = context;
        // getConfigBoolean returns the default only for a resource ID of 0 or less. A generated
        // R.bool ID is positive, so the resource value is read.
        enableEventMenu = getConfigBoolean(R.bool.enableEventMenu, true);
        loadEventInfo();
        readStoredPreferences(context);
    }

    private void loadEventInfo() {
        //load it from the resource config
        String eventIDList = getConfigString(R.string.event_list);
        selectedEventID = getConfigString(R.string.selectedEvent);
        // A plain comma split with no trimming. "41,42,97" gives three IDs, but "41, 42" gives "
        // 42", and the space then becomes part of every resource name. getConfigString returns
        // null for a blank event_list, so the resource must hold at least one ID.
        String[] eventArray = eventIDList.split(",");
        this.eventList = new ArrayList<EventInformation>(eventArray.length);
        for (String id :  eventArray) {
            // Events keep the order they have in event_list.
            EventInformation event = loadEvent(id);
            eventList.add(event);
        }
    }

    /**
     * Builds one event from resources named field_eventID. A missing or blank string resource
     * leaves that field null, and a missing bool resource leaves it true. The small and thumb
     * image URLs are the same fixed values for every event.
     */
    private EventInformation loadEvent(String eventID) {
        String eventName = getEventConfigString(eventID, "eventName");
        String eventDateString = getEventConfigString(eventID, "eventDateString");
        EventInformation event = new EventInformation(eventName, eventDateString, eventID);
        event.setFacebookFeedAuthor(getEventConfigString(eventID, "eventFacebookFeedAuthor"));
        event.setFacebookFeedURL(getEventConfigString(eventID, "eventFacebookFeedURL"));
        event.setDataURL(getEventConfigString(eventID, "eventDataURL"));
        event.setPurchaseTicketsURL(getEventConfigString(eventID, "eventPurchaseTicketsURL"));
        event.setImageRootURL(getEventConfigString(eventID, "eventImageRootURL"));
        event.setNewsFeedURL(getEventConfigString(eventID, "eventNewsFeedURL"));
        event.setFlickrURL(getEventConfigString(eventID, "eventFlickrURL"));
        event.setTwitterURL(getEventConfigString(eventID, "eventTwitterURL"));
        event.setYoutubeURL(getEventConfigString(eventID, "eventYoutubeURL"));
        event.setInstagramURL(getEventConfigString(eventID, "eventInstagramURL"));
        event.setAllowTicketLoading(getEventConfigBoolean(eventID, "eventAllowTicketLoading", true));
        event.setHasMap(getEventConfigBoolean(eventID, "eventHasMap", true));
        event.setSmallURL("http://cdn.ticketing.example/attachments/media/small");
        event.setThumbURL("http://cdn.ticketing.example/attachments/media/thumb");


        return event;
    }

    private String getEventConfigString(String eventID, String keyUntagged) {
        // Example: keyUntagged "eventName" with eventID "77" gives the string resource name
        // "eventName_77".
        String key = keyUntagged + "_" + eventID;
        // getIdentifier returns 0 when no resource has that name, and getConfigString treats that
        // as missing.
        int resourceID = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return getConfigString(resourceID);
    }

    private String getConfigString(int resourceID) {
        String configString = null;

        // Only a positive ID is looked up, so an unresolved name yields null instead of a
        // Resources exception.
        if (resourceID > 0) {
            configString =  context.getResources().getString(resourceID);
        }

        // Blank and whitespace-only values are folded into null, so callers see the same value for
        // a missing setting and an empty one.
        if (configString != null && !configString.trim().equals("")) {
            return configString;
        } else {
            return null;
        }
    }

    private boolean getEventConfigBoolean(String eventID, String keyUntagged, boolean defaultValue) {
        String key = keyUntagged + "_" + eventID;
        int resourceID = context.getResources().getIdentifier(key, "bool", context.getPackageName());
        return getConfigBoolean(resourceID, defaultValue);
    }

    private boolean getConfigBoolean(int resourceID, boolean defaultValue) {
        // An ID of 0 from getEventConfigBoolean selects defaultValue.
        if (resourceID > 0) {
           return context.getResources().getBoolean(resourceID);
        } else {
            return defaultValue;
        }
    }

    /**
     * Adds two hard-coded events to the existing eventList and selects "77", the ID of the first
     * one added. It needs loadEventInfo to have created the list first.
     */
    private void loadSLCComicconInfo() {
       eventList.add(getFanXInformation());
       eventList.add(getSLComicconInformation());

       this.selectedEventID = "77";
    }

    /**
     * Adds three hard-coded events to the existing list and selects "41", the first of them.
     */
    private void loadSuperconInfo() {
        eventList.add(getMagicCityEventInformation());
        eventList.add(getSuperconEventInformation());
        eventList.add(getAnimateMiamiEventInformation());

        this.selectedEventID = "41";
    }

    /**
     * Hard-coded counterpart of loadEvent for ID "77", with the news feed and Flickr fields left
     * null.
     */
    private EventInformation getFanXInformation() {

        EventInformation fanx = new EventInformation("NORTHWIND EXPO 2015", "January 29-31st, 2015", "77");
        fanx.setFacebookFeedAuthor("Northwind Expo 2015");
        fanx.setFacebookFeedURL("https://graph.facebook.com/HarborCon/posts?access_token=YOUR_APP_ID|YOUR_APP_SECRET&fields=object_id,message,link,created_time,name,link");
        fanx.setDataURL("http://data.ticketing.example/schedule_new_77.html");
        fanx.setPurchaseTicketsURL("https://register.ticketing.example/e/northwind_expo_2015");
        fanx.setImageRootURL("http://register.ticketing.example/attachments/media/med");
        fanx.setNewsFeedURL(null);
        fanx.setFlickrURL(null);
        fanx.setTwitterURL("https://twitter.com/harborcon");
        fanx.setYoutubeURL("http://www.youtube.com/HarborCon");
        fanx.setInstagramURL("http://instagram.com/harborcon");
        fanx.setSmallURL("http://register.ticketing.example/attachments/media/small");
        fanx.setThumbURL("http://register.ticketing.example/attachments/media/thumb");

        return fanx;
    }

    /**
     * Hard-coded event "9000" with no data URL and no ticket URL, so anything that reads those
     * fields for it gets null.
     */
    private EventInformation getSLComicconInformation() {
        EventInformation event = new EventInformation("Harbor Con 2015", "TBD", "9000");
        event.setFacebookFeedAuthor("Harbor Con 2015");
        event.setFacebookFeedURL("https://graph.facebook.com/HarborCon/posts?access_token=YOUR_APP_ID|YOUR_APP_SECRET&fields=object_id,message,link,created_time,name,link");
        event.setDataURL(null);
        event.setPurchaseTicketsURL(null);
        event.setImageRootURL("https://register.ticketing.example/attachments/media/med");
        event.setNewsFeedURL(null);
        event.setFlickrURL(null);
        event.setTwitterURL("https://twitter.com/harborcon");
        event.setYoutubeURL("http://www.youtube.com/HarborCon");
        event.setInstagramURL("http://instagram.com/harborcon");
        event.setSmallURL("https://register.ticketing.example/attachments/media/small");
        event.setThumbURL("https://register.ticketing.example/attachments/media/thumb");

        return event;
    }

    private EventInformation getAnimateMiamiEventInformation() {
        EventInformation animateMiamie = new EventInformation("Sample Anime Fest", "November 14-16th, 2015", "42");
        animateMiamie.setFacebookFeedAuthor("Sample Anime Fest");
        animateMiamie.setFacebookFeedURL("https://graph.facebook.com/sampleanimefest/posts?access_token=YOUR_APP_ID|YOUR_APP_SECRET&fields=object_id,message,link,created_time,name,link");
        animateMiamie.setDataURL("http://data.ticketing.example/schedule_new_42.html");
        animateMiamie.setPurchaseTicketsURL("https://register.ticketing.example/e/sample_anime_fest");
        animateMiamie.setImageRootURL("https://register.ticketing.example/attachments/media/med");
        animateMiamie.setNewsFeedURL(null);
        animateMiamie.setFlickrURL("https://www.flickr.com/photos/coastalfanfair/sets/");
        animateMiamie.setTwitterURL("https://twitter.com/SAMPLEANIMEFEST");
        animateMiamie.setYoutubeURL("http://www.youtube.com/coastalfanfair");
        animateMiamie.setInstagramURL("http://instagram.com/coastalfanfair");
        animateMiamie.setSmallURL("https://register.ticketing.example/attachments/media/small");
        animateMiamie.setThumbURL("https://register.ticketing.example/attachments/media/thumb");

        return animateMiamie;
    }

    private EventInformation getSuperconEventInformation() {
        EventInformation supercon = new EventInformation("Coastal Fan Fair", "June 25th-28th, 2015", "97");
        supercon.setFacebookFeedAuthor("Sample Anime Fest");
        supercon.setFacebookFeedURL("https://graph.facebook.com/coastalfanfair/posts?access_token=YOUR_APP_ID|YOUR_APP_SECRET&fields=object_id,message,link,created_time,name,link");
        supercon.setDataURL("http://data.ticketing.example/schedule_new_97.html");
        supercon.setPurchaseTicketsURL("https://register.ticketing.example/e/coastal_fan_fair_2015");
        supercon.setImageRootURL("https://register.ticketing.example/attachments/media/med");
        supercon.setNewsFeedURL(null);
        supercon.setFlickrURL("https://www.flickr.com/photos/coastalfanfair/sets/");
        supercon.setTwitterURL("https://twitter.com/cfanfair");
        supercon.setYoutubeURL("http://www.youtube.com/coastalfanfair");
        supercon.setInstagramURL("http://instagram.com/coastalfanfair");
        supercon.setSmallURL("https://register.ticketing.example/attachments/media/small");
        supercon.setThumbURL("https://register.ticketing.example/attachments/media/thumb");

        return supercon;
    }

    private EventInformation getMagicCityEventInformation() {
        EventInformation magicCity = new EventInformation("Riverside Pop Show", "January 16th-18th, 2015", "41");
        magicCity.setFacebookFeedAuthor("Sample Anime Fest");
        magicCity.setFacebookFeedURL("https://graph.facebook.com/riversidepopshow/posts?access_token=YOUR_APP_ID|YOUR_APP_SECRET&fields=object_id,message,link,created_time,name,link");
        magicCity.setDataURL("http://data.ticketing.example/schedule_new_41.html");
        magicCity.setPurchaseTicketsURL("https://register.ticketing.example/e/riverside_pop_show");
        magicCity.setImageRootURL("https://register.ticketing.example/attachments/media/med");
        magicCity.setNewsFeedURL(null);
        magicCity.setFlickrURL("https://www.flickr.com/photos/coastalfanfair/sets/");
        magicCity.setTwitterURL("https://twitter.com/SAMPLEANIMEFEST");
        magicCity.setYoutubeURL("http://www.youtube.com/coastalfanfair");
        magicCity.setInstagramURL("http://instagram.com/coastalfanfair");
        magicCity.setSmallURL("https://register.ticketing.example/attachments/media/small");
        magicCity.setThumbURL("https://register.ticketing.example/attachments/media/thumb");

        return magicCity;
    }

    /**
     * A missing preference defaults to true. The value goes through setPushEnabled, so it is
     * written straight back and exists in the file after the first start.
     */
    private void readStoredPreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME,
                Context.MODE_PRIVATE);
        boolean pushEnabled = prefs.getBoolean(PREF_PUSH_ENABLED, true);
        setPushEnabled(context, pushEnabled);
    }

    private void writePreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_PUSH_ENABLED, pushEnabled);
        // commit() writes to disk synchronously on the calling thread.
        editor.commit();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Affects later resource lookups made through the stored Context. Methods that take their own
     * Context argument use that one instead.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public String getSelectedEventID() {
        return selectedEventID;
    }

    /**
     * Only an ID present in eventList is accepted; an unknown ID or an empty list leaves the
     * selection unchanged. With events 41, 42 and 97, passing "99" keeps the previous value.
     */
    public void setSelectedEventID(String eventID) {
        if (eventList != null && eventList.size() != 0) {
            for (EventInformation i : eventList) {
                if (i.getEventID().equals(eventID)) {
                    this.selectedEventID = eventID;
                }
            }
        }
    }

    /**
     * Returns the internal list itself, so any change a caller makes is seen by every user of the
     * singleton.
     */
    public List<EventInformation> getEventList() {
        return eventList;
    }

    /**
     * Replaces the list without changing selectedEventID, which may then name no event in it.
     */
    public void setEventList(List<EventInformation> eventList) {
        this.eventList = eventList;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    /**
     * Every call persists the flag, using the given Context to open the preferences file.
     */
    public void setPushEnabled(Context context, boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
        writePreferences(context);
    }

    public EventInformation getSelectedEvent() {
        return getEventByEventID(selectedEventID);
    }

    /**
     * A linear search that returns the first event whose ID equals eventID. It returns null when
     * eventID is null, the list is empty or nothing matches.
     */
    public EventInformation getEventByEventID(String eventID) {
        if (eventID != null && eventList != null && eventList.size() > 0) {
            for (EventInformation info : eventList) {
                if (eventID.equals(info.getEventID())) {
                    return info;
                }
            }
        }

        return null;
    }

    public int getPlaceholderIcon(Context context) {
        return getPlaceholderIcon(context, this.selectedEventID);
    }

    public int getPlaceholderIcon(Context context, String eventID) {
        // Example: event "77" looks for the drawable "event_icon_77"; getIdentifier returns 0 when
        // it does not exist.
        String iconName = "event_icon_" + eventID;
        // fall back to the launcher icon when no event icon exists
        int iconID = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        if (iconID != 0) {
            return iconID;
        } else {
            return context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName());
        }
    }

    /**
     * This getter and the ones after it dereference getSelectedEvent() directly. selectedEventID
     * must name an event in eventList, or they throw NullPointerException.
     */
    public String getSelectedEventDataURL() {
        return getSelectedEvent().getDataURL();
    }

    public String getFacebookFeedURL() {
        return getSelectedEvent().getFacebookFeedURL();
    }

    public String getFacebookFeedAuthor() {
        return getSelectedEvent().getFacebookFeedAuthor();
    }

    public String getPurchaseTicketsURL() {
        return getSelectedEvent().getPurchaseTicketsURL();
    }

    public String getImageRootURL() {
        return getSelectedEvent().getImageRootURL();
    }

    public String getSmallURL() {
        return getSelectedEvent().getSmallURL();
    }

    public String getThumbURL() {
        return getSelectedEvent().getThumbURL();
    }

    public String getNewsFeedURL() {
        return getSelectedEvent().getNewsFeedURL();
    }

    public String getFlickrLink() {
        return getSelectedEvent().getFlickrURL();
    }

    public String getYoutubeLink() {
        return getSelectedEvent().getYoutubeURL();
    }

    public String getTwitterLink() {
        return getSelectedEvent().getTwitterURL();
    }

    public String getInstagramLink() {
        return getSelectedEvent().getInstagramURL();
    }

    public String getAdURL() {
        return getSelectedEvent().getAdURL();
    }

    public int getPrimaryColor(Context context) {
        String eventID = getSelectedEvent().getEventID();
        // For event 77 this resolves "primary_color_77". An ID of 0 makes getColor throw
        // Resources.NotFoundException, so every event needs this colour, and likewise the three
        // colour resources below.
        int id = context.getResources().getIdentifier("primary_color_" + eventID, "color", context.getPackageName());
        return context.getResources().getColor(id);
    }

    public int getSecondaryColor(Context context) {
        String eventID = getSelectedEvent().getEventID();
        int id = context.getResources().getIdentifier("secondary_color_" + eventID, "color", context.getPackageName());
        return context.getResources().getColor(id);
    }

    public int getThirdColor(Context context) {
        String eventID = getSelectedEvent().getEventID();
        int id = context.getResources().getIdentifier("third_color_" + eventID, "color", context.getPackageName());
        return context.getResources().getColor(id);
    }

    public int getBackgroundColor(Context context) {
        String eventID = getSelectedEvent().getEventID();
        int id = context.getResources().getIdentifier("background_color_" + eventID, "color", context.getPackageName());
        return context.getResources().getColor(id);
    }

    /**
     * Returns 0 when the event has no "floor_map_" drawable; unlike the colour getters, no
     * exception is raised here.
     */
    public int getMapImageResourceID(Context context) {
        String eventID = getSelectedEvent().getEventID();
        return context.getResources().getIdentifier("floor_map_" + eventID, "drawable", context.getPackageName());
    }

    public int getSmallMapImageResourceID(Context context) {
        String eventID = getSelectedEvent().getEventID();
        return context.getResources().getIdentifier("floor_map_small_" + eventID, "drawable", context.getPackageName());
    }


    /**
     * Set from the enableEventMenu bool resource at construction; setEnableEventMenu changes it
     * only in memory.
     */
    public boolean isEnableEventMenu() {
        return enableEventMenu;
    }

    public void setEnableEventMenu(boolean enableEventMenu) {
        this.enableEventMenu = enableEventMenu;
    }

    /**
     * Fixed endpoints, the same whichever event is selected.
     */
    public String getOrderVerificationURL() {
        return "https://purchase.ticketing.example/mobile/get_order";
    }

    public String getQRVerificationURL() {
        return "https://purchase.ticketing.example/mobile/get_qr";
    }
}
