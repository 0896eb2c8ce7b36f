/*
 * Dashboard button description copied field by field from a parsed map of strings; absent keys
 * leave the matching field null.
 */
package com.velnotra.saltlakecomiccon.model;

import java.util.Map;

public class DashboardButton {

    public String custom_category;
    public String icon_id;
    public String icon_set;
    public String name;
    public String type;
    public String custom_icon;
    public String custom_url;

    public DashboardButton(Map<String, Object> data) {

        // The display name comes from the "icon_name" key, not from a "name" key.
        name = (String)data.get("icon_name");
        icon_id = (String)data.get("icon_id");
        icon_set = (String)data.get("icon_set");
        type = (String)data.get("type");
        custom_category = (String)data.get("custom_category");
        custom_icon = (String)data.get("custom_icon");
        custom_url = (String)data.get("custom_url");
    }
}
