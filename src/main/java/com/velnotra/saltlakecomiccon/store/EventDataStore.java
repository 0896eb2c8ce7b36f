/*
 * Keeps one in-memory store per event ID. Each store holds that event's parsed catalog of
 * schedule, guests, exhibits, FAQ, categories, featured items, beacons, maps and goals, plus the
 * user's own picks of schedule items, guests and exhibits. A parsed JSON map enters through
 * readDataResponse, which fills the catalog lists, can cache the raw map in a per-event file, and
 * then rebuilds the picks from a second per-event file of comma-separated IDs. Creating a store
 * reads the cached catalog back from disk, so a store can be used without a fresh response once
 * one has been saved. Catalog lists must be filled before picks are restored, because picks are
 * resolved by ID against them.
 */
package com.velnotra.saltlakecomiccon.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.velnotra.saltlakecomiccon.model.BeaconItem;
import com.velnotra.saltlakecomiccon.model.EventMaps;
import com.velnotra.saltlakecomiccon.model.Exhibit;
import com.velnotra.saltlakecomiccon.model.FAQ;
import com.velnotra.saltlakecomiccon.model.FeaturedItem;
import com.velnotra.saltlakecomiccon.model.Goal;
import com.velnotra.saltlakecomiccon.model.Guest;
import com.velnotra.saltlakecomiccon.model.ScheduleDay;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.model.StoryItem;
import com.velnotra.saltlakecomiccon.utils.DataStoreUtils;
import com.velnotra.saltlakecomiccon.utils.FileUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class EventDataStore {

	/**
	 * needUpdate adds this to lastUpdate, giving 3,600,000 ms; a cache file last modified 61
	 * minutes ago therefore counts as stale.
	 */
	public static final long UPDATE_INTERVAL = 1 * 60 * 60 * 1000; // 1 hour update interval
	public static final long AD_SHOW_INTERVAL = 15 * 60 * 1000; // 15 minutes
	public static final String FULL_SCHEDULE_FILENAME = "full_schedule";

	/**
	 * Prefix for the per-event picks file built in getMyDataFilename.
	 */
	public static final String MY_DATA_FILENAME = "my_data";
	public static final String JSON_TIMESTAMP_SPLITTER = "XXXXxxxxTRAINREX_IS_EMULSxxxxXXXX";
	/**
	 * Keyed by event ID and created lazily on the first getInstance call; no shown code removes
	 * entries, so each event's store lives as long as the class.
	 */
	private static Map<String, EventDataStore> instanceMap;

	public Bitmap mapImage;
	/**
	 * Days sorted by start time; restored picks are looked up here, so mySchedule holds the same
	 * ScheduleItem objects as this list.
	 */
	private List<ScheduleDay> fullSchedule;
	private List<ScheduleDay> filteredSchedule;
	/**
	 * Day list derived from fullSchedule; it stays null until loadMyData runs or the first item is
	 * added.
	 */
	private List<ScheduleDay> mySchedule;
	private List<Guest> guests;
	/**
	 * Subset of guests whose isSpotlight is true; these are the same objects as in guests.
	 */
	private List<Guest> featuredGuests;
	private List<Guest> myGuests;
	private List<Exhibit> myExhibits;
	private List<Exhibit> exhibits;
	private List<FAQ> faqList;
	private List<StoryItem> news;
	private ArrayList<String> scheduleTags;
	private ArrayList<String> scheduleCategories;
	private ArrayList<String> guestCategories;
	private List<FeaturedItem> featuredItems;
	private List<BeaconItem> beacons;
	private List<EventMaps> eventMaps;
	private List<EventMaps> event_maps;
	private List<Goal> goals;

	private String infoHTML;
	private boolean scheduleFromDisk;
	/**
	 * Zero until the cache is read or written, which makes needUpdate return true.
	 */
	private long lastUpdate = 0; // Keep track of last update time 
	/**
	 * Minus one means no pending notification; getNotificationID hands the value out once and then
	 * resets it.
	 */
	private int notificationID = -1;
	public Boolean offline_notification = false;
	public String offline_notification_text="";
	public String last_notification = "";
	private String eventID;
	private long adDismissTime;

	// Singleton stuff for event data store.
	private EventDataStore(final Context context, String eventID) {
		super();
		this.notificationID = -1;
		this.eventID = eventID;

		// Reading the cache here means a store returned by getInstance already holds any saved
		// catalog and picks for its event.
		loadDataFromDisk(context);
	}

	/**
	 * Resolves the currently selected event through EventConfiguration, so the store returned
	 * changes when a different event is selected.
	 */
	public static EventDataStore getInstance(final Context context) {
		EventConfiguration eventConfig = EventConfiguration.getInstance(context);
		String selectedEventID = eventConfig.getSelectedEventID();

		return getInstance(context, selectedEventID);
	}

	/**
	 * The first call for an event ID pays for reading that event's files from disk; later calls
	 * return the same object. A null ID is also a valid HashMap key, and it leads to file names
	 * such as "full_schedule_null.txt".
	 */
	public static EventDataStore getInstance(final Context context, final String eventID) {
		if (instanceMap == null) {
			instanceMap = new HashMap<String, EventDataStore>();
		}

		EventDataStore store = instanceMap.get(eventID);
		if (store == null) {
			store = new EventDataStore(context, eventID);
			instanceMap.put(eventID, store);
		}

		return store;
	}

	/**
	 * Membership is decided by ID, and either branch saves the picks file at once.
	 */
	public void addOrRemoveItemInMySchedule(ScheduleItem item, final Context context) {
		if (isItemInMySchedule(item)) {
			removeItemFromMySchedule(item, context, true);
		} else {
			addItemToMySchedule(item, context, true);
		}
	}

	/**
	 * Notifications are scheduled before saving. Restore passes performSave false so the file
	 * being read is not rewritten once for each item.
	 */
	private void addItemToMySchedule(ScheduleItem item, final Context context, final boolean performSave) {
		if (mySchedule == null) {
			mySchedule = createScheduleDayListFromFullSchedule();
		}

		DataStoreUtils.addItemToSchedule(mySchedule, item);
		item.scheduleNotifications(context);

		if (performSave) {
			saveMyData(context);
		}
	}

	/**
	 * Notifications are cleared even when mySchedule is empty, so an item always loses its alerts.
	 * Removal is delegated to every day, not only to the item's own day.
	 */
	public void removeItemFromMySchedule(final ScheduleItem item, final Context context, final boolean performSave) {
		item.removeNotifications(context);

		if (mySchedule == null || mySchedule.size() == 0) {
			return;
		}

		for (ScheduleDay day : mySchedule) {
			day.removeItem(item);
		}

		if (performSave) {
			saveMyData(context);
		}
	}

	/**
	 * Compares IDs, not object identity, so a separate object with an equal ID counts as present.
	 */
	public boolean isItemInMySchedule(final ScheduleItem item) {
		if (mySchedule == null || mySchedule.size() == 0) {
			return false;
		}

		for (ScheduleDay day : mySchedule) {
			for (ScheduleItem scheduleItem : day.getItems()) {
				if (scheduleItem.getID().equals(item.getID())) {
					return true;
				}
			}

		}

		return false;
	}

	public void addOrRemoveItemInMyGuests(final Guest guest, final Context context) {
		if (isItemInMyGuests(guest)) {
			removeItemFromMyGuests(guest, context, true);
		} else {
			addItemToMyGuests(guest, context, true);
		}
	}

	/**
	 * No duplicate check is made here; the toggle calls this only after isItemInMyGuests returned
	 * false.
	 */
	private void addItemToMyGuests(final Guest guest, final Context context, final boolean performSave) {
		if (myGuests == null) {
			myGuests = new ArrayList<Guest>();
		}

		myGuests.add(guest);

		if (performSave) {
			saveMyData(context);
		}
	}

	/**
	 * Only the first guest with a matching ID is removed, and the file is saved only when
	 * something was actually removed.
	 */
	public void removeItemFromMyGuests(final Guest guest, final Context context, final boolean performSave) {
		if (myGuests == null || myGuests.size() == 0) {
			return;
		}

		Guest deleteGuest = null;
		for (Guest myGuest : myGuests) {
			if (myGuest.getId().equals(guest.getId())) {
				deleteGuest = myGuest;
				break;
			}
		}

		if (deleteGuest != null) {
			myGuests.remove(deleteGuest);
			if (performSave) {
				saveMyData(context);
			}
		}
	}

	public boolean isItemInMyGuests(final Guest guest) {
		if (myGuests == null || myGuests.size() == 0) {
			return false;
		}

		for (Guest myGuest : myGuests) {
			if (myGuest.getId().equals(guest.getId())) {
				return true;
			}
		}

		return false;
	}

	public void addOrRemoveItemInMyExhibits(final Exhibit exhibit, final Context context) {
		if (isItemInMyExhibits(exhibit)) {
			removeItemFromMyExhibits(exhibit, context, true);
		} else {
			addItemToMyExhibits(exhibit, context, true);
		}
	}

	private void addItemToMyExhibits(final Exhibit exhibit, final Context context, final boolean performSave) {
		if (myExhibits == null) {
			myExhibits = new ArrayList<Exhibit>();
		}

		myExhibits.add(exhibit);

		if (performSave) {
			saveMyData(context);
		}
	}

	/**
	 * Same rule as for guests: removes the first exhibit with a matching ID and saves only on a
	 * real removal.
	 */
	public void removeItemFromMyExhibits(final Exhibit exhibit, final Context context, final boolean performSave) {
		if (myExhibits == null || myExhibits.size() == 0) {
			return;
		}

		Exhibit deleteExhibit = null;
		for (Exhibit myExhibit : myExhibits) {
			if (myExhibit.getId().equals(exhibit.getId())) {
				deleteExhibit = myExhibit;
				break;
			}
		}

		if (deleteExhibit != null) {
			myExhibits.remove(deleteExhibit);
			if (performSave) {
				saveMyData(context);
			}
		}
	}

	public boolean isItemInMyExhibits(final Exhibit exhibit) {
		if (myExhibits == null || myExhibits.size() == 0) {
			return false;
		}

		for (Exhibit myExhibit : myExhibits) {
			if (myExhibit.getId().equals(exhibit.getId())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The whole picks file is rewritten on every change as three comma-separated strings, e.g.
	 * {"mySchedule":"12:10,15:30","myGuests":"4,9","myExhibits":""}.
	 */
	private void saveMyData(final Context context) {
		String mySchedIDs = getMyScheduleIDList();
		String myGuestIDs = myGuestsIDList();
		String myExhibitIDs = myExhibitsIDList();

		Map<String, String> myData = new HashMap<String, String>();
		myData.put("mySchedule", mySchedIDs);
		myData.put("myGuests", myGuestIDs);
		myData.put("myExhibits", myExhibitIDs);

		FileUtil.writeJsonObjectToDisk(getMyDataFilename(), context, myData);
	}

	@NonNull
	private String myGuestsIDList() {
		String myGuestIDs = null;
		for (Guest guest : myGuests) {
			if (myGuestIDs == null) {
				myGuestIDs = guest.getId();
			} else {
				myGuestIDs += "," + guest.getId();
			}
		}

		if (myGuestIDs == null) {
			myGuestIDs = "";
		}
		return myGuestIDs;
	}

	@NonNull
	private String myExhibitsIDList() {
		if (myExhibits == null || myExhibits.size() == 0) {
			return "";
		}

		String myExhibitIDs = null;
		for (Exhibit exhibit : myExhibits) {
			if (myExhibitIDs == null) {
				myExhibitIDs = exhibit.getId();
			} else {
				myExhibitIDs += "," + exhibit.getId();
			}
		}

		if (myExhibitIDs == null) {
			myExhibitIDs = "";
		}
		return myExhibitIDs;
	}

	@NonNull
	private String getMyScheduleIDList() {
		if (mySchedule == null || mySchedule.size() == 0) {
			return "";
		}

		String mySchedIDs = null;
		for (ScheduleDay day : mySchedule) {
			for (ScheduleItem scheduleItem : day.getItems()) {
				int minutesToNotify = scheduleItem.getMinutesToNotify();
				if (mySchedIDs == null) {
					mySchedIDs = scheduleItem.getID() + ":" + minutesToNotify;
				} else {
					mySchedIDs += "," + scheduleItem.getID() + ":" + minutesToNotify;
				}
			}
		}

		if (mySchedIDs == null) {
			mySchedIDs = "";
		}
		return mySchedIDs;
	}

	/**
	 * mySchedule is rebuilt from the full schedule first, so restoring starts from the current
	 * catalog's days. A missing file, unreadable JSON, a null map or a bad minutes value all land
	 * in the catch. In that case guests and exhibits are reset, and mySchedule keeps whatever was
	 * added before the failure.
	 */
	public void loadMyData(final Context context) {
		mySchedule = createScheduleDayListFromFullSchedule();

		Log.i("DATANEED", "My Schedule created from full schedule. Days: " + mySchedule.size());

		try {
			Type type = new TypeToken<Map<String, Object>>(){}.getType();
			Map<String, String> data = (Map<String, String>)FileUtil.readJsonObjectFromDisk(getMyDataFilename(), context, type);

			setupMyScheduleFromIDList(context, data.get("mySchedule"));
			setupMyGuestsFromIDList(context, data.get("myGuests"));
			setupMyExhibitsFromIDList(data.get("myExhibits"));
		} catch (Exception e) {
			myGuests = new ArrayList<Guest>();
			myExhibits = new ArrayList<Exhibit>();

			// A fresh record is written only when there is none; a file that failed to restore is
			// kept.
			if (!context.getFileStreamPath(getMyDataFilename()).exists()) {
				saveMyData(context);
			}
		}
	}

	/**
	 * Unknown IDs are dropped, so a pick whose exhibit left the catalog disappears on the next
	 * save. An empty string splits to a single "" and yields an empty list.
	 */
	private void setupMyExhibitsFromIDList(final String myExhibitIDs) {
		myExhibits = new ArrayList<Exhibit>();
		if (myExhibitIDs != null) {
			String ids[] = myExhibitIDs.split(",");
			for (String exhibitID : ids) {
				Exhibit exhibit = findExhibitByID(exhibitID);
				if (exhibit != null) {
					myExhibits.add(exhibit);
				}
			}
		}
	}

	private void setupMyGuestsFromIDList(final Context context, final String myGuestIDs) {
		myGuests = new ArrayList<Guest>();
		if (myGuestIDs != null) {
			String ids[] = myGuestIDs.split(",");
			for (String guestID : ids) {
				Guest guest = findGuestByID(guestID);
				if (guest != null) {
					myGuests.add(guest);
				}
			}
		}
	}

	/**
	 * "42:30" gives ID 42 with 30 minutes. "42" alone falls back to 10 minutes, and so does
	 * "42:30:5", because only a two-part split is used. A non-numeric minutes value makes parseInt
	 * throw into loadMyData's catch.
	 */
	private void setupMyScheduleFromIDList(final Context context, final String mySchedIDs) {
		if (mySchedIDs != null) {
			String ids_notifications[] = mySchedIDs.split(",");

			for (String id_notify : ids_notifications) {
				String minutes = "10";
				String[] splitID = id_notify.split(":");
				String id = splitID[0];

				if(splitID.length == 2){
					minutes = splitID[1];
				}

				ScheduleItem scheduleItem = findScheduleItemByID(id);
				if (scheduleItem != null) {
					scheduleItem.setMinutesToNotify(Integer.parseInt(minutes));

					addItemToMySchedule(scheduleItem, context, false);
				}

			}
		}
	}

	/**
	 * Stamping lastUpdate here makes needUpdate wait a full interval after a response is cached.
	 */
	public void writeJsonDataToDisk(final Context context, final Object data) {
		lastUpdate = System.currentTimeMillis();
		FileUtil.writeJsonObjectToDisk(getFullScheduleFileName(), context, data);
	}

	/**
	 * The file's modification time stands in for the last update, so a cache left over from an
	 * earlier run still counts toward freshness. When nothing can be read, the catalog lists stay
	 * as they were, null for a new store.
	 */
	public void loadDataFromDisk(final Context context) {
		File cacheFile = context.getFileStreamPath(getFullScheduleFileName());
		if (cacheFile.exists()) {
			lastUpdate = cacheFile.lastModified();

			Type jsonObjectType = new TypeToken<Map<String, Object>>(){}.getType();
			Map<String, Object> eventData = (Map<String, Object>)FileUtil.readJsonObjectFromDisk(getFullScheduleFileName(), context, jsonObjectType);

			if (eventData == null) {
				return; // nothing readable on disk
			}

			try {
				readDataResponse(context, eventData, false);
				// readDataResponse already restores the picks; this second call rebuilds them from
				// the same file. Any parsing exception is printed and swallowed, so construction
				// never fails.
				loadMyData(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public ScheduleItem findScheduleItemByID(final String id) {
		// An event without a schedule list leaves fullSchedule null, and so nothing is found.
		if (fullSchedule == null) {
			return null;
		}

		// Scans the days in order and returns the first item whose ID matches.
		for (ScheduleDay day : fullSchedule) {
			for (ScheduleItem scheduleItem : day.getItems()) {
				if (scheduleItem.getID().equals(id)) {
					return scheduleItem;
				}
			}
		}

		return null;
	}

	/**
	 * Returns the position in fullSchedule of the day holding the item, e.g. 2 for an item on the
	 * third day. An unknown ID also returns 0, the same as the first day.
	 */
	public int getDayIndexForItem(final String scheduleID) {
		int dayIndex = 0;
		if (fullSchedule != null && fullSchedule.size() > 0) {
			for (int x = 0; x < fullSchedule.size(); x++) {
				ScheduleDay day = fullSchedule.get(x);
				if (day != null && day.getItems().size() > 0) {
					for (ScheduleItem item : day.getItems()) {
						if (item.getID().equals(scheduleID)) {
							return x;
						}
					}
				}
			}
		}

		return dayIndex;
	}

	/**
	 * Expects the response as a map of top-level keys to lists of wrapper maps; a value of any
	 * other type fails its cast and throws before anything is saved.
	 */
	@SuppressWarnings("unused")
    public void readDataResponse(final Context context, final Object object, final boolean saveToDisk) {
		long maxMemory = Runtime.getRuntime().maxMemory();
		double maxMb = maxMemory / (1024 * 1024);

		int gbCompare = ((maxMb < 32) ? -1 : ((maxMb == 32) ? 0 : 1));

		Map<String, Object> responseData = (Map<String, Object>)object;
		responseData.put("Map", null);
		String Map = (String)responseData.get("Map");
		List<Map<String, Object>> GuestData = (List<Map<String, Object>>) 
				responseData.get("Guest");
		List<Map<String, Object>> ExhibitData = (List<Map<String, Object>>) 
				responseData.get("Exhibit");
		List<Map<String, Object>> ScheduleData = (List<Map<String, Object>>) 
				responseData.get("Schedule");
		List<Map<String, Object>> FAQ = (List<Map<String, Object>>)                
				responseData.get("FAQ");
		List<Map<String, Object>> Spotlight = (List<Map<String, Object>>)            
				responseData.get("Spotlight");
		List<Map<String, Object>> ScheduleTags = (List<Map<String, Object>>)        
				responseData.get("ScheduleTags");
		List<Map<String, Object>> ScheduleCategory = (List<Map<String, Object>>)    
				responseData.get("ScheduleCategory");
		List<Map<String, Object>> GuestCategory = (List<Map<String, Object>>)
				responseData.get("GuestCategory");
		// "Spotlight" feeds both news and featured items, each read in its own format.
		List<Map<String, Object>> FeaturedItems = (List<Map<String, Object>>)        
				responseData.get("Spotlight");
		List<Map<String, Object>> Beacons = (List<Map<String, Object>>)
				responseData.get("Beacons");
		List<Map<String, Object>> EventMaps = (List<Map<String, Object>>)
				responseData.get("EventMaps");
		List<Map<String, Object>> Goals = (List<Map<String, Object>>)
				responseData.get("AppReward");

		// Guests, exhibits and the schedule must be read before loadMyData runs, because restoring
		// the user's lists looks them up by ID in these lists.
		readGuestListFromList(GuestData);
		readExhibitsFromList(ExhibitData);
		readScheduleFromList(ScheduleData);
		readFaqFromList(FAQ);
		readNewsFromList(Spotlight);
		readScheduleTagsFromList(ScheduleTags);
		readScheduleCategoriesFromList(ScheduleCategory);
		readGuestCategoriesFromList(GuestCategory);
		readFeaturedItemsFromList(FeaturedItems);
		readBeaconsFromList(Beacons);
		readEventMapsFromList(EventMaps);
		readGoalMapsFromList(Goals);
		infoHTML = (String) responseData.get("Info");

		// The raw response is cached only after every list parsed, so a response that throws
		// during parsing is never written to disk.
		if (saveToDisk) {
			writeJsonDataToDisk(context, object);
		}
		
		// Picks are restored last, against the lists just read.
		loadMyData(context);
	}

	/**
	 * Each entry wraps the guest under "Guest" and its categories under "GuestCategory"; spotlight
	 * guests go into both lists.
	 */
	private void readGuestListFromList(final List<Map<String, Object>> guestMaps) {
		guests = new ArrayList<Guest>();
		featuredGuests = new ArrayList<Guest>();
		if (guestMaps == null) {
			return;
		}

		for (Map<String, Object> guestDictionary : guestMaps) {
			Map<String, Object> guest = (Map<String, Object>) guestDictionary.get("Guest");
			List<Map<String, Object>> categories = (List<Map<String, Object>>)
					guestDictionary.get("GuestCategory");
			Guest mGuest = new Guest(guest, categories);

			if (mGuest.isSpotlight()) {
				featuredGuests.add(mGuest);
			}

			guests.add(mGuest);
		}
	}

	/**
	 * Each goal sits under an "AppReward" wrapper inside its list entry.
	 */
	private void readGoalMapsFromList(final List<Map<String, Object>> goalMaps) {
		Log.i("READEVENTMAP", "READ GOAL MAP FROM LIST");

		goals = new ArrayList<Goal>();
		if (goalMaps == null) {
			return;
		}

		for (Map<String, Object> goalDictionary : goalMaps) {
			Map<String, Object> goalMap = (Map<String, Object>) goalDictionary.get("AppReward");

			Goal goal = new Goal(goalMap);

			goals.add(goal);
		}
	}

	/**
	 * Each map sits under an "EventMap" wrapper and is stored in event_maps.
	 */
	private void readEventMapsFromList(final List<Map<String, Object>> mapMaps) {
		Log.i("READEVENTMAP", "READ EVENT MAP FROM LIST");

		event_maps = new ArrayList<EventMaps>();
		if (mapMaps == null) {
			return;
		}

		for (Map<String, Object> mapDictionary : mapMaps) {
			Map<String, Object> eventMap = (Map<String, Object>) mapDictionary.get("EventMap");

			Log.i("READEVENTMAP", "- MAP");

			EventMaps map = new EventMaps(eventMap);

			event_maps.add(map);
		}
	}

	private void readExhibitsFromList(final List<Map<String, Object>> exhibitMaps) {
		exhibits = new ArrayList<Exhibit>();
		if (exhibitMaps == null) {
			return;
		}

		for (Map<String, Object> dictionary : exhibitMaps) {
			Exhibit exhibit = new Exhibit(dictionary);
			exhibits.add(exhibit);
		}
		// The order comes from Exhibit's own compareTo.
		Collections.sort(exhibits);
	}

	/**
	 * Each list entry is a map whose every key holds a list of events. Items are grouped into days
	 * by the start-of-day time in milliseconds. A null list returns before fullSchedule is
	 * replaced, so the previous schedule stays in place.
	 */
	private void readScheduleFromList(final List<Map<String, Object>> daysList) {
		Map<Long, ScheduleDay> scheduleDays = new HashMap<Long, ScheduleDay>();
		if (daysList == null) {
			return;
		}

		fullSchedule = new ArrayList<ScheduleDay>();

		for (Map<String, Object> dictionary : daysList) {

			// dayIndex restarts at 0 for each entry and counts keys in that map's iteration order.
			int dayIndex = 0;
			Iterator<?> i = dictionary.keySet().iterator();
			while (i.hasNext()) {
				String dictKey = (String)i.next();
				List<Map<String, Object>> eventList = (List<Map<String, Object>>) 
						dictionary.get(dictKey);

				for (Map<String, Object> eventDict : eventList) {
					ScheduleItem item = new ScheduleItem(eventDict, dayIndex, eventID);

					Calendar dayStartCal = item.getStartDateForScheduleDay();
					dayStartCal.getTime();
					long dayStartMills = dayStartCal.getTimeInMillis();

					ScheduleDay day = scheduleDays.get(dayStartMills);

					if (day == null) {
						day = new ScheduleDay(item.getStartDateForScheduleDay());
						scheduleDays.put(dayStartMills, day);
					}

					day.addItem(item);
				}
				dayIndex++;
			}
		}

		List<Long> sortedKeys = new ArrayList<Long>();
		for (Long keys : scheduleDays.keySet()) {
			sortedKeys.add(keys);
		}

		// The HashMap gives no order, so the keys are sorted to add the days chronologically
		// before ScheduleDay's own ordering is applied.
		Collections.sort(sortedKeys);

		for (Long key : sortedKeys) {
			fullSchedule.add(scheduleDays.get(key));
		}

		Collections.sort(fullSchedule);
	}

	/**
	 * Each entry supplies "question" and "answer" directly, with no wrapper.
	 */
	private void readFaqFromList(final List<Map<String, Object>> faq) {
		faqList = new ArrayList<FAQ>();

		if (faq == null) {
			return;
		}

		for (Map<String, Object> dictionary : faq) {

			FAQ faqItem = new FAQ();
			faqItem.setQ((String) dictionary.get("question"));
			faqItem.setA((String) dictionary.get("answer"));
			faqList.add(faqItem);

		}

	}

	/**
	 * Only entries carrying a "Guest" map become stories; other spotlight types are skipped here.
	 * A guest missing any of the keys read below throws, which aborts readDataResponse.
	 */
	private void readNewsFromList(final List<Map<String, Object>> spotlights) {
		news = new ArrayList<StoryItem>();

		if (spotlights == null) {
			return;
		}

		for (Map dictionary : spotlights) {
			StoryItem storyItem = new StoryItem();

			if (dictionary.get("Guest") != null) {
				Map<?, ?> item = (Map) dictionary.get("Guest");
				Log.i("Item Details:", dictionary.get("Guest").toString());

				storyItem.setName("Featured Guest: " + item.get("first_name").toString()
						+ " " + item.get("last_name").toString());
				storyItem.setText(item.get("bio").toString());
				// Path "img/guests" and name "a.jpg" give "img/guests/a.jpg".
				storyItem.setThumbnailURL(item.get("featured_file_path").toString()
						+ "/" + item.get("featured_file_name").toString());
				news.add(storyItem);
			}
		}
	}

	/**
	 * Each tag is read from the "tag" field of a "ScheduleTag" wrapper.
	 */
	private void readScheduleTagsFromList(final List<Map<String, Object>> tags) {
		scheduleTags = new ArrayList<String>();
		if (tags == null) {
			return;
		}

		for (Map<String, Object> dictionary : tags) {
			Map<String, Object> tagDict = (Map<String, Object>) dictionary.get("ScheduleTag");
			String tagName = (String) tagDict.get("tag");
			scheduleTags.add(tagName);
		}
	}

	private void readScheduleCategoriesFromList(final List<Map<String, Object>> categories) {
		scheduleCategories = new ArrayList<String>();
		// Added before any data, so index 0 is always the catch-all entry even when no categories
		// arrive.
		scheduleCategories.add("All Schedules");
		if (categories == null) {
			return;
		}

		for (Map<String, Object> dictionary : categories) {
			Map<String, Object> catDict = 
					(Map<String, Object>) dictionary.get("ScheduleCategory");
			String catName = (String) catDict.get("name");
			scheduleCategories.add(catName);
		}
	}

	private void readGuestCategoriesFromList(final List<Map<String, Object>> categories) {
		guestCategories = new ArrayList<String>();
		// Same layout as schedule categories, with "All Guests" fixed at index 0.
		guestCategories.add("All Guests");
		if (categories == null) {
			return;
		}

		for (Map<String, Object> dictionary : categories) {
			Map<String, Object> catDict = 
					(Map<String, Object>) dictionary.get("GuestCategory");
			String catName = (String) catDict.get("name");
			guestCategories.add(catName);
		}
	}

	/**
	 * Items whose getType is null are dropped; null or empty input leaves an empty list rather
	 * than null.
	 */
	private void readFeaturedItemsFromList(final List<Map<String, Object>> featuredItemsList) {
		if (featuredItemsList != null && featuredItemsList.size() > 0) {
			featuredItems = new ArrayList<FeaturedItem>(featuredItemsList.size());

			for (Map<String, Object> featuredItem : featuredItemsList) {
				FeaturedItem item = new FeaturedItem(featuredItem);
				if (item.getType() != null) {
					featuredItems.add(item);
				}
			}
		} else {
			featuredItems = new ArrayList<FeaturedItem>();
		}
	}
	
	public void setEventStyleData(String event_key, Map<String, Object> data) {

	}
	
	/**
	 * Beacons are replaced only by a non-empty list, so null or empty input keeps the previous
	 * beacons, or null on the first load.
	 */
	private void readBeaconsFromList(final List<Map<String, Object>> beaconItems) {
		if (beaconItems != null && beaconItems.size() > 0) {
			beacons = new ArrayList<BeaconItem>();

			for (Map<String, Object> item : beaconItems) {
				Map<String, Object> beaconItemsDict = (Map<String, Object>) item.get("Beacon");
				BeaconItem newEntry = new BeaconItem(beaconItemsDict);
				beacons.add(newEntry);
			}
		}
	}

	public BeaconItem findBeacon(UUID uuid, String major, String minor){
		return null;
	}
	
	/**
	 * Requires guests to be set; readGuestListFromList always sets it, even for null input, so
	 * this is safe to call after readDataResponse.
	 */
	public Guest findGuestByID(final String guestID) {
		for (Guest guest : guests) {
			if (guest.getId().equals(guestID)) {
				return guest;
			}
		}

		return null;
	}

	/**
	 * Same precondition on exhibits, which readExhibitsFromList always sets.
	 */
	public Exhibit findExhibitByID(final String exhibitID) {
		for (Exhibit exhibit : exhibits) {
			if (exhibit.getId().equals(exhibitID)) {
				return exhibit;
			}
		}

		return null;
	}

	/**
	 * IDs are trimmed before lookup, so " 12" finds item 12. Unknown IDs are skipped, and the days
	 * are built fresh for each call.
	 */
	public List<ScheduleDay> getGuestSchedule(final Guest guest) {
		List<ScheduleDay> days = new ArrayList<ScheduleDay>();

		if (guest.getScheduleIDList() != null && guest.getScheduleIDList().size() > 0) {

			for (String scheduleID : guest.getScheduleIDList()) {
				ScheduleItem item = findScheduleItemByID(scheduleID.trim());
				if (item != null) {
					DataStoreUtils.addItemToSchedule(days, item);
				}
			}
		}

		return days;
	}

	/**
	 * Flattens the guest's days into one list, in day order.
	 */
	public List<ScheduleItem> getGuestScheduleItems(final Guest guest) {
		List<ScheduleItem> items = new ArrayList<ScheduleItem>();
		List<ScheduleDay> mySchedule = getGuestSchedule(guest);
		if (mySchedule == null || mySchedule.size() <= 0) {
			return items;
		}

		for (ScheduleDay day : mySchedule) {
			items.addAll(day.getItems());
		}

		return items;
	}

	/**
	 * IDs are trimmed, and guests not in the catalog are left out.
	 */
	public List<Guest> getGuestList(final ScheduleItem itemToCheck) {
		List<Guest> items = new ArrayList<Guest>();

		if (itemToCheck.getGuestList() == null || itemToCheck.getGuestList().size() <= 0) {
			return items;
		}

		for (String id : itemToCheck.getGuestList()) {
			Guest guest = findGuestByID(id.trim());
			if (guest != null) {
				items.add(guest);
			}
		}

		return items;
	}

	/**
	 * With lastUpdate at 0 the sum is always in the past, so a store that never loaded data always
	 * asks for an update.
	 */
	public boolean needUpdate() {
		long currentTime = System.currentTimeMillis();
		long updateTime = lastUpdate + UPDATE_INTERVAL;

		boolean needUpdate = updateTime < currentTime;
		// Update time passed, or no data.
		if (needUpdate || !hasData()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Any one of schedule, exhibits or guests being non-empty is enough.
	 */
	public boolean hasData() {
		boolean hasScheduleData = false;
		if (fullSchedule != null && fullSchedule.size() > 0) {
			hasScheduleData = true;
		}

		boolean hasExhibitData = false;
		if (exhibits != null && exhibits.size() > 0) {
			hasExhibitData = true;
		}

		boolean hasGuestData = false;
		if (guests != null && guests.size() > 0) {
			hasGuestData = true;
		}

		if (hasScheduleData || hasExhibitData || hasGuestData) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The pattern is ".*" around the quoted text, case-insensitive, with DOTALL so multi-line
	 * descriptions match. For example, "panel" matches "Costume Panel". The description is checked
	 * only when the title fails, and empty text matches every item.
	 */
	public List<ScheduleDay> getFullSchedule(final String searchText) {
		List<ScheduleDay> days = new ArrayList<ScheduleDay>();

		if (fullSchedule == null) {
			return days;
		}

		// Search text is matched literally, not as a regular expression.
		Pattern stringToSearch = Pattern.compile(String.format(".*%s.*", Pattern.quote(searchText)), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		for (ScheduleDay day : fullSchedule) {
			for (ScheduleItem item : day.getItems()) {
				String searchTitle = item.getTitle();
				String searchDescription = item.getDescription();

				boolean searchInTitle = stringToSearch.matcher(searchTitle).matches();
				boolean searchInDescription = !searchInTitle && stringToSearch.matcher(
						searchDescription).matches();

				if (searchInTitle || searchInDescription) {
					DataStoreUtils.addItemToSchedule(days, item);
				}
			}
		}

		return days;
	}

	/**
	 * Used to seed mySchedule with the catalog's day structure before picks are added.
	 */
	public ArrayList<ScheduleDay> createScheduleDayListFromFullSchedule() {
		return DataStoreUtils.createScheduleDayListFromSchedule(fullSchedule);
	}

	public boolean needToShowAd() {
		return false;
	}

	/**
	 * A limit of 0 means no limit.
	 */
	public List<ScheduleItem> getMyUpcomingScheduleItems() {
		return getMyUpcomingScheduleItems(0);
	}

	/**
	 * Only items that have not ended are counted toward the limit. With limit 2 and picks A
	 * (ended), B and C, the result is B and C.
	 */
	public List<ScheduleItem> getMyUpcomingScheduleItems(final int limit) {
		List<ScheduleItem> items = new ArrayList<ScheduleItem>();

		if (mySchedule == null || mySchedule.size() <= 0) {
			return items;
		}

		int itemsCount = 0;
		for (ScheduleDay day : mySchedule) {
			if (itemsCount == limit && limit != 0) {
				break;
			}

			if (day.getItems() != null && day.getItems().size() > 0) {
				for (ScheduleItem item : day.getItems()) {
					if (itemsCount == limit && limit != 0) {
						break;
					}

					if (!item.isEnded()) {
						itemsCount++;
						items.add(item);
					}
				}
			}
		}

		return items;
	}

	public List<ScheduleDay> getFullSchedule() {
		return fullSchedule;
	}

	public void setFullSchedule(List<ScheduleDay> fullSchedule) {
		this.fullSchedule = fullSchedule;
	}

	/**
	 * Returns the live list, so changes made by a caller are what saveMyData writes next.
	 */
	public List<ScheduleDay> getMySchedule() {
		return mySchedule;
	}

	public void setMySchedule(List<ScheduleDay> mySchedule) {
		this.mySchedule = mySchedule;
	}

	public List<Guest> getMyGuests() {
		return myGuests;
	}

	public List<Exhibit> getMyExhibits() {
		return myExhibits;
	}

	public List<Guest> getGuests() {
		return guests;
	}

	public void setGuests(List<Guest> guests) {
		this.guests = guests;
	}

	public List<Exhibit> getExhibits() {
		return exhibits;
	}

	public void setExhibits(List<Exhibit> exhibits) {
		this.exhibits = exhibits;
	}

	public List<FAQ> getFaqList() {
		return faqList;
	}

	public void setFaqList(List<FAQ> faqList) {
		this.faqList = faqList;
	}

	public List<StoryItem> getNews() {
		return news;
	}

	public void setNews(List<StoryItem> news) {
		this.news = news;
	}

	public ArrayList<String> getScheduleTags() {
		return scheduleTags;
	}

	public void setScheduleTags(ArrayList<String> scheduleTags) {
		this.scheduleTags = scheduleTags;
	}

	public String getInfoHTML() {
		return infoHTML;
	}

	public void setInfoHTML(String infoHTML) {
		this.infoHTML = infoHTML;
	}

	public boolean isScheduleFromDisk() {
		return scheduleFromDisk;
	}

	public void setScheduleFromDisk(boolean scheduleFromDisk) {
		this.scheduleFromDisk = scheduleFromDisk;
	}

	public Bitmap getMapImage() {
		return mapImage;
	}

	public void setMapImage(Bitmap mapImage) {
		this.mapImage = mapImage;
	}

	public ArrayList<String> getScheduleCategories() {
		return scheduleCategories;
	}

	public void setScheduleCategories(ArrayList<String> scheduleCategories) {
		this.scheduleCategories = scheduleCategories;
	}

	public ArrayList<String> getGuestCategories() {
		return guestCategories;
	}

	public void setGuestCategories(ArrayList<String> guestCategories) {
		this.guestCategories = guestCategories;
	}
	
	public List<BeaconItem> getBeacons() {
		return beacons;
	}

	public void setBeacons(List<BeaconItem> beacons) {
		this.beacons = beacons;
	}

	public List<FeaturedItem> getFeaturedItems() {
		return featuredItems;
	}

	/**
	 * Read-and-clear: a second call returns -1 until setNotificationID runs again.
	 */
	public int getNotificationID() {
		int returnID = notificationID;
		notificationID = -1;

		return returnID;
	}

	public void setNotificationID(int notificationID) {
		this.notificationID = notificationID;
	}

	public void setAdDismissTime() {
		adDismissTime = System.currentTimeMillis();
	}

	/**
	 * Event ID "77" gives "full_schedule_77.txt".
	 */
	private String getFullScheduleFileName() {
		String eventFileName = "full_schedule_" + eventID + ".txt"; 
		return eventFileName;
	}

	/**
	 * One file per event, e.g. "my_data_77.txt" for event ID "77".
	 */
	private String getMyDataFilename() {
		return MY_DATA_FILENAME + "_" + eventID + ".txt";
	}
}
