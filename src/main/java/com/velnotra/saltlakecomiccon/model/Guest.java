/*
 * Builds a guest from a decoded map of string fields, reading every field once in the constructor;
 * after that the getters only return what was stored. Schedule IDs are split out of one
 * comma-joined string, and category names are pulled from a separate list of maps. Both lists
 * start empty, so a caller gets an empty list rather than null when either source is absent.
 */
package com.velnotra.saltlakecomiccon.model;

import com.velnotra.saltlakecomiccon.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Guest read from the "Guest" map of a guest entry, with the names of its "GuestCategory" list.
 */
public class Guest {

    private String id;
    private String first_name;
    private String last_name;
    private String bio;
    private String photo_op_amount;
    private String autograph_amount;
    private String booth_number;
    private String imagePath;
    private String imageName;
    private boolean spotlight;
    private List<String> categories = new ArrayList<String>();
    private List<String> scheduleIDList = new ArrayList<String>();

    public Guest(Map<String, Object> guest, List<Map<String, Object>> categoryList)
    {
        id = (String) guest.get("id");
        first_name = (String) guest.get("first_name");
        last_name = (String) guest.get("last_name");
        bio = (String) guest.get("bio");
        photo_op_amount = (String) guest.get("photo_op_amount");
        autograph_amount = (String) guest.get("autograph_amount");
        booth_number = (String) guest.get("booth_number");
        imagePath = (String) guest.get("featured_file_path");
        imageName = (String) guest.get("featured_file_name");
        // Only a real Boolean true counts. A missing key, a null, or another type such as the
        // string "true" leaves the guest out of the spotlight.
        spotlight = Boolean.TRUE.equals(guest.get("spotlight"));

        // "schedule_ids" is a comma-separated list; callers trim each ID.
        String scheduleIDs = (String) guest.get("schedule_ids");
        if (scheduleIDs != null && scheduleIDs.length() > 0) {
            // Pieces are kept exactly as split, so "12, 15" is stored as "12" and " 15". Trailing
            // empty pieces are dropped by split.
            for (String scheduleID : scheduleIDs.split(",")) {
                scheduleIDList.add(scheduleID);
            }
        }
        if (categoryList != null) {
            for (Map<String, Object> category : categoryList) {
                // A category map without a "name" adds a null entry to the list.
                categories.add((String) category.get("name"));
            }
        }
    }

    public String getId()
    {
        return id;
    }

    public String getFirstName()
    {
        return first_name;
    }

    public String getLastName()
    {
        return last_name;
    }

    public String getName()
    {
        return first_name + " " + last_name;
    }

    public String getBio()
    {
        return bio;
    }

    public String getPhoto_op_amount()
    {
        return photo_op_amount;
    }

    public String getAutograph_amount()
    {
        return autograph_amount;
    }

    public String getBooth_number()
    {
        return booth_number;
    }

    /**
     * Null when no image name is set; otherwise path + "/" + name, relative to an image root.
     */
    public String getFullImagePath()
    {
        if (imageName == null) return null;
        // With a path "guests" and a name "a.jpg", the result is "guests/a.jpg".
        return imagePath + "/" + imageName;
    }

    public String getImageUrl()
    {
        // Prefixes the relative path from getFullImagePath with the shared image base URL from
        // Constants.
        return Constants.BASE_IMAGE_URL + getFullImagePath();
    }

    public List<String> getCategories()
    {
        return categories;
    }

    public List<String> getScheduleIDList()
    {
        return scheduleIDList;
    }

    public boolean isSpotlight()
    {
        return spotlight;
    }
}
