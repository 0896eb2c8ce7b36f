/*
 * Goal record parsed from a map whose numeric fields arrive as strings. id and type are required,
 * points and meta default to 0 when absent, and complete always starts false.
 */
package com.velnotra.saltlakecomiccon.model;

import java.util.Map;

public class Goal {

    public String name;
    public int id;
    public int type;
    public String description;
    public String value;
    public int points;
    public int meta = 0;
    public Boolean complete;

    public Goal(Map<String, Object> data) {
        name = (String) data.get("name");
        // Integer.parseInt throws NumberFormatException on a missing or non-numeric id or type, so
        // construction fails.
        id = Integer.parseInt((String)data.get("id"));
        type = Integer.parseInt((String)data.get("type"));
        description = (String) data.get("description");
        value = (String)data.get("value");
        if (data.get("points") != null) {
            points = Integer.parseInt((String) data.get("points"));
        } else points = 0;
        complete = false;
        // meta keeps its field initializer of 0 when the key is absent.
        if (data.get("meta") != null) {
            meta = Integer.parseInt((String)data.get("meta"));
        }
    }
}
