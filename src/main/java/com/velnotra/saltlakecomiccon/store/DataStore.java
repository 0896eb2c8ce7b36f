/*
 * Keeps one convention's downloaded data and the user's personal picks in a single per-event
 * instance, and rebuilds that instance whenever getInstance is asked for a different event ID. The
 * constructor loads the cached full event file. readDataResponse turns its raw maps into model
 * lists, and loadMyData then restores the user's schedule, guests and exhibits by looking up their
 * saved IDs in those lists, so the full data has to be read first. Changes to the personal lists
 * go through add/remove helpers that persist small JSON files, and every one of those file names
 * includes the static currentEventID. Schedule changes are also sent through Sync and scheduled as
 * notifications.
 */
package com.velnotra.saltlakecomiccon.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.model.BeaconItem;
import com.velnotra.saltlakecomiccon.model.Credential;
import com.velnotra.saltlakecomiccon.model.EventMaps;
import com.velnotra.saltlakecomiccon.model.Exhibit;
import com.velnotra.saltlakecomiccon.model.FAQ;
import com.velnotra.saltlakecomiccon.model.FeaturedItem;
import com.velnotra.saltlakecomiccon.model.Goal;
import com.velnotra.saltlakecomiccon.model.Guest;
import com.velnotra.saltlakecomiccon.model.ScheduleDay;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.model.StoryItem;
import com.velnotra.saltlakecomiccon.model.ToDo;
import com.velnotra.saltlakecomiccon.model.VenueLocation;
import com.velnotra.saltlakecomiccon.utils.DataStoreUtils;
import com.velnotra.saltlakecomiccon.utils.FileUtil;
import com.velnotra.saltlakecomiccon.utils.Sync;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * A process-wide singleton: the static instance and currentEventID are shared, and every per-event
 * file name below is built from currentEventID, so switching events changes which files all load
 * and save calls touch.
 */
public class DataStore
{
    /**
     * Freshness window for needUpdate: data older than lastUpdate plus 3,600,000 ms is treated as
     * stale.
     */
    public static final long   UPDATE_INTERVAL        = 3600000; //in millisecond = 1 hrs
    public static final long   AD_SHOW_INTERVAL       = 900000;  //in millisecond = 15 mins
    public static final String JSON_TIMESTAMP_SPLITTER = "XXXXxxxxTRAINREX_IS_EMULSxxxxXXXX";
    public static final String MY_DATA_FILENAME        = "my_data";
    public static final String FULL_SCHEDULE_FILENAME  = "full_schedule";

    /**
     * Replaced, not updated, when getInstance sees a new event ID; callers still holding the old
     * reference keep the old event's data.
     */
    private static DataStore instance;
    /**
     * Days in ascending order, built by readScheduleFromList; the finders and the
     * personal-schedule skeleton all read it, so it must be loaded before my data is restored.
     */
    private List<ScheduleDay> fullSchedule;
    private List<ScheduleDay> filteredSchedule;
    /**
     * Same day structure as the full schedule, copied through DataStoreUtils, but holding only the
     * items the user picked; persisted as the compact string from getMyScheduleIDList.
     */
    private List<ScheduleDay> mySchedule;
    private List<Guest>       guests;
    private List<Guest>       featuredGuests;
    private List<Guest>       myGuests;
    private List<Exhibit>     exhibits;
    private List<Exhibit>     myExhibits;
    private List<ToDo> myToDo;
    private List<Credential> credentials;
    private ArrayList<String> scheduleTags;
    private ArrayList<String> exhibitTags;
    private ArrayList<String> exhibitCategories;
    private ArrayList<String> scheduleCategories;
    private ArrayList<String> guestCategories;
    private List<FAQ>         faqList;
    private List<StoryItem>   news;
    private List<FeaturedItem> featuredItems;
    private List<BeaconItem> beacons;
    private List<VenueLocation> venueLocations;

    private boolean     scheduleFromDisk;
    private String      infoHTML;
    /**
     * Sent to Sync with every add and remove; replaced by the application's user_id in
     * addItemToMySchedule when one is set, otherwise it stays "anon".
     */
    private String      userID                                         = "anon";
    /**
     * Epoch millis of the last data write or of the cached file's modification time; it stays 0
     * until then, which makes needUpdate report stale.
     */
    private long        lastUpdate                                     = 0;
    private long        adDismissTime;
    /**
     * -1 means no pending notification ID; getNotificationID resets it to -1 after each read.
     */
    private int notificationID = -1;

    /**
     * Static so the file-name helpers and static callers share it; the constructor sets it before
     * any file is read.
     */
    private static String currentEventID;

    /**
     * Messages for the user collected while restoring my schedule, covering removed items and
     * changed start times. Nothing in this class clears it, so repeated loads append to it.
     */
    public ArrayList<String> scheduleItemAlerts;

    public Bitmap mapImage;
    public Bitmap logoImage;

    public ArrayList<Goal> goals;

    public List<EventMaps> event_maps;

    public static String getCurrentEventID()
    {
        return currentEventID;
    }

    private DataStore(Context context, String eventID)
    {
        // Both the application and this class record the event ID before loading, because
        // loadDataFromDisk and every file-name helper read currentEventID.
        MainApplication.getInstance().current_event_id = eventID;
        currentEventID = eventID;

        loadDataFromDisk(context);
    }

    public static DataStore getInstance(Context context)
    {
        // Passing the current ID means this overload reuses the existing instance and creates one
        // only when none exists yet.
        return getInstance(context, currentEventID);
    }

    public static DataStore getInstance(Context context, String eventID)
    {
        // TextUtils.equals treats two nulls as equal, so a null ID reuses the instance; any other
        // mismatch discards it and reloads everything from disk for the new event.
        if (instance == null || !TextUtils.equals(eventID, currentEventID))
        {
            instance = new DataStore(context, eventID);
        }

        return instance;
    }

    public static synchronized void cleanup()
    {
    }

    /**
     * Stored in a single file with no event ID in its name, so it survives event switches.
     */
    public static String getPreviousEventID(Context context)
    {
        return FileUtil.readStringFileFromDisk("PreviousEventID.txt",context);
    }
    public static void setPreviousEventID(String previousEventID, Context context)
    {
        FileUtil.writeStringToDisk("PreviousEventID.txt", context, previousEventID);
    }
    public static void clearPreviousEventID(Context context)
    {
        FileUtil.deleteFile("PreviousEventID.txt", context);
    }

    // ---- My Data ----
    public void addOrRemoveItemInMySchedule(ScheduleItem item, Context context)
    {
        // Toggles by ID, not by object identity, and always saves immediately.
        if(isItemInMySchedule(item))
        {
            removeItemFromMySchedule(item,context, true);
        }
        else
        {
            addItemToMySchedule(item,context, true);
        }
    }

