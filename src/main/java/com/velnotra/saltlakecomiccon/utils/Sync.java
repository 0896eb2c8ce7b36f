/*
 * Sends add-item and remove-item requests for an event and user to a remote sync service, and does
 * not wait for the result. Each method builds a new Retrofit client with a Gson converter for the
 * fixed base URL. It creates the matching SyncAPI proxy and enqueues the call asynchronously with
 * the shared callback, so the caller gets neither a result nor an error. No other state is kept,
 * and the two methods can be called in any order.
 */
package com.velnotra.saltlakecomiccon.utils;

import com.velnotra.saltlakecomiccon.api.SyncAPI;

import java.util.Map;

import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class Sync {

    // constant to define base URL
    private static final String BASE_URL = "http://purchase.growtix.com";

    public Sync() {
        super();
    }

    // The replies are not read, and failures are swallowed as in Tracking.
    private final Callback<Map<String, Object>> ignore = new Callback<Map<String, Object>>() {
        @Override
        public void onResponse(Response<Map<String, Object>> response, Retrofit retrofit) {
        }

        @Override
        public void onFailure(Throwable t) {
        }
    };

    /**
     * The five arguments go to addItemWithSection unchanged and in the same order. enqueue returns
     * at once and the request runs later.
     */
    public void addItem(String eventId, String userId, String itemId, String type, String token) {
        // A Retrofit instance is built on every call, and nothing is cached between calls.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
        retrofit.create(SyncAPI.AddItem.class).addItemWithSection(eventId, userId, itemId, type, token).enqueue(ignore);
    }

    /**
     * Works like addItem but goes through the RemoveItem interface.
     */
    public void removeItem(String eventId, String userId, String itemId, String type, String token) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
        retrofit.create(SyncAPI.RemoveItem.class).removeItemWithSection(eventId, userId, itemId, type, token).enqueue(ignore);
    }


}
