package com.velnotra.saltlakecomiccon.model;

/**
 * An RFID credential the user has looked up, stored by Gson.
 */
public class Credential {

    private String name;
    private String key;
    /**
     * This field has no getter. Gson still stores and restores it, since Gson works on fields.
     */
    private String shortname;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getKey() { return key; }

    public void setKey(String key) { this.key = key; }

    public void setShortname(String shortname) { this.shortname = shortname; }
}