    private void addItemToMySchedule(ScheduleItem item, Context context, boolean saveNow)
    {
        // Picks up the signed-in user ID before syncing; without one, the value already in userID
        // is sent.
        MainApplication mainApp = (MainApplication)context.getApplicationContext();
        if(mainApp.user_id!=null) {
            userID=mainApp.user_id;
        }
        Sync sync = new Sync();
        // The remote add happens before the local change, whatever the local state.
        sync.addItem(currentEventID, userID, item.getID(), "panel", "");

        // On first use the list is built as a copy of the full schedule's day structure, so the
        // item can be placed under its matching day.
        if (mySchedule == null)
        {
            mySchedule = createScheduleDayListFromFullSchedule();
        }

        DataStoreUtils.addItemToSchedule(mySchedule, item);
        // Schedules reminders from the item's current minutesToNotify, which
        // setupMyScheduleFromIDList sets before calling here.
        item.scheduleNotifications(context);

        if (saveNow)
        {
            saveMyData(context);
        }
    }

    public void removeItemFromMySchedule(ScheduleItem item, Context context, boolean saveNow)
    {
        // Notifications and the remote removal happen first, even when the local list is empty and
        // the method returns early below.
        item.removeNotifications(context);
        Sync sync = new Sync();
        sync.removeItem(currentEventID, userID, item.getID(), "panel", "");

        if (mySchedule == null || mySchedule.size() == 0)
        {
            return;
        }

        // Every day is asked to drop the item, since this method does not know which day holds it.
        for (ScheduleDay day : mySchedule)
        {
            day.removeItem(item);
        }

        if (saveNow)
        {
            saveMyData(context);
        }
    }

    public boolean isItemInMySchedule(ScheduleItem item)
    {

        boolean foundIt = false;
        if (mySchedule == null || mySchedule.size() == 0)
        {
            return false;
        }

        for (ScheduleDay day : mySchedule)
        {
            // Matches by ID string. The break leaves only the inner loop, so later days are still
            // scanned, but the result cannot change back to false.
            for (ScheduleItem myItem : day.getItems())
            {
                if (myItem.getID().equals(item.getID()))
                {
                    foundIt = true;
                    break;
                }
            }
        }
        return foundIt;
    }

    public void addOrRemoveItemInMyGuests(Guest guest, Context context)
    {
        if(isItemInMyGuests(guest))
        {
            removeItemFromMyGuests(guest,context, true);
        }
        else
        {
            addItemToMyGuests(guest,context, true);
        }
    }

    private void addItemToMyGuests(Guest item, Context context, boolean saveNow)
    {
        // No duplicate check here; addOrRemoveItemInMyGuests relies on isItemInMyGuests to avoid
        // adding the same guest twice.
        if(myGuests==null)
            myGuests=new ArrayList();

        myGuests.add(item);

        if (saveNow)
        {
            saveMyData(context);
        }
    }

    public void removeItemFromMyGuests(Guest item, Context context, boolean saveNow)
    {
        if (myGuests == null || myGuests.size() == 0)
        {
            return;
        }
        Guest itemToRemove=null;
        // Removes only the first entry whose ID matches, and writes to disk only when an entry was
        // actually removed.
        for (Guest myItem : myGuests)
        {
            if (myItem.getId().equals(item.getId()))
            {
                itemToRemove = myItem;
                break;
            }
        }
        if (itemToRemove != null)
        {
            myGuests.remove(itemToRemove);
            if (saveNow)
            {
                saveMyData(context);
            }
        }
    }

    public boolean isItemInMyGuests(Guest item)
    {
        boolean foundIt = false;
        if (myGuests == null || myGuests.size() == 0)
        {
            return false;
        }
        for (Guest myItem : myGuests)
        {
            if (myItem.getId().equals(item.getId()))
            {
                foundIt = true;
                break;
            }
        }
        return foundIt;
    }


    public void addOrRemoveItemInMyExhibits(Exhibit exhibit, Context context)
    {
        if(isItemInMyExhibits(exhibit))
        {
            removeItemFromMyExhibits(exhibit,context, true);
        }
        else
        {
            addItemToMyExhibits(exhibit,context, true);
        }
    }

    private void addItemToMyExhibits(Exhibit item, Context context, boolean saveNow)
    {
        // Lazily created; like the guest version, it appends without checking for an existing
        // entry.
        if(myExhibits==null)
            myExhibits=new ArrayList();

        myExhibits.add(item);

        if (saveNow)
        {
            saveMyData(context);
        }
    }

    public void removeItemFromMyExhibits(Exhibit item, Context context, boolean saveNow)
    {
        if (myExhibits == null || myExhibits.size() == 0)
        {
            return;
        }
        Exhibit itemToRemove=null;
        for (Exhibit myItem : myExhibits)
        {
            if (myItem.getId().equals(item.getId()))
            {
                itemToRemove = myItem;
                break;
            }
        }
        if (itemToRemove != null)
        {
            myExhibits.remove(itemToRemove);
            if (saveNow)
            {
                saveMyData(context);
            }
        }
    }

    public boolean isItemInMyExhibits(Exhibit item)
    {
        boolean foundIt = false;
        if (myExhibits == null || myExhibits.size() == 0)
        {
            return false;
        }
        for (Exhibit myItem : myExhibits)
        {
            if (myItem.getId().equals(item.getId()))
            {
                foundIt = true;
                break;
            }
        }
        return foundIt;
    }


    public void addOrRemoveItemInToDo(ToDo toDo, Context context)
    {
        if(isItemInMyToDo(toDo))
        {
            removeItemFromToDo(toDo, context, true);
        }
        else
        {
            addItemToMyToDo(toDo, context, true);
        }
    }

    private void addItemToMyToDo(ToDo toDo, Context context, boolean saveNow)
    {
        if(myToDo == null)
            myToDo=new ArrayList();

        // To-do entries are written to their own file through saveToDo, not together with the
        // guest, exhibit and schedule data.
        myToDo.add(toDo);

        if (saveNow)
        {
            saveToDo(context);
        }
    }

    public void removeItemFromToDo(ToDo toDo, Context context, boolean saveNow)
    {
        if (myToDo == null || myToDo.size() == 0)
        {
            return;
        }
        ToDo itemToRemove=null;
        // The loop variable shadows the myToDo field inside the loop; after the loop, myToDo again
        // means the list, which is what the removal below uses.
        for (ToDo myToDo : myToDo)
        {
            if (myToDo.getId() == toDo.getId())
            {
                itemToRemove = myToDo;
                break;
            }
        }
        if (itemToRemove != null)
        {
            myToDo.remove(itemToRemove);
            if (saveNow)
            {
                saveToDo(context);
            }
        }
    }

    public boolean isItemInMyToDo(ToDo toDo)
    {
        boolean foundIt = false;
        if (myToDo == null || myToDo.size() == 0)
        {
            return false;
        }
        for (ToDo myItem : myToDo)
        {
            if (myItem.getId() == toDo.getId())
            {
                foundIt = true;
                break;
            }
        }
        return foundIt;
    }

    public void saveToDo(Context context)
    {
        // Writes the whole list, replacing the previous file for this event.
        FileUtil.writeJsonObjectToDisk(getMyToDoFilename(), context, myToDo);
    }

