/*
 * Declares the calls on the points host that add an item to, or remove an item from, a user's
 * saved items for an event. Both take the same five path segments in the same order, the item, its
 * type and a token, and differ only in the add or remove step of the path. Each returns the
 * decoded JSON map.
 */
package com.velnotra.saltlakecomiccon.api;

import java.util.Map;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.http.GET;
import retrofit.http.Path;

public class SyncAPI {
	private static final String BASE_URL = "https://points-host.example";
	Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();

	public interface AddItem {
		/**
		 * The type segment tells the server what kind of item it receives, and the token is sent
		 * in the path alongside it.
		 */
		@GET("/consumer_app/add_item/{event_id}/{user_id}/{item}/{type}/{token}")
		Call<Map<String, Object>> addItemWithSection(@Path("event_id") String eventId, @Path("user_id") String userId, @Path("item") String item, @Path("type") String type, @Path("token") String token);
	}

	public interface RemoveItem {
		@GET("/consumer_app/remove_item/{event_id}/{user_id}/{item}/{type}/{token}")
		Call<Map<String, Object>> removeItemWithSection(@Path("event_id") String eventId, @Path("user_id") String userId, @Path("item") String item, @Path("type") String type, @Path("token") String token);
	}
}
