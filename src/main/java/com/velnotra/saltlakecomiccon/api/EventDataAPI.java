/*
 * Declares three Retrofit GET endpoints on the event data host: the show list, one event's app
 * styling data and one event's cached data. The Gson converter decodes each JSON response into
 * lists and maps of plain values.
 */
package com.velnotra.saltlakecomiccon.api;

import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.http.GET;
import retrofit.http.Path;

public class EventDataAPI {
	private static final String BASE_URL = "https://data-host.example";
	Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();

	public interface GatherInterface {
		@GET("/consumer_app/get_show_list")
		Call<List<Map<String, Object>>> getEventList();

		@GET("/consumer_app/get_app_data/{event_id}")
		Call<Map<String, Object>> getEventStyle(@Path("event_id") String eventId);

		/**
		 * The event id is joined straight onto the file name with no separator, and Gson parses
		 * the body as JSON whatever the file extension.
		 */
		@GET("/data_cache/eventMobileCacheNew{event_id}.html")
		Call<Map<String, Object>> getEventData(@Path("event_id") String eventId);
	}

}