    public void loadToDo(Context context){
        Type type = new TypeToken<List<ToDo>>(){}.getType();
        myToDo = (List)  FileUtil.readJsonObjectFromDisk(getMyToDoFilename(), context,type);
    }





    public void saveCredentials(Context context)
    {
        FileUtil.writeJsonObjectToDisk(getMyCredentialFilename(), context, credentials);
    }

    public void removeCredential(String key, Context context)
    {
        // index is set to each matching position as the loop runs, so it ends at the last match.
        // For keys [a, b, a] and key a, index is 2 and only the third entry is removed.
        int index = -1;
        int count = 0;

            for (Credential credential : credentials) {
               if (credential.getKey().equals(key)) {
                   index = count++;
               }
               else {
                   count++;
               }
       }
        if (index > -1) {
            credentials.remove(index);
        }
        // Saves whether or not anything was removed.
        saveCredentials(context);
    }


    public void loadCredentials(Context context){
        //need this Type to pull a list out of FileUtils
        Type type = new TypeToken<ArrayList<Credential>>(){}.getType();

        credentials = (ArrayList)  FileUtil.readJsonObjectFromDisk(getMyCredentialFilename(), context,type);

    }



    public void saveMyData(Context context)

    {

        // Each personal list is flattened to one comma-separated string; the schedule string also
        // carries title, reminder minutes and start time, so changes can be detected on the next
        // load.
        String myScheduleIDListAsString = getMyScheduleIDList();
        String myGuestsIDListAsString = myGuestsIDList();
        String myExhibitsIDListAsString = myExhibitsIDList();
        //this is how the data will be formatted in the txt file
        Map<String, Object> outputMap = new HashMap<>();
        outputMap.put("mySchedule", myScheduleIDListAsString);
        outputMap.put("myGuests", myGuestsIDListAsString);
        outputMap.put("myExhibits", myExhibitsIDListAsString);
        FileUtil.writeJsonObjectToDisk(getMyDataFilename(), context, outputMap);

        // Every path that saves my data therefore also rewrites the credential file.
        saveCredentials(context);

    }

    /**
     * Joins guest IDs with commas, so IDs 7 and 12 give "7,12". An empty or null list gives "",
     * which setupMyGuestsFromIDList treats as nothing to restore.
     */
    @NonNull
    private String myGuestsIDList() {
        String myGuestsIDListAsString = null;
        if(myGuests == null || myGuests.size() == 0) {
            return "";
        }
        if(myGuests != null)
        {
            for(Guest item:myGuests)
            {
                if(myGuestsIDListAsString == null)
                    myGuestsIDListAsString = item.getId();
                else
                    myGuestsIDListAsString += ","+item.getId();
            }
        }
        if(myGuestsIDListAsString == null)
            myGuestsIDListAsString = "";
        return myGuestsIDListAsString;
    }

    /**
     * Same format as the guest list: exhibit IDs joined by commas, or "" when there are none.
     */
    @NonNull
    private String myExhibitsIDList() {
        String myExhibitsIDListAsString = null;
        if(myExhibits == null || myExhibits.size() == 0)
            return "";

        if(myExhibits != null)
        {
            for(Exhibit item:myExhibits)
            {
                if(myExhibitsIDListAsString == null)
                    myExhibitsIDListAsString = item.getId();
                else
                    myExhibitsIDListAsString += ","+item.getId();
            }
        }
        if(myExhibitsIDListAsString == null)
            myExhibitsIDListAsString = "";
        return myExhibitsIDListAsString;
    }

    /**
     * Builds entries of the form id:title:minutes:startMillis joined by commas. Colons and commas
     * are removed from the title so the splits in setupMyScheduleFromIDList stay aligned. For ID
     * 42, title "Art: Ink, Paint", 15 minutes and start 1000, the entry is "42:Art Ink
     * Paint:15:1000".
     */
    @NonNull
    private String getMyScheduleIDList() {
        if(mySchedule == null || mySchedule.size() == 0)
            return "";

        String myScheduleIDListAsString = null;
        for (ScheduleDay day : mySchedule)
        {
            for (ScheduleItem item : day.getItems())
            {
                int minutesToNotify = item.getMinutesToNotify();
                String title = item.getTitle();

                Long startDate = item.getStartDate().getTime().getTime();
                title = title.replace(":","").replace(",","");
                if (myScheduleIDListAsString == null)
                    myScheduleIDListAsString = item.getID() + ":" +title+":"+minutesToNotify+":"+startDate;
                else
                    myScheduleIDListAsString += "," + item.getID() + ":" +title+":"+minutesToNotify+":"+startDate;
            }
        }
        if (myScheduleIDListAsString == null)
            myScheduleIDListAsString = "";
        return myScheduleIDListAsString;
    }

    private void loadMyData(Context context)
    {
        // Starts from a fresh skeleton of the full schedule; items are added back one by one as
        // their saved IDs are matched.
        mySchedule = createScheduleDayListFromFullSchedule();
        // Loaded first, since restoring the lists below saves the credentials.
        loadToDo(context);
        loadCredentials(context);

        try
        {
            Type type = new TypeToken<Map<String, Object>>()
            {
            }.getType();

            getMyDataFilename();
            // The three values are the strings written by saveMyData; each restore step below
            // looks up IDs in the full data already loaded.
            Map<String,Object> myData = (Map<String, Object>) FileUtil.readJsonObjectFromDisk(getMyDataFilename(), context, type);

            // Each setup call saves my data again, so the file is rewritten with only the entries
            // that still exist in the current event data.
            setupMyScheduleFromIDList(context, (String) myData.get("mySchedule"));
            setupMyGuestsFromIDList(context, (String) myData.get("myGuests"));
            setupMyExhibitsFromIDList(context, (String) myData.get("myExhibits"));
            // Also loads the cached map bitmap into memory if a file exists.
            getMapImage(context);

        } catch (Exception e)
        {
            // If reading or any restore step throws, guests and exhibits start empty and that
            // state is saved; mySchedule keeps whatever was restored before the failure.
            myGuests = new ArrayList<Guest>();
            myExhibits = new ArrayList<>();
            saveMyData(context);
        }
    }

    private void setupMyExhibitsFromIDList(Context context, String myExhibitsIDList)
    {
        // Replaced on every call, so a restore never merges with a previous list.
        myExhibits=new ArrayList();
        if(myExhibitsIDList==null || myExhibitsIDList.equals("") )
            return;

        String[] myExhibitsIDArray = myExhibitsIDList.split(",");
        for(String id:myExhibitsIDArray)
        {
            Exhibit exhibit = findExhibitByID(id);
            // IDs no longer present in the event data are skipped, and the save below drops them
            // from the file.
            if(exhibit==null)
                continue;
            myExhibits.add(exhibit);
        }
        saveMyData(context);
    }

