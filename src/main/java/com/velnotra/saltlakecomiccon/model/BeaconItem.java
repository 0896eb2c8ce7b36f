/*
 * Builds one beacon record from a parsed map: its identity (id, UUID key, major, minor), display
 * text, action with its metadata, range, alert title, tracking URL, usage count, timeout, and
 * repeatable and active flags. The constructor is the only code that assigns fields, so
 * beaconRegion, seenBeacon and lastFound keep their defaults of null, false and 0.
 */
package com.velnotra.saltlakecomiccon.model;

import android.graphics.Region;

import java.util.Map;
import java.util.UUID;

public class BeaconItem {


    private String id;
    private UUID key;
    private String major;
    private String minor;
    private String name;
    private String description;
    private String action;
    private String type;
    private String actionMeta;
    private String beaconRange;
    private String alertTitle;
    private String trackingURL;
    private String usageCount;
    private long timeout;
    private boolean repeatable;
    private boolean active;

    private Region beaconRegion;
    private boolean seenBeacon;
    private long lastFound;

    static int foo = 0;

    public BeaconItem(Map<String,Object> data) {
        id = (String)data.get("id");
        // UUID.fromString throws on a key that is not in UUID form, and a missing key fails here
        // too, so such records cannot be built.
        key = UUID.fromString((String)data.get("key"));
        major = (String) data.get("major");
        minor = (String) data.get("minor");
        name = (String) data.get("name");
        description = (String) data.get("description");
        action = (String) data.get("action");
        type = (String) data.get("type");
        actionMeta = (String) data.get("action_meta");
        alertTitle = (String) data.get("alert_title");
        trackingURL = (String) data.get("tracking_url");
        beaconRange = (String) data.get("beacon_range");
        // Both flags are unboxed from Boolean, so a missing "repeatable" or "active" entry throws
        // NullPointerException.
        repeatable = (Boolean) data.get("repeatable");
        active = (Boolean) data.get("active");

        usageCount = (String) data.get("usage_count");
        String timeoutString = (String) data.get("timeout");
        // The timeout arrives as a string; a missing one gives 0, and a non-numeric one throws
        // NumberFormatException.
        if (timeoutString != null) timeout = Long.valueOf(timeoutString);
        else timeout = 0;

        // Integer.valueOf throws NumberFormatException when major or minor is present but not a
        // decimal integer, which aborts construction.
        if (major != null) {
            int majorValue = Integer.valueOf(major);
        }

        if (minor != null) {
            int minorValue = Integer.valueOf(minor);
        }
    }


}
