/*
 * Serializable event map record built from a parsed map. It holds the name, the id, the file path
 * joined from the path and name keys, and width and height; image is left null by the constructor.
 */
package com.velnotra.saltlakecomiccon.model;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.Serializable;
import java.util.Map;

public class EventMaps  implements Serializable {

    public String name;
    public String id;
    public String file_name;
    public Bitmap image;
    public double width;
    public double height;


    public EventMaps(Map<String, Object> data) {
        name = (String) data.get("name");
        id = (String) data.get("id");
        // A missing path or file name appears as the text "null" in the joined string.
        file_name = (String) data.get("event_map_file_path") + "/" + data.get("event_map_file_name");
        // The values are cast to Double and unboxed, so a missing width or height throws
        // NullPointerException.
        width = (Double) data.get("width");
        height = (Double) data.get("height");

        Log.i("MAP", name + " " + file_name);
    }
}