    private void setupMyGuestsFromIDList(Context context, String myGuestsIDList)
    {
        myGuests=new ArrayList();
        if(myGuestsIDList==null || myGuestsIDList.equals("") )
            return;

        String[] tempGuestIDArray = myGuestsIDList.split(",");
        for(String id:tempGuestIDArray)
        {
            Guest g = findGuestByID(id);
            if(g==null)
                continue;
            myGuests.add(g);
        }
        saveMyData(context);
    }

    private void setupMyScheduleFromIDList(Context context, String myScheduleIDList)
    {
        if (scheduleItemAlerts == null)
        {
            scheduleItemAlerts = new ArrayList<>();
        }

        if(myScheduleIDList==null || myScheduleIDList.equals("") )
            return;

        String[] tempScheduleIDArray = myScheduleIDList.split(",");
        for(String scheduleAndTime:tempScheduleIDArray)
        {
            // Parts are [id, title, minutes, startMillis]. Entries may carry fewer parts, so
            // minutes defaults to 10 and the time check is skipped when a part is absent.
            String[] scheduleAndTimeAsArray = scheduleAndTime.split(":");
            String id = scheduleAndTimeAsArray[0];
            ScheduleItem scheduleItem = findScheduleItemByID(id);
            if (scheduleItem == null)
            {
                // A missing item is reported by the title saved with it, since the event data no
                // longer has it.
                scheduleItemAlerts.add("Sorry, " + scheduleAndTimeAsArray[1] + " has been removed from the schedule");
            }
            else
            {
                String minutes = scheduleAndTimeAsArray.length >= 3 ? scheduleAndTimeAsArray[2] : "10";
                scheduleItem.setMinutesToNotify(Integer.parseInt(minutes));

                if(scheduleAndTimeAsArray.length >= 4)
                {
                    // A saved start of 1000 ms against a current start of 2000 ms counts as
                    // rescheduled; only the new time appears in the alert.
                    Date newTime = new Date(Long.valueOf(scheduleAndTimeAsArray[3]));
                    if(scheduleItem.getStartDate().getTime().compareTo(newTime)!=0)
                    {
                        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, h:mm a");
                        String formattedNewStartTime = sdf.format(scheduleItem.getStartDate().getTime());
                        scheduleItemAlerts.add(scheduleItem.getTitle()+" has ben rescheduled to "+formattedNewStartTime);
                    }
                }

                // Each restored item goes through the normal add path, so it is synced again, its
                // notifications are rescheduled and my data is saved after every item.
                addItemToMySchedule(scheduleItem, context, true);
            }
        }
    }
    // ---- End My Data ----

    // ---- Full Data ----

    public void writeJsonDataToDisk(Context context, Object jsonFullEvent)
    {
        // Resetting lastUpdate here means needUpdate will not ask for new data for another
        // UPDATE_INTERVAL.
        lastUpdate = System.currentTimeMillis();
        FileUtil.writeJsonObjectToDisk(getFullScheduleFileName(), context, jsonFullEvent);
    }

