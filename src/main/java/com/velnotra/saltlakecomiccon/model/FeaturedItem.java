/*
 * Classifies one featured entry from a parsed map as a schedule item, a guest or an announcement,
 * by which keys are present. It also records the linked id and an image path joined from file path
 * and name. Schedule and guest entries keep only the nested id and image. Announcements also keep
 * title and content, but only count as such when content exists and the image path is real. Any
 * exception while parsing leaves type null.
 */
package com.velnotra.saltlakecomiccon.model;

import java.util.Map;

public class FeaturedItem {
    public static final String ANNOUNCEMENT = "ANNOUNCEMENT";
    public static final String GUEST = "GUEST";
    public static final String SCHEDULE = "SCHEDULE";

    private String title;
    private String content;
    private String type; // "ANNOUNCEMENT" | "GUEST" | "SCHEDULE"
    private String idForType;
    private String imagePath; // contains URL to image.

    public FeaturedItem(Map<String, Object> data) {
        try {
            // The "ScheduleTag" key decides the case, but the data is read from the separate
            // "Schedule" map. A missing "Schedule" map throws and falls into the catch.
            if (data.containsKey("ScheduleTag")) { // SCHEDULE
                Map<String, Object> scheduleMap = (Map<String, Object>) data.get("Schedule");
                idForType = (String) scheduleMap.get("id");
                Object thumbnail = scheduleMap.get("featured_file_path");
                // A missing file path gives an image path beginning "null/".
                this.imagePath = thumbnail + "/" + scheduleMap.get("featured_file_name") ;
                type = SCHEDULE;
            }
            else if (data.containsKey("CelebrityCategory")) { // GUEST
                Map<String, Object> guestMap = (Map<String, Object>) data.get("Guest");
                idForType = (String) guestMap.get("id");
                Object thumbnail = guestMap.get("featured_file_path");
                this.imagePath = thumbnail + "/" + guestMap.get("featured_file_name") ;
                type = GUEST;
            } else { // ANNOUNCEMENT?
                this.title = (String) data.get("title");
                this.content = (String) data.get("content");
                Object heroImg = data.get("app_news_file_path");
                this.imagePath = heroImg + "/" + data.get("app_news_file_name");
                // The "null" prefix marks a missing file path. For example, app_news_file_path
                // absent and name "a.png" gives "null/a.png", so the type is null even when
                // content exists.
                if (this.content != null && !imagePath.startsWith("null")) {
                    this.type = ANNOUNCEMENT;
                } else {
                    type = null;
                }
            }
        } catch (Exception ex) {
            // type stays null on error.
            type = null;
        }
    }

    public String getType() {
        return this.type;
    }
    public void setType(String type) {
        this.type = type;
    }

    public String getIdForType() {
        return this.idForType;
    }
    public void setIdForType(String idForType) {
        this.idForType = idForType;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getTitle() {
        return this.title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return this.content;
    }
    public void setContent(String content) {
        this.content = content;
    }
}
