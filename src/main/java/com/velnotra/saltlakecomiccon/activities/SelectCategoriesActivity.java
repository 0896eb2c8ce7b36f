/*
 * Lets the user toggle event categories in a grid and choose one venue location, then returns both
 * to the caller. The launch intent carries all categories, the already selected ones and a
 * SET_LOCATION id. onCreate fills the grid, applies the location id to the button label, and fills
 * a second list with "All Locations" followed by each venue location from DataStore. Two overlays
 * share the screen: the location button hides the filter overlay and shows the location list, and
 * choosing a row swaps them back. The filter button returns RESULT_OK with the chosen categories
 * and location, where "0" means all locations.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.adapters.CategoryListAdapter;
import com.velnotra.saltlakecomiccon.listrows.text.PickerTextRow;
import com.velnotra.saltlakecomiccon.model.VenueLocation;
import com.velnotra.saltlakecomiccon.store.DataStore;

import java.util.ArrayList;
import java.util.List;

public class SelectCategoriesActivity extends ActionBarActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private GridView gridView;
	private CategoryListAdapter adapter;
	private ArrayList<String> selectedCategories;
	private ArrayList<String> categories;
	public static final String CATEGORIES = "categories";
	public static final String SELECTED_CATEGORIES = "selectedCategories";
	public static final String SELECTED_LOCATION = "selectedLocation";

	private View filterButton;

	private LinearLayout locationSelectionOverlay;
	private LinearLayout filterOverlay;
	private Button locationFilterButton;
	private ListView locationList;
	private ListRowAdapter locationAdapter;
	/**
	 * Holds "0" for all locations or a venue location id; this value is returned under
	 * SELECTED_LOCATION.
	 */
	public String filter_location_id;
	public String selected_location_name;
	private VenueLocation locations;

	public static Intent getIntent(Context context, ArrayList<String> categories, ArrayList<String> selectedCategories) {
		Intent intent = new Intent(context, SelectCategoriesActivity.class);
		intent.putStringArrayListExtra(CATEGORIES, categories);
		intent.putStringArrayListExtra(SELECTED_CATEGORIES, selectedCategories);
		// The location defaults to "0", meaning all locations.
		intent.putExtra("SET_LOCATION", "0");
		return intent;
	}

	/**
	 * Ids are compared as integers, so "7" and "07" match, and a null or non-numeric id makes
	 * parseInt throw NumberFormatException. The loop does not stop at the first match, so if
	 * several locations share an id the last one names the button. With no match the id is still
	 * kept, but the button text is left unchanged.
	 */
	public void setLocationID(String id){
		filter_location_id = id;
		int location_id = Integer.parseInt(id);
		if ("0".equals(id)){
			locationFilterButton.setText("All Locations");



		}else{
			List<VenueLocation> venue_locations = DataStore.getInstance(this).getVenueLocations();

			for (VenueLocation loc : venue_locations){
				int temp_id= Integer.parseInt(loc.id);
				if (temp_id == location_id){
					filter_location_id = id;
					selected_location_name = loc.name;
					locationFilterButton.setText(loc.name);

				}
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter_schedule);

		gridView = (GridView) findViewById(R.id.gridview);

		filterButton = findViewById(R.id.filterButton);
		filterButton.setOnClickListener(this);

		locationSelectionOverlay = (LinearLayout) findViewById(R.id.locationSelectionOverlay);
		filterOverlay = (LinearLayout) findViewById(R.id.filterOverlay);
		locationFilterButton = (Button) findViewById(R.id.locationFilterButton);
		locationList = (ListView) findViewById(R.id.locationList);

		locationFilterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				locationSelectionOverlay.setVisibility(View.VISIBLE);
				filterOverlay.setVisibility(View.GONE);
			}
		});

		categories = getIntent().getStringArrayListExtra(CATEGORIES);
		selectedCategories = getIntent().getStringArrayListExtra(SELECTED_CATEGORIES);
		// getIntent() sets this key to "0" (all locations); a caller may put its own id in its place.
		String set_location_id = getIntent().getStringExtra("SET_LOCATION");
		// Must run after locationFilterButton is looked up above, because setLocationID writes its
		// label.
		setLocationID(set_location_id);

		// A missing selection list starts empty, so taps in the grid can add to it.
		if (selectedCategories == null)
			selectedCategories = new ArrayList<String>();

		adapter = new CategoryListAdapter(this);
		adapter.setData(categories, selectedCategories);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

		parseLocations();
	}

	private void parseLocations(){
		ArrayList<String> filterCategories = new ArrayList<String>();

		// "All Locations" takes row 0, so each venue location sits one row below its index in the
		// DataStore list.
		filterCategories.add(0,"All Locations");
		List<VenueLocation> venueLocations = DataStore.getInstance(this).getVenueLocations();
		for (VenueLocation location : venueLocations) {
			filterCategories.add(location.name);
		}

		locationAdapter = new ListRowAdapter(this);
		locationList.setAdapter(locationAdapter);
		// The grid and this list share one item-click handler; onItemClick tells them apart by
		// adapterView.
		locationList.setOnItemClickListener(this);

		setupListRows(filterCategories);
	}

	private void setupListRows(ArrayList<String> categories) {
		List<ListRow> cellData = new ArrayList<ListRow>();

		if (categories != null) {
			for (String category : categories) {
				cellData.add(new PickerTextRow(category));
			}
		}

		locationAdapter.setRows(cellData);
	}


	@Override
	public void onClick(View view) {
		if (view == filterButton) {

			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			intent.putStringArrayListExtra(SELECTED_CATEGORIES, selectedCategories);
			intent.putExtra(SELECTED_LOCATION, filter_location_id);
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (adapterView == locationList){


			if (position == 0){
				//all locations selected
				locationFilterButton.setText("All Locations");
				filter_location_id = "0";

				locationSelectionOverlay.setVisibility(View.GONE);
				filterOverlay.setVisibility(View.VISIBLE);

			}else{
			// Subtracts one for the "All Locations" row, so row 3 maps to venue location index 2.
			// This depends on DataStore returning the locations in the same order as when the list
			// was built.
			VenueLocation location = DataStore.getInstance(this).getVenueLocations().get(position - 1);
			filter_location_id = location.id;


				locationFilterButton.setText(location.name);
				locationSelectionOverlay.setVisibility(View.GONE);
				filterOverlay.setVisibility(View.VISIBLE);

		}
		}else{
			// Each tap toggles the category: a selected one is removed and any other is added. The
			// adapter then gets the updated lists to redraw.
			String category = categories.get(position);
			if (selectedCategories.contains(category))
				selectedCategories.remove(category);
			else
				selectedCategories.add(category);
			adapter.setData(categories, selectedCategories);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the menu key, so it never reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