    public void loadDataFromDisk(Context context)
    {
        // Nothing is loaded when the cached file is missing. My data is not restored either,
        // because loadMyData runs only after the full data parses.
        File file = context.getFileStreamPath(getFullScheduleFileName());
        if (file.exists())
        {
            // Using the file's modification time keeps the freshness check correct across
            // restarts.
            lastUpdate = file.lastModified();
            Type type = new TypeToken<Map<String, Object>>() {}.getType();
            Map<String,Object> jsonFullEvent = (Map<String, Object>) FileUtil.readJsonObjectFromDisk(getFullScheduleFileName(), context, type);
            if (jsonFullEvent != null)
            {
                try
                {
                    // readDataResponse must come first, because loadMyData resolves saved IDs
                    // against the lists it builds. A failure in either is printed, and the store
                    // keeps whatever was built so far.
                    readDataResponse(context, jsonFullEvent, false);
                    loadMyData(context);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    public ScheduleItem findScheduleItemByID(String id)
    {
        // Linear search over every day and item. fullSchedule must already be set, which
        // readScheduleFromList does even when the schedule section is missing.
        for (ScheduleDay day : fullSchedule)
        {
            for (ScheduleItem scheduleItem : day.getItems())
            {
                if (scheduleItem.getID().equals(id))
                {
                    return scheduleItem;
                }
            }
        }

        return null;
    }

    public int getDayIndexForItem(String itemId)
    {
        if (fullSchedule != null && fullSchedule.size() > 0)
        {
            for (int j = 0; j < fullSchedule.size(); j++)
            {
                ScheduleDay day = fullSchedule.get(j);

                if (day != null && day.getItems().size() > 0)
                {
                    for (ScheduleItem scheduleItem : day.getItems())
                    {
                        if (scheduleItem.getID().equals(itemId))
                        {
                            return j;
                        }
                    }
                }
            }
        }

        // An unknown ID falls back to the first day, so callers cannot tell it apart from an item
        // that is on day 0.
        return 0;
    }

    public void readDataResponse(Context context, Object jsonFullEvent, boolean shouldSaveToDisk)
    {
        double megs = Runtime.getRuntime().maxMemory() / 1048576L;
        int hasLotsOfMemory = megs < 32.0 ? -1 : megs == 32.0 ? 0 : 1;

        Map event = (Map)jsonFullEvent;
        event.put("Map", null);
        String mapURL = (String)event.get("Map");
        // Each section is optional and a missing key gives null; each read method below then
        // empties its list or, for beacons and venue locations, leaves the old one.
        List guestMap = (List) event.get("Guest");
        List exhibitsMap = (List) event.get("Exhibit");
        List scheduleMap = (List) event.get("Schedule");
        List faqMap = (List) event.get("FAQ");
        List newsMap = (List) event.get("Spotlight");
        List scheduleTagsMap = (List) event.get("ScheduleTags");
        List scheduleCatsMap = (List) event.get("ScheduleCategory");
        List exhibitCatsMap = (List) event.get("SpaceOrderCategory");
        List exhibitTagsMap = (List) event.get("SpaceOrderTag");
        List guestCatsMap = (List) event.get("GuestCategory");
        // The Spotlight section feeds both news stories and featured items.
        List featuredItems = (List) event.get("Spotlight");
        List beaconsMap = (List) event.get("Beacons");
        List venuLocationsMap = (List) event.get("VenueLocation");
        List goalMap = (List) event.get("AppReward");
        Log.i("GROWTIXDEBUG", String.valueOf(goalMap));
        List eventMapList = (List) event.get("EventMaps");

        // Guests, exhibits and the schedule are all rebuilt here, and all three must be in place
        // before loadMyData restores the user's picks.
        readEventMapsFromList(eventMapList);
        readGuestListFromList(guestMap);
        readExhibitsFromList(exhibitsMap);
        readScheduleFromList(scheduleMap);
        readFaqFromList(faqMap);
        readNewsFromList(newsMap);
        readScheduleTagsFromList(scheduleTagsMap);
        readScheduleCategoriesFromList(scheduleCatsMap);
        readExhibitCategoriesFromList(exhibitCatsMap);
        readExhibitTagsFromList(exhibitTagsMap);
        readGuestCategoriesFromList(guestCatsMap);
        readFeaturedItemsFromList(featuredItems);
        readBeaconsFromList(beaconsMap);
        readVenueLocationsFromList(venuLocationsMap);
        readGoalsFromList(goalMap);

        // Taken as received; no entity or tag cleanup is applied to it.
        infoHTML = (String) event.get("Info");

        if (shouldSaveToDisk)
        {
            // Only newly received data needs saving; loadDataFromDisk passes false, so the cached
            // file and lastUpdate are not rewritten.
            writeJsonDataToDisk(context, jsonFullEvent);
        }

    }

    //--------------------------- read from list methods ----------------------------------
    private void readGuestListFromList(List guestList)
    {
        // Both lists are recreated first, so a null section leaves them empty rather than holding
        // the previous event's guests.
        guests = new ArrayList<>();
        featuredGuests = new ArrayList<>();
        if (guestList == null)
        {
            return;
        }

        Iterator<Map<String, Object>> gIT = guestList.iterator();
        while (gIT.hasNext())
        {
            // Each entry wraps the guest fields under "Guest" and its categories under
            // "GuestCategory"; spotlight guests go into both lists.
            Map gEntry = gIT.next();
            Map gMap = (Map) gEntry.get("Guest");
            List guestCats = (List) gEntry.get("GuestCategory");
            Guest guest = new Guest(gMap, guestCats);
            if (guest.isSpotlight()) {
                Log.i("MAIN THREAD", "IS SPOTLIGHT");
                featuredGuests.add(guest);
            }
            guests.add(guest);
        }
    }

    private void readGoalsFromList(List rewardList) {
        Log.i("READEVENTMAP", "READ GOALS FROM LIST");
        goals = new ArrayList<>();
        if (rewardList == null) {
            return;
        }
        Iterator<Map<String, Object>> eIT = rewardList.iterator();
        while (eIT.hasNext()) {
            Map rMap = eIT.next();
            // Each element wraps the reward fields under an "AppReward" key.
            rMap = (Map) rMap.get("AppReward");
            Log.i("READGOAL", "- GOAL");
            Goal goal = new Goal(rMap);
            goals.add(goal);
        }
    }
    private void readEventMapsFromList(List eventMapList) {
        Log.i("READEVENTMAP", "READ EVENT MAP FROM LIST");
        event_maps = new ArrayList<>();
        if (eventMapList == null) {
            return;
        }
        Iterator<Map<String, Object>> eIT = eventMapList.iterator();
        while (eIT.hasNext()) {
            Map eMap = eIT.next();
            // Each element wraps the map fields under an "EventMap" key.
            eMap = (Map) eMap.get("EventMap");
            Log.i("READEVENTMAP", "- MAP");
            EventMaps event_map = new EventMaps(eMap);
            event_maps.add(event_map);
        }
    }

    private void readExhibitsFromList(List exhibitList)
    {
        exhibits = new ArrayList<>();
        if (exhibitList == null)
        {
            return;
        }

        Iterator<Map<String, Object>> eIT = exhibitList.iterator();
        while (eIT.hasNext())
        {
            Map eMap = eIT.next();
            Exhibit exhibit = new Exhibit(eMap);
            exhibits.add(exhibit);
        }

        // Sorted by Exhibit's own ordering, so getExhibits returns that order after a read.
        Collections.sort(exhibits);
    }

    private void readScheduleFromList(List scheduleList)
    {
        // Days are keyed by the millis of the item's schedule-day start, so items from different
        // source entries that fall on the same day share one ScheduleDay.
        Map<Long, ScheduleDay> tempDays = new HashMap<>();
        fullSchedule = new ArrayList<>();
        if (scheduleList == null)
        {
            return;
        }

        Iterator<Map<String, Object>> sIT = scheduleList.iterator();
        while (sIT.hasNext())
        {
            // count restarts at 0 for each source entry and rises by one per date key inside it;
            // each item receives the index of its key.
            int count = 0;
            Map<String, Object> dayMap = sIT.next();
            for (String dateKey : dayMap.keySet())
            {
                List eventList = (List) dayMap.get(dateKey);

                for (int i = 0; i < eventList.size(); i++)
                {
                    Map eventMap = (Map) eventList.get(i);
                    ScheduleItem item = new ScheduleItem(eventMap, count, currentEventID);

                    Calendar dayDate = item.getStartDateForScheduleDay();
                    dayDate.getTime();

                   long dayTimeInMillis = dayDate.getTimeInMillis();
                   // items starting before 5 AM (including just after midnight) belong to the previous day
                   if (item.getStartTimeAsInt() >= 500 && !item.getStartTime().equals("12:00AM")  && !item.getStartTime().equals("12:15AM")  && !item.getStartTime().equals("12:30AM")  && !item.getStartTime().equals("12:45AM") ) {
                       ScheduleDay day = tempDays.get(dayTimeInMillis);
                       if (day == null) {
                           day = new ScheduleDay(item.getStartDateForScheduleDay());
                           tempDays.put(dayTimeInMillis, day);
                       }
                       day.addItem(item);

                   } else{
                       // Early-morning items are keyed one day back: an item whose day key is D is
                       // filed under D minus 86,400,000 ms. A new day is built from the calendar
                       // moved back one day, so its date agrees with that key.
                       long newDayTimeInMillis = dayTimeInMillis - (1000*60*60*24L);
                       ScheduleDay day = tempDays.get(newDayTimeInMillis);
                       if (day == null) {
                           dayDate.add(Calendar.DAY_OF_MONTH, -1);
                           day = new ScheduleDay(dayDate);
                           tempDays.put(newDayTimeInMillis, day);
                       }
                       day.addItem(item);
                   }
                }

                count++;
            }
        }

        // HashMap order is arbitrary, so the keys are sorted to add days in time order; the final
        // sort then applies ScheduleDay's own ordering.
        List<Long> sortedDateList = new ArrayList<>();
        for (Long day : tempDays.keySet())
        {
            sortedDateList.add(day);
        }
        Collections.sort(sortedDateList);
        for (Long day : sortedDateList)
        {
            fullSchedule.add(tempDays.get(day));
        }
        Collections.sort(fullSchedule);
    }

    private void readFaqFromList(List faqList)
    {
        this.faqList = new ArrayList<>();
        if (faqList == null)
        {
            return;
        }

        Iterator<Map<String, Object>> fIT = faqList.iterator();
        while (fIT.hasNext())
        {
            Map fMap = fIT.next();
            FAQ faqItem = new FAQ();
            // Only the "question" and "answer" fields are used.
            String question = (String) fMap.get("question");
            String answer = (String) fMap.get("answer");
            faqItem.setQ(question);
            faqItem.setA(answer);
            this.faqList.add(faqItem);
        }
    }

    private void readNewsFromList(List newsList)
    {
        news = new ArrayList<>();
        if (newsList == null)
        {
            return;
        }

        Iterator<Map<String, Object>> nIT = newsList.iterator();
        while (nIT.hasNext())
        {
            Map newsMap = nIT.next();
            StoryItem story = new StoryItem();
            // The name falls back from "title" to "headline" to the fixed text "News Item", with a
            // few HTML entities replaced by plain characters.
            String name = (String) newsMap.get("title");
            if (name == null)
            {
                name = (String) newsMap.get("headline");
            }
            if (name != null)
            {
                name = name.replaceAll("&#8217;", "\'");
                name = name.replaceAll("&#8211;", "-");
                name = name.replaceAll("&nbsp;", " ");
            } else name = "News Item";
            String details = "Uh-Oh, we failed to load the content on this item... Sorry!";
            details =  (String) newsMap.get("content") != null ?  (String) newsMap.get("content") : details;
            // Tags are stripped before entities are decoded, so an encoded "&lt;b&gt;" comes out
            // as literal "<b>" in the text.
            details = details.replaceAll("\\<.*?>","");
            details = details.replaceAll("&lt;", "<");
            details = details.replaceAll("&gt;", ">");
            details = details.replaceAll("&#8217;", "\'");
            details = details.replaceAll("&#8211;", "-");
            details = details.replaceAll("&nbsp;", " ");


            // rawDetails keeps the unstripped content, tags included, for setContent, while
            // details holds the cleaned text.
            String rawDetails = (String) newsMap.get("content");
            rawDetails = rawDetails != null ? rawDetails : "Uh-Oh, we failed to load the content on this item... Sorry!";
            // An image URL is set only when both the file name and the path are present, joined
            // with a slash: path "p" and name "f.png" give "p/f.png".
            boolean hasAttachedFile = (newsMap.get("app_news_file_name") != null) & (newsMap.get("app_news_file_path") != null);
            String fileURL = (String) newsMap.get("app_news_file_path");
            if (hasAttachedFile)
            {
                story.setLargeImageURL(fileURL + "/" + (String) newsMap.get("app_news_file_name"));
            }

            story.setName(name);
            story.setText(details);
            story.setContent(rawDetails);
            news.add(story);

        }
    }

    private void readScheduleTagsFromList(List tagsList)
    {
        scheduleTags = new ArrayList<>();
        if (tagsList == null)
        {
            return;
        }
        Iterator<Map<String, Object>> tIT = tagsList.iterator();
        while (tIT.hasNext())
        {
            // Each element wraps the tag under "ScheduleTag"; only its "tag" text is kept.
            Map tagMap = (Map) tIT.next().get("ScheduleTag");
            String tagName = (String) tagMap.get("tag");
            scheduleTags.add(tagName);
        }
    }

    private void readScheduleCategoriesFromList(List catList)
    {
        scheduleCategories = new ArrayList<>();
        // The catch-all label sits at index 0, so real categories start at index 1 and an empty
        // section still yields one entry.
        scheduleCategories.add("All Schedules");
        if (catList == null)
        {
            return;
        }
        Iterator<Map<String, Object>> cIT = catList.iterator();
        while (cIT.hasNext())
        {
            Map catMap = (Map) cIT.next().get("ScheduleCategory");
            String catName = (String) catMap.get("name");
            scheduleCategories.add(catName);
        }
    }

    private void readExhibitCategoriesFromList(List catList)
    {
        exhibitCategories = new ArrayList<>();
        // Same layout as schedule categories: "All Vendors" first, then each category name.
        exhibitCategories.add("All Vendors");
        if (catList == null)
        {
            return;
        }

        Log.i("LOGGER", catList.toString());

        Iterator<Map<String, Object>> cIT = catList.iterator();
        while (cIT.hasNext())
        {
            Map catMap = (Map) cIT.next().get("SpaceOrderCategory");
            String catName = (String) catMap.get("name");
            exhibitCategories.add(catName);
        }
    }

    private void readExhibitTagsFromList(List tagList)
    {
        exhibitTags = new ArrayList<>();
        if (tagList == null)
        {
            return;
        }

        Iterator<Map<String, Object>> tIT = tagList.iterator();
        while (tIT.hasNext())
        {
            Map tagMap = (Map) tIT.next().get("SpaceOrderTag");
            String tagName = (String) tagMap.get("tag");
            exhibitTags.add(tagName);
        }
    }

    private void readGuestCategoriesFromList(List catList)
    {
        guestCategories = new ArrayList<>();
        // "All Guests" first, then the names from the GuestCategory entries.
        guestCategories.add("All Guests");
        if (catList == null)
        {
            return;
        }
        Iterator<Map<String, Object>> cIT = catList.iterator();
        while (cIT.hasNext())
        {
            Map catMap = (Map) cIT.next().get("GuestCategory");
            String catName = (String) catMap.get("name");
            guestCategories.add(catName);
        }
    }

    private void readFeaturedItemsFromList(List fList)
    {
        if (fList != null && fList.size() > 0)
        {
            // Items without a type are dropped, so the list can end up shorter than the source
            // section.
            featuredItems = new ArrayList<>(fList.size());
            for (Object item : fList)
            {
                FeaturedItem fi = new FeaturedItem((Map) item);
                if (fi.getType() != null)
                {
                    featuredItems.add(fi);
                }
            }
        }
        else
        {
            featuredItems = new ArrayList<>();
        }
    }

    private void readBeaconsFromList(List eList)
    {
        // An empty or missing section leaves beacons as they were, possibly null, rather than
        // clearing them.
        if (eList != null && eList.size() > 0)
        {
            beacons = new ArrayList<>();
            for (Object item : eList)
            {
                Map beaconMap = (Map) item;
                beaconMap = (Map) beaconMap.get("Beacon");
                BeaconItem beaconItem = new BeaconItem(beaconMap);
                beacons.add(beaconItem);
            }
        }
    }

    private void readVenueLocationsFromList(List vList)
    {
        // Same rule as beacons: venue locations are replaced only when the section has entries.
        if (vList != null && vList.size() > 0)
        {
            venueLocations = new ArrayList<>();
            for (Object item : vList)
            {
                Map venueLocationMap = (Map) item;
                venueLocationMap = (Map) venueLocationMap.get("VenueLocation");
                VenueLocation venueLocationItem = new VenueLocation(venueLocationMap);
                venueLocations.add(venueLocationItem);
            }
        }
    }
    // ---------------------------------------------------------------------

    // ---- End Full Data ----

    // ---- Data Finders ----

    public Guest findGuestByID(String guestID)
    {
        // guests must have been read first; returns the first exact ID match, or null.
        for (Guest guest : guests)
        {
            if (guest.getId().equals(guestID))
            {
                return guest;
            }
        }

        return null;
    }

    public Exhibit findExhibitByID(String exhibitID)
    {
        // exhibits must have been read first; returns the first exact ID match, or null.
        for (Exhibit exhibit : exhibits)
        {
            if (exhibit.getId().equals(exhibitID))
            {
                return exhibit;
            }
        }

        return null;
    }

    public List<ScheduleDay> getGuestSchedule(Guest guest)
    {
        List<ScheduleDay> guestSchedule = new ArrayList<>();
        if(guest.getScheduleIDList() != null && guest.getScheduleIDList().size() > 0)
        {
            // IDs are trimmed before lookup, unknown ones are skipped, and found items are grouped
            // into days by DataStoreUtils.
            for (String scheduleID : guest.getScheduleIDList())
            {
                ScheduleItem item = findScheduleItemByID(scheduleID.trim());
                if (item != null)
                {
                    DataStoreUtils.addItemToSchedule(guestSchedule, item);
                }
            }
        }

        return guestSchedule;
    }

    public List<ScheduleItem> getGuestScheduleItems(Guest guest)
    {
        List<ScheduleItem> guestItems = new ArrayList<>();
        List<ScheduleDay> guestSchedule = getGuestSchedule(guest);
        if(guestSchedule != null && guestSchedule.size() > 0)
        {
            for (ScheduleDay day : guestSchedule)
            {
                // Flattens the day groups back into one list, in day order.
                guestItems.addAll(day.getItems());
            }
        }

        return guestItems;
    }

    public List<Guest> getGuestList(ScheduleItem item)
    {
        List<Guest> guestList = new ArrayList<>();
        if (item.getGuestList() != null && item.getGuestList().size() > 0)
        {
            for (String id : item.getGuestList())
            {
                // Same rule as getGuestSchedule: IDs are trimmed and unknown guests are skipped.
                Guest guest = findGuestByID(id.trim());
                if (guest != null)
                {
                    guestList.add(guest);
                }
            }
        }

        return guestList;
    }

    // ---- End Finders ----

    // ---- Data Checkers ----

    public boolean hasData()
    {
        boolean hasSchedule = fullSchedule != null && fullSchedule.size() > 0;
        boolean hasExhibits = exhibits != null && exhibits.size() > 0;
        boolean hasGuests = guests != null && guests.size() > 0;

        // Any one non-empty section counts as having data.
        return hasSchedule || hasExhibits || hasGuests;
    }

    public boolean needUpdate(String eventID)
    {
        // A different event always needs a fresh download. For the same event, data is stale once
        // more than UPDATE_INTERVAL has passed or no section holds data. With lastUpdate at 0, the
        // check reports stale at any current time.
        if (!TextUtils.equals(eventID, currentEventID))
        {
            return true;
        }
        else
        {
            long t = lastUpdate + UPDATE_INTERVAL;
            long c = System.currentTimeMillis();

            return t < c || !hasData();
        }
    }

    public boolean needToShowAd()
    {
        return false;
    }

    // ---- End Data Checkers ----

    // ---- Data Getters and Setters ----
    public List<ScheduleDay> getFullSchedule(String filterString) {
        List<ScheduleDay> copy = createScheduleDayListFromFullSchedule();

        if(fullSchedule == null)
            return copy;

        // The filter is quoted so its characters match literally, and wrapped in .* so it can
        // match anywhere. DOTALL lets the match span line breaks, and String.valueOf turns a null
        // filter into the text "null". The filter "bat" matches the title "Batman Panel".
        String toMatch = String.format(".*%s.*", Pattern.quote(String.valueOf(filterString)));
        Pattern pat=Pattern.compile(toMatch,Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

        for(ScheduleDay sd : fullSchedule){
            for(ScheduleItem item : sd.getItems()){
                String title = item.getTitle();
                String description = item.getDescription();
                boolean hasMatch = pat.matcher(title).matches();
                // The description is checked only when the title did not match; matches are placed
                // into the copied day structure.
                boolean hasMatch2 = hasMatch ? hasMatch : pat.matcher(description).matches();
                if(hasMatch2)
                    DataStoreUtils.addItemToSchedule(copy, item);
            }
        }
        return copy;
    }

    public List<ScheduleDay> getFullSchedule()
    {
        return this.fullSchedule;
    }

    public void setFullSchedule(List<ScheduleDay> fullSchedule)
    {
        this.fullSchedule = fullSchedule;
    }

    public ArrayList<ScheduleDay> createScheduleDayListFromFullSchedule()
    {
        // Copies the day structure through DataStoreUtils; getFullSchedule(String) and the
        // personal schedule fill these copies without changing fullSchedule.
        return DataStoreUtils.createScheduleDayListFromSchedule(fullSchedule);
    }

    public List<ScheduleDay> getMySchedule()
    {
        return mySchedule;
    }

    public void setMySchedule(List<ScheduleDay> mySchedule)
    {
        this.mySchedule = mySchedule;
    }

    public List<ScheduleItem> getMyUpcomingScheduleItems()
    {
        return getMyUpcomingScheduleItems(0);
    }

    public List<ScheduleItem> getMyUpcomingScheduleItems(int limit)
    {
        // A limit of 0 means no limit, and count includes only items not yet ended. With limit 2
        // and items [ended, A, B, C], the result is [A, B].
        List<ScheduleItem> items = new ArrayList<>();
        int count = 0;
        if (mySchedule != null && mySchedule.size() > 0)
        {
            for (ScheduleDay day : mySchedule)
            {
                // The same check in both loops stops as soon as the limit is reached, even partway
                // through a day.
                if(count==limit && limit!=0)
                    break;
                if (day.getItems() != null && day.getItems().size() > 0)
                {
                    for (ScheduleItem item : day.getItems())
                    {
                        if(count==limit && limit!=0)
                            break;
                        if (!item.isEnded())
                        {
                            count++;
                            items.add(item);
                        }
                    }
                }
            }
        }

        return items;
    }

    public List<Guest> getMyGuests()
    {
        return myGuests;
    }

    public List<Exhibit> getMyExhibits() {return myExhibits;}

    public List<Guest> getGuests()
    {
        return guests;
    }

    public List<Guest> getFeaturedGuests() {
        return featuredGuests;
    }

    public void setGuests(List<Guest> guests)
    {
        this.guests = guests;
    }

    public void setMyGuests(List<Guest> myGuests)
    {
        this.myGuests = myGuests;
    }

    public void setMyExhibits(List<Exhibit> myExhibits) {this.myExhibits = myExhibits; }

    public List<Exhibit> getExhibits()
    {
        return exhibits;
    }

    public List<String> getExhibitTags() {
        return exhibitTags;
    }

    public List<ToDo> getMyToDo(){
        return myToDo;
    }

    public void setExhibits(List<Exhibit> exhibits)
    {
        this.exhibits = exhibits;
    }

    public List<FAQ> getFaqList()
    {
        return faqList;
    }

    public void setFaqList(List<FAQ> faqList)
    {
        this.faqList = faqList;
    }

    public List<StoryItem> getNews()
    {
        return news;
    }

    public void setNews(List<StoryItem> news)
    {
        this.news = news;
    }

    public ArrayList<String> getScheduleTags()
    {
        return scheduleTags;
    }

    public void setScheduleTags(ArrayList<String> scheduleTags)
    {
        this.scheduleTags = scheduleTags;
    }

    public String getInfoHTML()
    {
        return infoHTML;
    }

    public void setInfoHTML(String infoHTML)
    {
        this.infoHTML = infoHTML;
    }

    public boolean isScheduleFromDisk()
    {
        return scheduleFromDisk;
    }

    public void setScheduleFromDisk(boolean scheduleFromDisk)
    {
        this.scheduleFromDisk = scheduleFromDisk;
    }

    public boolean getMapImage(Context context) {
        // Loaded lazily from filesDir/MAP_<event>.png; the return value reports whether a bitmap
        // is now in memory.
        if(mapImage==null)
        {
            Log.i("BITMAP", "DOWNLOADING MAP");
            mapImage = FileUtil.readBitmapFromDisk(context.getFilesDir().getPath().toString() + "/" + getMapImageFileName());
        }
        return mapImage != null;
    }

    public void setMapImage(Bitmap image, Context context)
    {
        // The in-memory bitmap is replaced even when the file write below fails.
        this.mapImage=image;

        String filename = context.getFilesDir().getPath().toString() + "/" + getMapImageFileName();

        FileOutputStream out;

        try {
            out = new FileOutputStream(filename);
        } catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
        try {
            // With a null image, the file is still created and then closed empty.
            if(image!=null)
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public boolean getLogoImage(Context context) {
        if(logoImage==null)
        {
            Log.i("BITMAP", "DOWNLOADING LOGO");
            // Same lazy load as the map, from LOGO_<event>.png.
            logoImage = FileUtil.readBitmapFromDisk(context.getFilesDir().getPath().toString() + "/" + getLogoImageFileName());
        }

        return logoImage != null;
    }

    public void setLogoImage(Bitmap image,Context context) {
        this.logoImage=image;
        String filename = context.getFilesDir().getPath().toString() + "/" + getLogoImageFileName();
        FileOutputStream out;
        try {
            out = new FileOutputStream(filename);
        } catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
        try {
            if(image!=null)
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private String getMapImageFileName() {

        // Per-event name, so each event keeps its own cached map image.
        return "MAP_"+currentEventID+".png";
    }

    private String getLogoImageFileName() {

        return "LOGO_"+currentEventID+".png";
    }

    public ArrayList<String> getExhibitCategories()
    {
        return exhibitCategories;
    }

    public void setExhibitCategories(ArrayList<String> exhibitCategories)
    {
        this.exhibitCategories = exhibitCategories;
    }

    public ArrayList<String> getScheduleCategories()
    {
        return scheduleCategories;
    }

    public void setScheduleCategories(ArrayList<String> scheduleCategories)
    {
        this.scheduleCategories = scheduleCategories;
    }

    public ArrayList<String> getGuestCategories()
    {
        return guestCategories;
    }

    public void setGuestCategories(ArrayList<String> guestCategories)
    {
        this.guestCategories = guestCategories;
    }

    public List<BeaconItem> getBeacons()
    {
        return beacons;
    }

    public List<VenueLocation> getVenueLocations() {return venueLocations;}

    public ArrayList<Goal> getGoals()
    {
        return goals;
    }

    public void setBeacons(List<BeaconItem> beacons)
    {
        this.beacons = beacons;
    }

    public List<FeaturedItem> getFeaturedItems()
    {
        return featuredItems;
    }

    public BeaconItem findBeacon(UUID deviceUUID, String major, String minor)
    {
        return null;
    }

    // ---- End Getters and Setters ----

    public void addCredential(Credential credential, Context context)
    {
        if (credentials == null) {
            credentials = new ArrayList<>();
        }
        credentials.add(credential);
        // saveMyData also writes the credential file, so the new entry is persisted immediately.
        saveMyData(context);

    }

    public List<Credential> getCredentials() {
        // Creates an empty list on demand, so this getter never returns null.
        if (credentials == null) {
            credentials = new ArrayList<>();
        }
        return credentials;
    }

    public Credential getCredentialAtIndex(int i)
    {
        if (credentials == null) {
            credentials = new ArrayList<>();
        }
        // An out-of-range index throws from ArrayList.get.
        return credentials.get(i);
    }

    public int getNotificationID() {
        // One-shot read: the stored ID is handed out once and then reset to -1.
        int val = notificationID;
        notificationID = -1;
        return val;
    }

    public void setNotificationID(int notificationID) {
        this.notificationID = notificationID;
    }

        public void setAdDismissTime()
    {
        adDismissTime = System.currentTimeMillis();
    }

    // ---- File Name Mapping ----

    private String getMyDataFilename()
    {
        String myDataFileName = "MY_DATA_" + currentEventID;
        // A signed-in user gets a separate file: event E1 with user u7 gives MY_DATA_E1_u7.txt,
        // and without a user it is MY_DATA_E1.txt. The to-do and credential files do not include
        // the user.
        myDataFileName = MainApplication.getInstance().user_id!=null ? myDataFileName + "_" + MainApplication.getInstance().user_id : myDataFileName;
        myDataFileName = myDataFileName + ".txt";
        return myDataFileName;
    }

    private String getMyToDoFilename() {
        return "my_data_TODO_" + currentEventID + ".txt";
    }

    private String getMyCredentialFilename() {
        return "my_data_CREDENTIAL_" + currentEventID + ".txt";
    }

    private String getFullScheduleFileName()
    {
        // Cached full event data, for example full_schedule_E1.txt for event E1.
        return FULL_SCHEDULE_FILENAME + "_" + currentEventID + ".txt";
    }

    public static void addNotification(String messageText, Date startDate, String eventID, Context context) {
        // Static, so it works without loading an instance. It reads the event's notification list,
        // appends one entry with message and date, and writes the whole list back.
        String filename = "notifications"+ "_" + eventID + ".txt";
        Type type = new TypeToken<ArrayList<Map<String,Object>>>(){}.getType();
        ArrayList<Map<String, Object>> noteList = (ArrayList<Map<String,Object>>)  FileUtil.readJsonObjectFromDisk(filename, context, type);
        if (noteList == null) {
            noteList = new ArrayList<>();
        }

        Map<String, Object> noteMap = new HashMap<>();
        noteMap.put("message", messageText);
        noteMap.put("date", startDate);
        noteList.add(noteMap);

        FileUtil.writeJsonObjectToDisk(filename, context, noteList);
    }

    public static ArrayList<Map<String, Object>> getNotifications(String eventID, Context context) {
        String filename = "notifications"+ "_" + eventID + ".txt";
        Type type = new TypeToken<ArrayList<Map<String,Object>>>(){}.getType();
        ArrayList<Map<String, Object>> noteList = (ArrayList<Map<String,Object>>)  FileUtil.readJsonObjectFromDisk(filename, context, type);
        // Returns an empty list when nothing could be read.
        if (noteList == null) {
            noteList = new ArrayList<>();
        }
        return noteList;
    }
    // ---- End File Name Mapping ----
}
