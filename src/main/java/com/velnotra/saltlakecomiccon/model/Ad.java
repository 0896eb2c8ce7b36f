/*
 * Ad entry read from a parsed map, where "img" becomes image and "src" becomes url; missing keys
 * leave null.
 */
package com.velnotra.saltlakecomiccon.model;

import java.util.Map;

public class Ad {

    public String image;
    public String url;

    public Ad(Map<String, Object> data) {
        image = (String)data.get("img");
        url = (String)data.get("src");

    }
}
