/*
 * Declares the same three event data endpoints as EventDataAPI, inside a subclass of the library's
 * RetrofitNetworkLoader. Each response body is decoded by Gson into a list of maps or a single map
 * of plain values.
 */
package com.velnotra.saltlakecomiccon.api;

import com.kr4.simplenetworking.RetrofitNetworkLoader;

import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.http.GET;
import retrofit.http.Path;

public class EventListAPI extends RetrofitNetworkLoader {
	private static final String BASE_URL = "https://data-host.example";

	Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();

	public interface GatherInterface {

		@GET("/consumer_app/get_show_list")
		Call<List<Map<String, Object>>> getEventList();

		@GET("/consumer_app/get_app_data/{event_id}")
		Call<Map<String, Object>> getEventStyle(@Path("event_id") String eventId);

		/**
		 * The event id becomes part of the cached file's name, so the id alone picks which cache
		 * file is fetched.
		 */
		@GET("/data_cache/eventMobileCacheNew{event_id}.html")
		Call<Map<String, Object>> getEventData(@Path("event_id") String eventId);
	}


}
