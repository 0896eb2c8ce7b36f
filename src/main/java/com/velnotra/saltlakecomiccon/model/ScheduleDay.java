package com.velnotra.saltlakecomiccon.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * One day of a schedule: its date at midnight and its items. Sorting is by date.
 */
public class ScheduleDay implements Comparable<ScheduleDay> {

    private Calendar day;
    private List<ScheduleItem> items = new ArrayList<ScheduleItem>();

    public ScheduleDay(Calendar day)
    {
        // This is a clone, so later changes to the caller's Calendar do not move this day.
        this.day = (Calendar) day.clone();
    }

    public Calendar getDay()
    {
        return day;
    }

    public List<ScheduleItem> getItems()
    {
        return items;
    }

    public void addItem(ScheduleItem item)
    {
        items.add(item);
    }

    /**
     * Matches by ID, since callers may pass a deserialized copy.
     */
    public void removeItem(ScheduleItem item)
    {
        Iterator<ScheduleItem> it = items.iterator();
        while (it.hasNext()) {
            // Every item with a matching ID is removed, not just the first one.
            if (it.next().getID().equals(item.getID())) {
                it.remove();
            }
        }
    }

    /**
     * For example "Thursday, January 28, 2027"; the schedule compares it with today's date in this
     * pattern.
     */
    public String getDateAsString()
    {
        // This uses the device's default locale, so day and month names follow the device.
        return new SimpleDateFormat("EEEE, MMMM d, yyyy").format(day.getTime());
    }

    public String getDayAsString()
    {
        return String.valueOf(day.get(Calendar.DAY_OF_MONTH));
    }

    public String getMonthAsString(boolean shortName)
    {
        return new SimpleDateFormat(shortName ? "MMM" : "MMMM").format(day.getTime());
    }

    @Override
    public int compareTo(ScheduleDay other)
    {
        // Calendar.compareTo compares instants, so days sort in time order.
        return day.compareTo(other.day);
    }
}
