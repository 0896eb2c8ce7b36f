/*
 * Serializable event summary taken from the nested "ConsumerApp" map: the title, the event id, the
 * dates and a logo URL joined from path and file name.
 */
package com.velnotra.saltlakecomiccon.model;

import java.io.Serializable;
import java.util.Map;

public class EventInfo implements Serializable {

    public String name;
    public String event_id;
    public String date;
    public String image_url;

    public EventInfo(Map<String,Object> data) {
        // A missing "ConsumerApp" entry makes the next line throw NullPointerException.
        Map<String, Object> innerData = (Map<String, Object>) data.get("ConsumerApp");
        name = (String) innerData.get("title");
        event_id = (String) innerData.get("event_id");
        date = (String) innerData.get("dates");
        // String concatenation turns a missing part into "null", e.g. a null path with file
        // "logo.png" gives "null/logo.png".
        image_url = (String) innerData.get("logo_file_path") + "/"+ (String) innerData.get("logo_file_name") ;
    }

    @Override
    public String toString()
    {
        return name + ": " + event_id;
    }
}
