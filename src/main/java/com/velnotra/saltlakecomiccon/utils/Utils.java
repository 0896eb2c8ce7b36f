/*
 * Static helpers that coerce loosely typed numbers, turn a past timestamp into a relative English
 * phrase, check whether an intent has a handler, and provide reminder choices. getReminderTimes
 * and reminderTimeToMinutes use the same four label constants. A label picked from the list
 * therefore maps back to its minute count, and editing a label's text changes both sides together.
 */
package com.velnotra.saltlakecomiccon.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Utils {

    private static final String TEN_MINUTES_BEFORE = "10 Minutes Before";
    private static final String TWENTY_MINUTES_BEFORE = "20 Minutes Before";
    private static final String THIRTY_MINUTES_BEFORE = "30 Minutes Before";
    private static final String ONE_HOUR_BEFORE = "1 Hour Before";

    static ArrayList<String> reminderTimes = null;

    /**
     * Accepts a String or a Double. A null, an unparseable string or any other type, such as an
     * Integer, yields 0.0, so a real zero cannot be told apart from bad input. For example, "2.5"
     * gives 2.5 and "abc" gives 0.0.
     */
    public static Double doubleFromStringOrDouble(Object string) {

        if (string == null) {
            return 0.0;
        }

        if (string instanceof String) {
            try {
                Double result = Double.parseDouble((String) string);
                return result;
            } catch (Exception e) {
                return 0.0;
            }

        } else if (string instanceof Double) {
            return (Double) string;
        }

        return 0.0;
    }

    /**
     * Picks the largest unit that is at least one, checking years, then days, then hours, then
     * minutes. A zero timestamp, a future timestamp or a gap under a minute gives "Just Now". For
     * example, a 90-minute gap has diffDays 0 and diffHours 1, so it returns "About an hour ago".
     */
    public static String translatePastTimeIntoHumanReadableFormat(long oldestTimestamp) {

        String returnDate = "Just Now";

        long now = System.currentTimeMillis();
        long diff = now - oldestTimestamp;
        if (oldestTimestamp == 0 || diff < 0) {
            return returnDate;
        }

        long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
        long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);
        long diffHours = TimeUnit.MILLISECONDS.toHours(diff);
        long diffDays = TimeUnit.MILLISECONDS.toDays(diff);
        // Years are whole 365-day blocks, so 729 days is still "1 year ago" and 730 days is "2
        // years ago".
        int diffYears = ((int) diffDays / 365);

        if (diffYears > 0) {
            if (diffYears == 1) {
                returnDate = "1 year ago";
            } else {
                returnDate = String.format("%d years ago", diffYears);
            }
        } else if (diffDays > 0) {
            if (diffDays == 1) {
                returnDate = "Yesterday";
            } else {
                returnDate = String.format("%d days ago", diffDays);
            }
        } else if (diffHours > 0) {
            if (diffHours == 1) {
                returnDate = "About an hour ago";
            } else {
                returnDate = String.format("%d hours ago", diffHours);
            }
        } else if (diffMinutes > 0) {
            if (diffMinutes == 1) {
                returnDate = "About one minute ago";
            } else {
                returnDate = String.format("%d minutes ago", diffMinutes);
            }
        }

        return returnDate;

    }

    /**
     * Returns true when at least one activity resolves the intent with MATCH_DEFAULT_ONLY, so
     * callers can check before starting it.
     */
    public static boolean intentIsAvailable(Context context, Intent intent) {
        final PackageManager mgr = context.getPackageManager();
        List<ResolveInfo> list =
                mgr.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The list is built on the first call and cached in the static field. Every later call returns
     * that same mutable list, so a caller that changes it changes what later callers see.
     */
    public static ArrayList<String> getReminderTimes() {
        if (reminderTimes == null) {
            reminderTimes = new ArrayList<>(4);

            reminderTimes.add(Utils.TEN_MINUTES_BEFORE);
            reminderTimes.add(Utils.TWENTY_MINUTES_BEFORE);
            reminderTimes.add(Utils.THIRTY_MINUTES_BEFORE);
            reminderTimes.add(Utils.ONE_HOUR_BEFORE);
        }
        return reminderTimes;
    }

    /**
     * Matching is exact and case-sensitive against the label constants. A null or any other string
     * gives 0, for example "1 Hour Before" gives 60 and "1 hour before" gives 0.
     */
    public static int reminderTimeToMinutes(String reminderTime) {
        if (reminderTime == null) {
            return 0;
        } else if (reminderTime.equals(Utils.TEN_MINUTES_BEFORE)) {
            return 10;
        } else if (reminderTime.equals(Utils.TWENTY_MINUTES_BEFORE)) {
            return 20;
        } else if (reminderTime.equals(Utils.THIRTY_MINUTES_BEFORE)) {
            return 30;
        } else if (reminderTime.equals(Utils.ONE_HOUR_BEFORE)) {
            return 60;
        } else {
            return 0;
        }
    }
}
