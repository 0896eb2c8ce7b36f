/*
 * Reports a user action within a section of an event, with a free-form meta string, to a remote
 * tracking endpoint. trackActionWithSection builds a Retrofit client with a Gson converter and
 * creates the TrackAPI.TrackInteraction proxy. It then enqueues the call asynchronously. Neither
 * the response nor a failure is read, so the caller never learns whether tracking succeeded.
 */
package com.velnotra.saltlakecomiccon.utils;

import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

import com.velnotra.saltlakecomiccon.api.TrackAPI;

import java.util.Map;

import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class Tracking extends AppCompatActivity {

    // constant to define base URL
    private static final String BASE_URL = "https://purchase.growtix.com";

    public Tracking() {
        super();
    }


    public void trackActionWithSection(String eventId, String userId, String section, String action, String meta) {
        // create retrofit instance
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
        // The arguments go to the API method unchanged, and enqueue returns before the request
        // completes.
        retrofit.create(TrackAPI.TrackInteraction.class).trackActionWithSection(eventId, userId, section, action, meta).enqueue(new Callback<Map<String, Object>>() {
            @Override

            public void onResponse(final Response response, Retrofit retrofit) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            }

            @Override
            public void onFailure(Throwable t) {
            }
        });

    }


}
