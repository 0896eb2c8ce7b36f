package com.velnotra.saltlakecomiccon.model;

/**
 * A to-do note, stored by Gson. The ID is a primitive int, since the store compares IDs with ==.
 */
public class ToDo {

    /**
     * This stays 0 until it is set.
     */
    private int id;
    private String text;
    private String eventID;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getText() { return text; }

    public void setText(String text) { this.text = text; }

    /**
     * This field has no getter. Gson stores eventID by field.
     */
    public void setEventID(String eventID) { this.eventID = eventID; }
}
