/*
 * Plain holder for one story, with a getter and setter for each field except thumbnailURL, which
 * has only a setter. It does no parsing or checking of its own, so whatever was set, null
 * included, is returned unchanged.
 */
package com.velnotra.saltlakecomiccon.model;

/**
 * News or social post; all fields are strings so Gson can store it as is.
 */
public class StoryItem {

    private String id;
    private String name;
    private String text;
    private String content;
    /**
     * Image and story links are kept as plain strings; nothing here checks their form.
     */
    private String largeImageURL;
    private String thumbnailURL;
    private String storyURL;
    /**
     * Kept as text; nothing here parses or formats it.
     */
    private String time;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getText() { return text; }

    public void setText(String text) { this.text = text; }

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }

    public String getLargeImageURL() { return largeImageURL; }

    public void setLargeImageURL(String largeImageURL) { this.largeImageURL = largeImageURL; }

    public void setThumbnailURL(String thumbnailURL) { this.thumbnailURL = thumbnailURL; }

    public String getStoryURL() { return storyURL; }

    public void setStoryURL(String storyURL) { this.storyURL = storyURL; }

    public String getTime() { return time; }

    public void setTime(String time) { this.time = time; }
}
