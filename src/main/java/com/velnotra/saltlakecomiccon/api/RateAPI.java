/*
 * Declares the rating endpoints on the points host, one for a guest and one for a schedule entry.
 * Each one sends an event id, a target id, a user id and a value as path segments and returns a
 * JSON map.
 */
package com.velnotra.saltlakecomiccon.api;

import java.util.Map;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.http.GET;
import retrofit.http.Path;

public class RateAPI {
	private static final String BASE_URL = "https://points-host.example";
	Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();

	public interface TrackInteraction {
		@GET("/consumer_app/rate_guest/{event_id}/{user_id}/{guest_id}/{user_id}/{value}")
		Call<Map<String, Object>> rateGuest(@Path("event_id") String eventId, @Path("guest_id") String guestId, @Path("user_id") String userId, @Path("value") String value);

		@GET("/consumer_app/rate_guest/{event_id}/{user_id}/{schedule_id}/{user_id}/{value}")
		Call<Map<String, Object>> rateSchedule(@Path("event_id") String eventId, @Path("schedule_id") String scheduleId, @Path("user_id") String userId, @Path("value") String value);
	}
}
