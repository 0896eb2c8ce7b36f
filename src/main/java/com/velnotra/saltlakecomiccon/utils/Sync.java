package com.velnotra.saltlakecomiccon.utils;

import android.support.v7.app.AppCompatActivity;

public class Sync extends AppCompatActivity {

    // constant to define base URL
    private static final String BASE_URL = "http://purchase.growtix.com";

    public Sync() {
        super();
    }

    /**
     * Both methods have empty bodies, so calling addItem or removeItem has no effect and none of
     * the arguments are read.
     */
    public void addItem(String eventId, String userId, String itemId, String urltoLoadFrom, String clientId) {
    }

    public void removeItem(String eventId, String userId, String itemId, String urltoLoadFrom, String clientId) {
    }


}
