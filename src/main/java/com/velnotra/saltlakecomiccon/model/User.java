/*
 * Holds the user's profile, session token, points and lists in public fields that can be read and
 * written directly. The setters cover only the identity and token fields.
 */
package com.velnotra.saltlakecomiccon.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user, stored by Gson.
 */
public class User {

    public String id;
    public String firstName;
    public String lastName;
    public String email;
    public String token;
    public String fb_id;
    public ArrayList<String> genres;
    /**
     * points starts at 0, and the lists start as null, until they are set or loaded.
     */
    public int points;
    /**
     * A raw List, so its element type is whatever the loaded data or the caller put in.
     */
    public List completed;

    public void setId(String id) { this.id = id; }

    public void setFirstName(String firstName) { this.firstName = firstName; }

    public void setLastName(String lastName) { this.lastName = lastName; }

    public void setEmail(String email) { this.email = email; }

    public void setToken(String token) { this.token = token; }

    public void setFb_id(String fb_id) { this.fb_id = fb_id; }
}
