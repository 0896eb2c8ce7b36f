/*
 * Static helpers over schedule data and raw parsed maps. One searches a nested tree of maps and
 * lists, depth first, for the first event_id value. The others read and update a list of schedule
 * days that is kept sorted by day, with each day's items sorted too. addItemToSchedule is what
 * keeps that order: it files an item under its day, creating and sorting in a new day when needed.
 * Callers pass in and own the lists, which are changed in place.
 */
package com.velnotra.saltlakecomiccon.utils;

import android.util.Log;

import com.velnotra.saltlakecomiccon.model.ScheduleDay;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataStoreUtils
{
    /**
     * For each key, returns its value if the key is event_id; otherwise it descends into a map
     * value, or into each map inside a list value, and returns the first non-null hit. Other
     * values, and lists nested directly inside lists, are not searched. Returns null when nothing
     * is found.
     */
    public static String findEventID(Map<?, ?> map)
    {
        for (Object key : map.keySet())
        {

            if (key.equals("event_id"))
            {
                Log.i("DataStore", "Found Event ID: " + map.get("event_id"));
                // The cast throws if the stored value is not a String.
                return (String)map.get("event_id");
            }
            else
            {
                Object obj = map.get(key);

                if (obj instanceof Map<?, ?>)
                {
                    Log.i("DataStore", "Found Map at: " + key + " -- Going deeper... ");
                    String eventID = findEventID((Map<?, ?>) obj);

                    if (eventID != null) return eventID;
                }
                else if (obj instanceof List<?>)
                {
                    Log.i("DataStore", "Found List at: " + key + " --  Traversing... ");
                    List<?> values = (List<?>)obj;

                    for (Object o : values)
                    {
                        if (o instanceof Map<?, ?>)
                        {
                            Log.i("DataStore", "Found Map in list -- Going deeper... ");
                            String eventID = findEventID((Map<?, ?>) o);

                            if (eventID != null) return eventID;
                        }
                    }
                }
            }
        }

        return null;
    }


    public static ScheduleDay getScheduleForDay(List<ScheduleDay> schedule, int selectedDayIndex)
    {
        if (schedule == null || schedule.size() <= 0) return null;

        // An index within range is taken as a list position, so with three days index 1 returns
        // the second day without checking its items.
        if (schedule.size() > selectedDayIndex) return schedule.get(selectedDayIndex);

        // Only reached for an index at or past the end: falls back to the first day whose first
        // item carries that day index.
        for (ScheduleDay scheduleDay : schedule)
        {
            if (areItemsForSelectedDay(scheduleDay.getItems(), selectedDayIndex))
            {
                return scheduleDay;
            }
        }

        return null;
    }


    private static boolean areItemsForSelectedDay(List<ScheduleItem> items, int selectedDayIndex)
    {
        return (items != null && items.size() > 0 && items.get(0).getDayIndex() == selectedDayIndex);
    }


    public static void addItemToSchedule(List<ScheduleDay> schedule, ScheduleItem itemToAdd)
    {
        ScheduleDay scheduleDay = null;
        // Items starting before 5 AM belong to the previous day, as in the full schedule.
        Calendar itemDay = itemToAdd.getStartDateForScheduleDay();
        // For example, a start of 130 is under 500, so the item is filed under the day before.
        if (itemToAdd.getStartTimeAsInt() < 500) itemDay.add(Calendar.DAY_OF_MONTH, -1);

        for (int i = 0; i < schedule.size(); i++)
        {
            ScheduleDay day = schedule.get(i);

            // The day lookup is linear, and equals must match exactly for an existing day to be
            // reused; otherwise a new day is added.
            if (day.getDay().equals(itemDay))
            {
                scheduleDay = day;
                break;
            }
        }

        if (scheduleDay == null)
        {
            scheduleDay = new ScheduleDay(itemDay);
            scheduleDay.addItem(itemToAdd);
            schedule.add(scheduleDay);
            // Re-sorting after appending keeps the day list in order for the positional lookup in
            // getScheduleForDay.
            Collections.sort(schedule);
        }
        else
        {
            scheduleDay.addItem(itemToAdd);
        }

        // Items are re-sorted on every add, whichever branch ran.
        Collections.sort(scheduleDay.getItems());
    }


    public static ArrayList<ScheduleDay> createScheduleDayListFromSchedule(List<ScheduleDay> schedule)
    {
        ArrayList<ScheduleDay> days = new ArrayList<>();

        if (schedule == null || schedule.size() <= 0) return days;

        for (ScheduleDay scheduleDay : schedule)
        {
            // Each copy is built from the day value alone; no items are added to it.
            ScheduleDay newDay = new ScheduleDay(scheduleDay.getDay());
            days.add(newDay);
        }

        return days;
    }
}
