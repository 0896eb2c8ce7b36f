/*
 * Declares one Retrofit GET on the points host that records a user action for an event. The
 * section, action and meta values become path segments after a fixed Android segment, and the JSON
 * reply comes back as a map.
 */
package com.velnotra.saltlakecomiccon.api;

import java.util.Map;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.http.GET;
import retrofit.http.Path;

public class TrackAPI {
	private static final String BASE_URL = "https://points-host.example";
	Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();

	public interface TrackInteraction {
		@GET("/consumer_app/track/{event_id}/{user_id}/Android/{section}/{action}/{meta}")
		Call<Map<String, Object>> trackActionWithSection(@Path("event_id") String eventId, @Path("user_id") String userId, @Path("section") String section, @Path("action") String action, @Path("meta") String meta);
	}
}
