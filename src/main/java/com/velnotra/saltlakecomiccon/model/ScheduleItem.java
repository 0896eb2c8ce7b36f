/*
 * Holds one schedule entry built from a decoded event map, together with the day index and event
 * ID the caller passes in and a reminder lead time set later. The constructor parses times into
 * Calendars once; the formatting and day-bucketing helpers read them back, and the match methods
 * test category, location and tags for filtering. scheduleNotifications, removeNotifications and
 * getNotificationIntent share one PendingIntent identity built from the item ID, so a later cancel
 * finds the alarm an earlier call set. Items order by start time, then by title.
 */
package com.velnotra.saltlakecomiccon.model;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.velnotra.saltlakecomiccon.receivers.ScheduleItemNotificationReceiver;
import com.velnotra.saltlakecomiccon.utils.Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Schedule entry read from a map. Times are "yyyy-MM-dd HH:mm:ss" in the device's zone; sorting is
 * by start, then title.
 */
public class ScheduleItem implements Serializable, Comparable<ScheduleItem> {

    private String id;
    private String title;
    private String description;
    private String locationName;
    private String locationID;
    private String imagePath;
    private String imageName;
    private String map_id;
    private String category;
    private String eventID;
    private double x;
    private double y;
    private int dayIndex;
    private int minutesToNotify;
    private Calendar startDate;
    private Calendar endDate;
    private List<String> guestList = new ArrayList<String>();
    private List<String> scheduleTags = new ArrayList<String>();

    public ScheduleItem(Map<String, Object> event, int dayIndex, String eventID)
    {
        this.dayIndex = dayIndex;
        this.eventID = eventID;
        id = (String) event.get("id");
        title = (String) event.get("title");
        description = (String) event.get("description");
        locationName = (String) event.get("location");
        locationID = (String) event.get("venue_location_id");
        imagePath = (String) event.get("featured_file_path");
        imageName = (String) event.get("featured_file_name");
        // An end time that is missing or can't be parsed leaves endDate null, which getEndTime and
        // isEnded handle.
        startDate = parseDate((String) event.get("start_time"));
        endDate = parseDate((String) event.get("end_time"));

        Object x_result = event.get("app_x");
        Object y_result = event.get("app_y");
        // Coordinates are taken only as a pair. If either one is missing, both stay 0.0.
        if (x_result != null && y_result != null) {
            x = Utils.doubleFromStringOrDouble(x_result);
            y = Utils.doubleFromStringOrDouble(y_result);
        }
        map_id = (String) event.get("event_map_id");

        // "guest_ids" is a comma-separated list; callers trim each ID.
        String guests = (String) event.get("guest_ids");
        if (guests != null && guests.length() > 0) {
            for (String guestID : guests.split(",")) {
                guestList.add(guestID);
            }
        }
        // The category arrives as a nested map and only its "name" is kept. A missing map leaves
        // category null, and matchesScheduleCategory then never matches.
        Map<String, String> catmap = (Map<String, String>) event.get("ScheduleCategory");
        if (catmap != null) {
            category = catmap.get("name");
        }
        // Each tag map adds its "tag" value. Tags are compared later by exact, case-sensitive
        // equality.
        List<Map<String, String>> tagslist = (List<Map<String, String>>) event.get("ScheduleTag");
        if (tagslist != null) {
            for (Map<String, String> tag : tagslist) {
                scheduleTags.add(tag.get("tag"));
            }
        }
    }

