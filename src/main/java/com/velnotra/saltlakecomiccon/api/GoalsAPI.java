/*
 * Declares the endpoints on the points host that add and read a user's points, list an event's
 * affiliate products and record user interactions. Each call is a GET whose data travels only as
 * path segments, and its JSON response is decoded by Gson. The user, event and key values go in
 * the path of both point calls, so a caller needs all three for each one.
 */
package com.velnotra.saltlakecomiccon.api;

import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.http.GET;
import retrofit.http.Path;

public class GoalsAPI {
	private static final String BASE_URL = "https://points-host.example";
	Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();

	public interface AddPoints {
		/**
		 * Every value, including the point count, is a String path segment, so callers must format
		 * numbers as text before making the call.
		 */
		@GET("/consumer_app/add_points/{user_id}/{event_id}/{key}/{points}/{task}")
		Call<String> addPoints(@Path("user_id") String userId, @Path("event_id") String eventId, @Path("key") String key, @Path("points") String points, @Path("task") String task);
	}

	public interface GetPoints {
		@GET("/consumer_app/get_points/{user_id}/{event_id}/{key}")
		Call<Map<String, Object>> getPoints(@Path("user_id") String userId, @Path("event_id") String eventId, @Path("key") String key);
	}

	public interface GetProduct {
		@GET("/point_affiliates/get_affiliate_products/{event_id}")
		Call<List<Map<String, Object>>> getProducts(@Path("event_id") String eventId);
	}

	public interface TrackInteraction {
		/**
		 * The platform segment is fixed to Android, while section, action and meta fill the last
		 * three segments in that order.
		 */
		@GET("/consumer_app/track/{event_id}/{user_id}/Android/{section}/{action}/{meta}")
		Call<Map<String, Object>> trackActionWithSection(@Path("event_id") String eventId, @Path("user_id") String userId, @Path("section") String section, @Path("action") String action, @Path("meta") String meta);
	}
}
