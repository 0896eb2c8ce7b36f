package com.velnotra.saltlakecomiccon.model;

import java.util.Map;

/**
 * A room or hall of the venue; the schedule filter uses its numeric ID.
 */
public class VenueLocation {

    public String id;
    public String name;

    public VenueLocation(Map<String, Object> data) {
        // The ID is kept as a string. The schedule filter compares it as text, with "0" meaning
        // all locations.
        id = (String) data.get("id");
        name = (String) data.get("name");
    }
}
