/*
 * Builds the dashboard styling for one event from a parsed server response. Scalar settings and
 * colours come from the nested "ConsumerApp" map, and colours are parsed from "rgb(r, g, b)"
 * strings by convertColor. Ads come from the "ad_unit" map's "units" list, and dashboard buttons
 * from the "ConsumerAppIcon" list. Each list is filled once in the constructor and exposed as
 * public fields.
 */
package com.velnotra.saltlakecomiccon.model;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventStyle {

    public String name;
    public String event_id;
    public String date;
    public String facebook_url;
    public String facebook_page_url;
    public String slug;
    public String location;
    public String image_url;
    public Bitmap logo;
    public int primaryColor;
    public int secondaryColor;
    public int backgroundColor;
    public int buttonColor;
    public String backgroundImage;
    public int textColor;
    public boolean rounded_icons;
    public boolean icon_background;
    public boolean social_required;
    public boolean social_on;
    public boolean user_login;
    public String incentive_text;

    public boolean has_ads;
    public List<Ad> ads;

    public List<DashboardButton> buttons;

    public EventStyle(Map<String, Object> data) {
        Map<String, Object> outerData = data;
        Map<String, Object> innerData = (Map<String, Object>) outerData.get("ConsumerApp");
        // Each element of this list becomes one DashboardButton further down; the loop that does
        // this throws NullPointerException if the key is absent.
        List<Map<String, Object>> iconsData = (List<Map<String, Object>>) outerData.get("ConsumerAppIcon");

        Log.i("AD DEBUG", "RESULT:" + data.get("ad_unit"));

        // These defaults of black colours and white text only survive where the later lines do not
        // overwrite them.
        name = "";
        primaryColor = Color.rgb(0, 0, 0);
        secondaryColor = Color.rgb(0, 0, 0);
        backgroundColor = Color.rgb(0, 0, 0);
        textColor = (new Color()).rgb(255, 255, 255);


        name = (String) innerData.get("title");
        event_id = (String) innerData.get("event_id");
        date = (String) innerData.get("dates");
        facebook_url = (String) innerData.get("facebook");
        facebook_page_url = (String) innerData.get("facebook_url");
        primaryColor = convertColor((String) innerData.get("color_1"));
        secondaryColor = convertColor((String) innerData.get("color_2"));
        // Text colour is replaced only when the entry is present and not empty; otherwise it stays
        // white.
        if (!"".equals(innerData.get("text_color")) && innerData.get("text_color") != null) {
            textColor = convertColor((String)innerData.get("text_color"));
        }

        // convertColor is called directly on each of these entries, so a missing background colour
        // throws NullPointerException.
        backgroundColor = convertColor((String) innerData.get("background_color"));
        backgroundImage = (String) innerData.get("background_url");
        slug = (String) innerData.get("slug");
        location = (String) innerData.get("location");
        image_url = (String) innerData.get("logo_file_path") + "/"+ (String) innerData.get("logo_file_name") ;
        // Each flag is cast to boolean and unboxed, so any missing flag key throws
        // NullPointerException.
        rounded_icons = (boolean) innerData.get("rounded_icons");
        icon_background = (boolean) innerData.get("icon_background");
        social_required = (boolean) innerData.get("SOCIAL_REQUIRED");
        social_on = (boolean) innerData.get("SOCIAL_LOGIN");
        user_login= (boolean) innerData.get("USER_LOGIN");

        // incentive_text stays null when the key is absent.
        if (innerData.get("incentive_text") != null) {
            incentive_text = (String) innerData.get("incentive_text");
        }

        // The "ad_unit" map must be present, and its "exists" flag set, or the next lines throw
        // NullPointerException.
        Map<String, Object> adData = (Map<String, Object>) outerData.get("ad_unit");
        Log.i("AD DEBUG", "RESULT: " + adData.get("exists"));
        has_ads = (boolean) adData.get("exists");
        List<Map<String, Object>> ads_array = (List<Map<String,Object>>) adData.get("units");

        ads = new ArrayList<Ad>();
        buttons = new ArrayList<DashboardButton>();


        // A missing "units" list leaves ads empty; null entries inside the list are skipped.
        if (ads_array != null) {
            for(Map<String,Object> adsentry : ads_array){
                Log.i("ADD DATA", "data:"+ adsentry);

                if (adsentry != null) {
                    ads.add(new Ad(adsentry));
                }

            }
        }

        buttons = new ArrayList<DashboardButton>();
        if (primaryColor == 0) primaryColor = (new Color()).GRAY;
        if (secondaryColor == 0) secondaryColor = (new Color()).BLACK;
        if (backgroundColor == 0) backgroundColor = (new Color()).DKGRAY;


        // Buttons keep the order of the icon list.
        for (Map<String, Object> icondata : iconsData) {
            buttons.add(new DashboardButton(icondata));
        }


    }

    public String getName() {
        if (name != "") return name;
        else return "";
    }

    /**
     * Strips "rgb(" and ")", splits on commas and parses the first three trimmed parts. For
     * example, "rgb(12, 34, 56)" becomes ["12", " 34", " 56"] and then Color.rgb(12, 34, 56).
     * Fewer than two parts returns opaque black, and a null argument throws NullPointerException.
     */
    private int convertColor(String s) {
        System.out.println(s);
        s = s.replace("rgb(", "");
        s = s.replace(")", "");


        String[] components = s.split(",");
        if (components.length < 2) return(Color.rgb(0,0,0));
        int r = 0;
        int g = 0;
        int b = 0;

        if (components[0] != "0")  r = Integer.parseInt(components[0].trim());
        if (components[1] != "0")  g = Integer.parseInt(components[1].trim());
        if (components[2] != "0") b = Integer.parseInt(components[2].trim());
        return(Color.rgb(r, g, b));
    }

}