    private static Calendar parseDate(String date)
    {
        // A null or unparseable time gives a null Calendar instead of an exception.
        if (date == null) return null;
        try {
            Calendar calendar = Calendar.getInstance();
            // Locale.US keeps parsing independent of the device language. The zone is the device
            // default, so the same string maps to different instants on devices in different
            // zones.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(String pattern, Calendar calendar)
    {
        // Locale.US keeps "h:mma" output as "AM"/"PM" and keeps day and month names in English,
        // whatever the device language.
        return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
    }

    public String getID()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    /**
     * Never null, since the search matches against it.
     */
    public String getDescription()
    {
        return description != null ? description : "";
    }

    public String getLocationName()
    {
        return locationName;
    }

    public String getEventID()
    {
        return eventID;
    }

    public int getDayIndex()
    {
        return dayIndex;
    }

    /**
     * Null when no image name is set, like Exhibit.getPromoImage.
     */
    public String getFullImagePath()
    {
        if (imageName == null) return null;
        return imagePath + "/" + imageName;
    }

    public double getX()
    {
        return x;
    }

    public double getY()
    {
        return y;
    }

    public String getMapId()
    {
        return map_id;
    }

    public List<String> getGuestList()
    {
        return guestList;
    }

    public List<String> getScheduleTags()
    {
        return scheduleTags;
    }

    public Calendar getStartDate()
    {
        return startDate;
    }

    /**
     * Midnight of the start's calendar date, a new instance each call; the 5 AM rule is applied by
     * the callers.
     */
    public Calendar getStartDateForScheduleDay()
    {
        Calendar day = Calendar.getInstance();
        // Copies the instant into a fresh Calendar so that zeroing the time fields never changes
        // startDate. A start at 1:30 AM gives midnight at the start of that same day.
        day.setTimeInMillis(startDate.getTimeInMillis());
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    public String getStartDateString()
    {
        return format("EEE, MMM d", startDate);
    }

    /**
     * For example "1:30PM".
     */
    public String getStartTime()
    {
        return format("h:mma", startDate);
    }

    /**
     * "" when the item has no end time.
     */
    public String getEndTime()
    {
        return endDate != null ? format("h:mma", endDate) : "";
    }

    /**
     * 24-hour HHmm, so 1:30 PM gives 1330 and 12:15 AM gives 15.
     */
    public int getStartTimeAsInt()
    {
        return startDate.get(Calendar.HOUR_OF_DAY) * 100 + startDate.get(Calendar.MINUTE);
    }

    public boolean isEnded()
    {
        // Compares now with the end time, or with the start when there is no end. An item without
        // an end therefore counts as ended once it has started.
        return Calendar.getInstance().after(endDate != null ? endDate : startDate);
    }

    public int getMinutesToNotify()
    {
        return minutesToNotify;
    }

    public void setMinutesToNotify(int minutesToNotify)
    {
        this.minutesToNotify = minutesToNotify;
    }

    public boolean matchesScheduleCategory(String categoryName)
    {
        // Both sides are trimmed and compared ignoring case, so a category " Panels" matches
        // "panels". categoryName must not be null.
        return category != null && category.trim().equalsIgnoreCase(categoryName.trim());
    }

    /**
     * "0" stands for all locations.
     */
    public boolean matchesScheduleLocation(String locationID)
    {
        return "0".equals(locationID) || locationID.equals(this.locationID);
    }

    public boolean matchesScheduleTags(ArrayList<String> tags, String locationID)
    {
        // The first shared tag decides the result, which is then just the location test. An empty
        // tag list, or one with no shared tag, gives false.
        for (String tag : tags) {
            if (scheduleTags.contains(tag)) {
                return matchesScheduleLocation(locationID);
            }
        }
        return false;
    }

    /**
     * Sets an alarm minutesToNotify before the start, unless there is no reminder or the time has
     * passed; the receiver checks the push setting when it comes due. The item ID is the request
     * code, so one alarm is kept per item.
     */
    public void scheduleNotifications(Context context)
    {
        // The long literal makes the product a long. For a 10-minute reminder the alarm is 600000
        // ms before the start.
        long alarmTime = startDate.getTimeInMillis() - minutesToNotify * 60000L;
        // A zero or negative lead time means no reminder. An alarm time already in the past is
        // skipped rather than fired at once.
        if (minutesToNotify <= 0 || alarmTime < System.currentTimeMillis()) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm comes due.
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, getNotificationIntent(context));
    }

    public void removeNotifications(Context context)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling needs an equal PendingIntent: the same receiver class and the same request
        // code. Extras are not compared, so the ID-based request code is what finds the alarm.
        alarmManager.cancel(getNotificationIntent(context));
    }

    private PendingIntent getNotificationIntent(Context context)
    {
        Intent intent = new Intent(context, ScheduleItemNotificationReceiver.class);
        intent.putExtra("scheduleItemID", id);
        intent.putExtra("eventID", eventID);
        // The ID is parsed as an int for the request code, so it must be numeric.
        // FLAG_UPDATE_CURRENT refreshes the extras on a matching existing intent, and
        // FLAG_IMMUTABLE stops their holder from altering them.
        return PendingIntent.getBroadcast(context, Integer.valueOf(id), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public int compareTo(ScheduleItem other)
    {
        int result = startDate.compareTo(other.startDate);
        // Items with the same start instant fall back to title order, so they sort alphabetically.
        return result != 0 ? result : getTitle().compareTo(other.getTitle());
    }
}
