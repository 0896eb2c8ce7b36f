/*
 * Shows the event schedule one day at a time, with tabs for the full schedule, the user's own
 * schedule and a tag/location filter, plus a text search and a schedule-category picker in the
 * header. Most user actions change a few state fields (activeSchedule, selectedDay, searchString,
 * selectedScheduleCategory, selectedScheduleTags, filterLocationID) and then call setupSchedule,
 * which rebuilds the list from DataStore. Picker, filter and reminder screens are started for a
 * result and handled in onActivityResult by request code. onCreate restores saved state before
 * onCreateView builds the views, and onResume loads the list or jumps to an item named by a
 * pending notification.
 */
package com.velnotra.saltlakecomiccon.fragments.dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.PickerActivity;
import com.velnotra.saltlakecomiccon.activities.SelectCategoriesActivity;
import com.velnotra.saltlakecomiccon.activities.ShowOnMapActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScheduleItemDetailActivity;
import com.velnotra.saltlakecomiccon.fragments.AddToScheduleFragment;
import com.velnotra.saltlakecomiccon.listrows.ScheduleItemRow;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.model.ScheduleDay;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.utils.DataStoreUtils;
import com.velnotra.saltlakecomiccon.utils.Utils;
import com.velnotra.saltlakecomiccon.views.ScheduleDayPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ScheduleFragment extends AddToScheduleFragment implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, ScheduleDayPicker.ScheduleDayPickerListener {

	public final static String TAG = "SCHEDULE_FRAGMENT";
    /**
     * Values of activeSchedule, the tab in use; setupSchedule picks its data source and
     * highlighted tab from this.
     */
    public final static int ACTIVE_SCHEDULE_FULL = 0;
    public final static int ACTIVE_SCHEDULE_MY = 1;
    public final static int ACTIVE_SCHEDULE_FILTER = 2;

	/**
	 * Request codes that tell the filter, category-picker and reminder-time results apart in
	 * onActivityResult.
	 */
	private final static int REQUEST_CODE_FILTER = 9001;
	public final static int REQUEST_CODE_SELECT_CATEGORY = 9002;
	public final static int REQUEST_CODE_SELECT_TIME = 9003;

	private View rootView;
	String event_id;
	EventStyle style;

	private TextView scheduleCategoryName;
	private View scheduleHeader;
	private ImageView scheduleIcon;
	private TextView fullScheduleText;
	private TextView myScheduleText;
	private TextView filterText;
	private LinearLayout searchContainer;
	private LinearLayout scheduleListContainer;
	private ListView scheduleListView;
	private ImageView searchCancel;
	private EditText searchEditText;
	private ScheduleDayPicker dayPicker;

	private View emptyView;
	private ListRowAdapter scheduleAdapter;
	private String searchString;
	boolean showSearch = false;

	/**
	 * Shared list state read by setupSchedule; the first four fields and searchString and
	 * showSearch are the state saved in onSaveInstanceState.
	 */
	private int activeSchedule = ACTIVE_SCHEDULE_FULL;
	/**
	 * Index into the list of days that setupSchedule builds, not a date.
	 */
	private int selectedDay = 0;
	/**
	 * Day currently shown; setupListRows and onItemClick both index its item list, so rows and
	 * clicks stay aligned.
	 */
	private ScheduleDay selectedScheduleDay;
	/**
	 * "0" means no location is chosen, as tested in setupSchedule.
	 */
	private String filterLocationID;
	private ArrayList<String> selectedScheduleTags;
	private String selectedScheduleCategory;
	/**
	 * False until setupSchedule has done its one-time jump to today; onCreateView clears it, so
	 * every new view jumps again.
	 */
	private boolean resetTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	    if(savedInstanceState == null) selectedDay = 0;
		// The location filter is cleared on each view creation and is not saved, so a restored
		// filter tab with no tags falls back to the full schedule.
		filterLocationID = "0";
	    // Keeps the keyboard closed when the screen opens even though the layout holds a search
	    // field.
	    getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		rootView = (LinearLayout) inflater.inflate(R.layout.fragment_schedule,
                container, false);

		scheduleHeader = rootView.findViewById(R.id.scheduleHeader);
		scheduleCategoryName = (TextView) rootView.findViewById(R.id.scheduleCategoryName);
		scheduleListContainer = (LinearLayout) rootView.findViewById(R.id.scheduleListContainer);
		scheduleListView = (ListView) rootView.findViewById(R.id.scheduleListView);
		scheduleIcon = (ImageView) rootView.findViewById(R.id.scheduleIcon);
		fullScheduleText = (TextView) rootView.findViewById(R.id.fullScheduleText);
		myScheduleText = (TextView) rootView.findViewById(R.id.myScheduleText);
		filterText = (TextView) rootView.findViewById(R.id.filterText);
		emptyView = rootView.findViewById(R.id.scheduleEmptyView);
		searchContainer = (LinearLayout) rootView.findViewById(R.id.searchContainer);
		searchCancel = (ImageView) rootView.findViewById(R.id.searchCancel);
		searchEditText = (EditText) rootView.findViewById(R.id.searchEditText);
		dayPicker = (ScheduleDayPicker)rootView.findViewById(R.id.dayPicker);
		dayPicker.setDayPickerListener(this);

		// The My Schedule tab is removed when the app has no personal schedule; hideSearch checks
		// the same flag before showing it again.
		if(!MainApplication.getInstance().allows_personal_schedule)
			myScheduleText.setVisibility(View.GONE);

		resetTime = false;
		searchEditText.setOnEditorActionListener(this);
		scheduleHeader.setOnClickListener(this);
		fullScheduleText.setOnClickListener(this);
		myScheduleText.setOnClickListener(this);
		filterText.setOnClickListener(this);
		scheduleIcon.setOnClickListener(this);
		searchCancel.setOnClickListener(this);

		scheduleAdapter = new ListRowAdapter(getActivity());
		scheduleListView.setAdapter(scheduleAdapter);
		scheduleListView.setOnItemClickListener(this);

		if(savedInstanceState != null) {
			searchString = (String)savedInstanceState.get("searchString");
			showSearch = savedInstanceState.getBoolean("showSearch", false);
			// A restored non-blank search reopens the search bar with its text but without focus
			// or keyboard; a blank one reopens it only if it was open.
			if(searchString != null && searchString.trim().length() > 0) {
				searchEditText.setText(searchString);
				showSearch(false);
			} else if(showSearch) {
				showSearch(false);
			}
		}

		// The day picker is always filled from the full schedule, whatever tab is active, starting
		// at the restored or zero day.
		List<ScheduleDay> scheduleDays = DataStore.getInstance(getActivity()).getFullSchedule();
		dayPicker.setScheduleData(getActivity(), scheduleDays,selectedDay);
		scheduleListView.setFastScrollEnabled(false);

		return rootView;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String selectedCategory = null;
		if(getArguments()!=null)
		    selectedCategory = getArguments().getString("selectedCategory");

		if(savedInstanceState != null) {
			activeSchedule = savedInstanceState.getInt("activeSchedule", ACTIVE_SCHEDULE_FULL);
			// These values are restored before onCreateView runs, which keeps the restored day
			// (it resets selectedDay to 0 only when there is no saved state).
			selectedDay = savedInstanceState.getInt("selectedDay");
			searchString = savedInstanceState.getString("searchString");
			showSearch = savedInstanceState.getBoolean("showSearch");
			selectedScheduleCategory = savedInstanceState.getString("selectedScheduleCategory");
		}

		// Category comes from saved state first, then the "selectedCategory" argument, then "All
		// Schedules", so it is never null after onCreate.
		if(selectedScheduleCategory == null) selectedScheduleCategory = selectedCategory;
		if(selectedScheduleCategory == null) selectedScheduleCategory = "All Schedules";
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Tags and location are not saved; see the note on filterLocationID.
		bundle.putInt("activeSchedule", activeSchedule);
		bundle.putString("searchString",searchString);
		bundle.putBoolean("showSearch", showSearch);
		bundle.putInt("selectedDay", selectedDay);
		bundle.putString("selectedScheduleCategory",selectedScheduleCategory);
	}

	@Override
    public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A notification ID of zero or more opens My Schedule on that item's day; any negative ID
		// just reloads the current view.
		int notificationID = DataStore.getInstance(getActivity()).getNotificationID();
		if (notificationID >= 0) showMyScheduleForItem(notificationID);
		else {
			setupSchedule();
		}
	}

	/**
	 * Opening search hides the Full and My tabs, leaving the filter tab and the search bar;
	 * setFocus is false when restoring state so the keyboard stays down.
	 */
	private void showSearch(boolean setFocus) {
		showSearch =true;
		if(setFocus) {
		    searchEditText.requestFocus();
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
		}
		searchContainer.setVisibility(View.VISIBLE);
		fullScheduleText.setVisibility(View.GONE);
		myScheduleText.setVisibility(View.GONE);
	}

	/**
	 * Clears the search text and state as well as hiding the bar, then reloads the list so results
	 * from the old search are dropped.
	 */
	private void hideSearch() {
		showSearch = false;
		searchString = null;
		searchEditText.setText("");
		searchContainer.setVisibility(View.GONE);
		fullScheduleText.setVisibility(View.VISIBLE);
		if(MainApplication.getInstance().allows_personal_schedule)
			myScheduleText.setVisibility(View.VISIBLE);
		hideKeyboard();
		setupSchedule();
	}

	private void scrollToTop() {
		// The instant setSelection moves to the top at once, and the smooth scroll then settles
		// row 0 flush at the top edge.
		scheduleListView.setSelection(0);
		scheduleListView.smoothScrollToPositionFromTop(0, 0);
	}

	@Override
	protected void setupSchedule() {
        event_id = DataStore.getCurrentEventID();
        style = EventStyleStore.getInstance(getActivity()).getEventStyleById(event_id);

		// Never null here, since onCreate and onActivityResult both fall back to "All Schedules".
		scheduleCategoryName.setText(selectedScheduleCategory.toUpperCase());

		List<ScheduleDay> scheduleDays;
		// My Schedule wins over search, and a non-blank search wins over category and tag filters,
		// so search results ignore the selected category and tags.
		if (activeSchedule == ACTIVE_SCHEDULE_MY) {
			highlightMyScheduleTab();
			scheduleDays = DataStore.getInstance(getActivity()).getMySchedule();

		} else if (searchString != null && searchString.trim().length() > 0) {
			scheduleDays = DataStore.getInstance(getActivity()).getFullSchedule(searchString);

		} else {
			scheduleDays = DataStore.getInstance(getActivity()).getFullSchedule();
			Log.i("EVENTAPP", selectedScheduleCategory);
			scheduleDays = filterScheduleByCategory(scheduleDays);

			if (activeSchedule == ACTIVE_SCHEDULE_FULL) {
				highlightFullScheduleTab();
			} else if (activeSchedule == ACTIVE_SCHEDULE_FILTER) {
				highlightFilterTab();
				boolean tagsSelected = false;
				boolean locationSelected = false;

				if (selectedScheduleTags != null && selectedScheduleTags.size() > 0) {
					tagsSelected = true;
				}
				if (!"0".equals(filterLocationID)) {
					locationSelected = true;
				}
				// A filter tab with no tags and location "0" switches back to the full schedule
				// and reruns this method, which then takes the full-tab branch and ends.
				if (!locationSelected && !tagsSelected) {
					activeSchedule = ACTIVE_SCHEDULE_FULL;
					setupSchedule();
					return;
				}
				scheduleDays = filterScheduleByTags(scheduleDays);
			}
		}

		// The saved day index is applied to the filtered list, so the same index can name a
		// different day once filters change.
		selectedScheduleDay = DataStoreUtils.getScheduleForDay(scheduleDays, selectedDay);

		// A missing day, a null item list or an empty one all show the empty view rather than the
		// list.
		if(selectedScheduleDay == null || selectedScheduleDay.getItems()== null || selectedScheduleDay.getItems().size()==0){
			showEmptyView();
		}else {
			setupListRows();
			showListView();
		}

		// On first load, jump to today and to the item starting in the current hour
		if(!resetTime) {
			// Set before daySelectedNoScroll, which calls this method again; setting it afterwards
			// would restart the jump on every nested call.
			resetTime = true;
			Boolean hit = false;
			int dayCount = 0;
			if(scheduleDays!=null) {
				for (ScheduleDay s : scheduleDays) {
					Calendar c = Calendar.getInstance();
					SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMM d, yyyy");
					String formattedDate = format.format(c.getTime());
					// Today is formatted in the device's default locale as full weekday, month
					// name, day and year, then compared without case against each day's trimmed
					// date string.
					if (formattedDate.equalsIgnoreCase(s.getDateAsString().trim())) {
						dayPicker.setSelectedDay(getActivity(), dayCount);
						// Reloads the list for today's index; when that index is already selected
						// nothing reloads and the current rows stay.
						daySelectedNoScroll(dayCount);
						if (s.getItems() != null && s.getItems().size() > 0) {
							int itemCount = 0;
							for (ScheduleItem si : s.getItems()) {
								if (!hit) {
									// Formats the current hour with zero minutes, so 14:37 gives
									// "1400" and 9:05 gives "0900", parsed to 1400 and 900 for
									// comparison with the item's start time.
									SimpleDateFormat timeFormatter = new SimpleDateFormat("HH00");
									String formattedTime = timeFormatter.format(c.getTime());
									// Only an item starting exactly on the hour matches, and hit
									// is never reset, so at most the first such item across all
									// days is selected.
									if (si.getStartTimeAsInt() == Integer.parseInt(formattedTime)) {
										hit = true;
										scheduleListView.setSelection(itemCount);
									}
								}
								itemCount++;
							}
						}
					}
					dayCount++;
				}
			}
		}
	}

	/**
	 * Collects each distinct tag from every item of every day, skipping null or empty tag lists,
	 * then sorts them in natural String order; tags b, A, b give A, b.
	 */
	private ArrayList<String> getFilterTagsForSchedule(List<ScheduleDay> scheduleDays) {
		ArrayList<String> tags = new ArrayList<String>();
		if (scheduleDays != null && scheduleDays.size() > 0) {
			for (ScheduleDay day : scheduleDays) {
				if (day.getItems() != null && day.getItems().size() > 0) {
					for (ScheduleItem item : day.getItems()) {
						if (item.getScheduleTags() != null && item.getScheduleTags().size() > 0) {
							for (String s : item.getScheduleTags()) {
								if (!tags.contains(s))
									tags.add(s);
							}
						}
					}
				}
			}
		}
		Collections.sort(tags);
		return tags;
	}

	/**
	 * Returns the input list as it is for no category or "all schedules" in any case; otherwise
	 * builds a new list holding only the items that match the category.
	 */
	private List<ScheduleDay> filterScheduleByCategory(List<ScheduleDay> schedule) {
		ArrayList<ScheduleDay> filteredSchedule = DataStoreUtils.createScheduleDayListFromSchedule(schedule);

		if (selectedScheduleCategory == null || selectedScheduleCategory.equalsIgnoreCase("all schedules")) {
			return schedule;
		}

		if (schedule != null && schedule.size() > 0) {
			for (ScheduleDay day : schedule) {
				for (ScheduleItem item : day.getItems()) {
					if (item.matchesScheduleCategory(selectedScheduleCategory)) {
						DataStoreUtils.addItemToSchedule(filteredSchedule, item);
					}
				}
			}
		}
		return filteredSchedule;
	}

	/**
	 * Keeps items that match the chosen location alone when no tags are chosen, or that match the
	 * tags together with the location otherwise; callers reach it only after setupSchedule has
	 * checked that a tag or a location is set.
	 */
	public List<ScheduleDay> filterScheduleByTags(List<ScheduleDay> scheduleDays) {
		ArrayList<ScheduleDay> filteredSchedule = DataStoreUtils.createScheduleDayListFromSchedule(scheduleDays);
		if (scheduleDays != null && scheduleDays.size() > 0) {
			for (ScheduleDay day : scheduleDays) {
				for (ScheduleItem item : day.getItems()) {
					//No Tags...Location Only
					if (selectedScheduleTags.size() < 1) {
						if (item.matchesScheduleLocation(filterLocationID)) {
							DataStoreUtils.addItemToSchedule(filteredSchedule, item);
						}
					} else {
						if (item.matchesScheduleTags(selectedScheduleTags, filterLocationID)) {
							DataStoreUtils.addItemToSchedule(filteredSchedule, item);
						}
					}
				}
			}
		}
		return filteredSchedule;
	}

	/**
	 * One row per item in the same order as selectedScheduleDay, so list position equals item
	 * index; each row sends its button clicks back to onClick.
	 */
	private void setupListRows() {
		List<ListRow> rows = new ArrayList<ListRow>();
		for (ScheduleItem item : selectedScheduleDay.getItems()) {
			ScheduleItemRow row = new ScheduleItemRow(item, true);
			row.setClickListener(this);
			rows.add(row);
		}
		scheduleAdapter.setRows(rows);
	}

	private void highlightMyScheduleTab() {
		// A primaryColor of 0 counts as unset, and the tab then keeps whatever background it had;
		// text colours are always set.
		if(style != null && style.primaryColor != 0) {
			myScheduleText.setBackgroundColor(style.primaryColor);
		}

		myScheduleText.setTextColor(getActivity().getResources().getColor(R.color.highlight_text_color));
		fullScheduleText.setBackgroundResource(R.color.transparent);
		fullScheduleText.setTextColor(getActivity().getResources().getColor(R.color.highlight_off_text_color));
		filterText.setBackgroundResource(R.color.transparent);
		filterText.setTextColor(getActivity().getResources().getColor(R.color.highlight_off_text_color));
	}

	private void highlightFullScheduleTab() {
		if(style != null && style.primaryColor != 0) {
			fullScheduleText.setBackgroundColor(style.primaryColor);
		}
		fullScheduleText.setTextColor(getActivity().getResources().getColor(R.color.highlight_text_color));
		myScheduleText.setBackgroundResource(R.color.transparent);
		myScheduleText.setTextColor(getActivity().getResources().getColor(R.color.highlight_off_text_color));
		filterText.setBackgroundResource(R.color.transparent);
		filterText.setTextColor(getActivity().getResources().getColor(R.color.highlight_off_text_color));
	}

	private void highlightFilterTab() {
		fullScheduleText.setBackgroundResource(R.color.transparent);
		fullScheduleText.setTextColor(getActivity().getResources().getColor(R.color.highlight_off_text_color));
		myScheduleText.setBackgroundResource(R.color.transparent);
		myScheduleText.setTextColor(getActivity().getResources().getColor(R.color.highlight_off_text_color));

		if(style != null && style.primaryColor != 0) {
			filterText.setBackgroundColor(style.primaryColor);
		}
		filterText.setTextColor(getActivity().getResources().getColor(R.color.highlight_text_color));
	}

	private void showListView() {
		scheduleListView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
	}

	private void showEmptyView() {
		scheduleListView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}

	private void showFilterActivity() {
		// Filter choices come from the full schedule narrowed by the current category, not from a
		// search or My Schedule.
		List<ScheduleDay> scheduleDays = DataStore.getInstance(getActivity()).getFullSchedule();
		scheduleDays = filterScheduleByCategory(scheduleDays);
		ArrayList<String> filters = getFilterTagsForSchedule(scheduleDays);
		// Needs at least two distinct tags; with zero or one the filter screen is not opened and a
		// toast explains why.
		if (filters != null && filters.size() > 1) {
			Intent intent = SelectCategoriesActivity.getIntent(getActivity(),filters,selectedScheduleTags);
			// Current tags and location are passed in so the filter screen opens with the present
			// choices.
			intent.putExtra("SET_LOCATION", filterLocationID);
			startActivityForResult(intent, REQUEST_CODE_FILTER);
		} else {
			Toast.makeText(getActivity(),"Filter is not available for the selected schedule type",Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the Full or My tab that is already active does nothing.
		if (v == fullScheduleText && activeSchedule != ACTIVE_SCHEDULE_FULL) {
			activeSchedule = ACTIVE_SCHEDULE_FULL;
			setupSchedule();

		} else if (v == myScheduleText && activeSchedule != ACTIVE_SCHEDULE_MY) {
			activeSchedule = ACTIVE_SCHEDULE_MY;
			setupSchedule();

		} else if (v == filterText) {
			showFilterActivity();

		} else if (v == scheduleIcon) {
			// Search results are used only outside My Schedule, so the icon first moves to the
			// full schedule and then toggles the search bar.
			if (activeSchedule == ACTIVE_SCHEDULE_MY) {
				activeSchedule = ACTIVE_SCHEDULE_FULL;
				setupSchedule();
			}
			if(showSearch) {
				hideSearch();
			} else {
				showSearch(true);
			}

		} else if (v == searchCancel) {
			hideSearch();

		} else if (v == scheduleHeader) {
			// The header opens a picker of schedule categories with the current one marked; the
			// answer arrives under REQUEST_CODE_SELECT_CATEGORY.
			ArrayList<String> categories = DataStore.getInstance(getActivity()).getScheduleCategories();
			Intent intent = PickerActivity.getIntent(getActivity(), "SCHEDULE_CATEGORY", "Select a Schedule", categories, selectedScheduleCategory);
			intent.putExtra("PICKER_TYPE", "schedule");
			startActivityForResult(intent, REQUEST_CODE_SELECT_CATEGORY);

		} else if (v.getTag() != null && v.getTag() instanceof ScheduleItem) {
			if (v.getId() == R.id.showOnMapText) {
				ScheduleItem item = (ScheduleItem) v.getTag();
				showMapForItem(item);

			} else if (v.getId() == R.id.addRemoveText) {
				ScheduleItem item = (ScheduleItem) v.getTag();
				// Removal happens at once and reloads the list; adding goes through the reminder
				// picker first and finishes in onActivityResult.
				if (DataStore.getInstance(getActivity()).isItemInMySchedule(item)) {
					DataStore.getInstance(getActivity()).removeItemFromMySchedule(item,
							getActivity(), true);
					setupSchedule();

				} else {
					showAlertTimePicker(item);
				}
			}
		}
	}

	private void showAlertTimePicker(ScheduleItem item) {
		// Offers the reminder times with "10 Minutes Before" preselected; the item is passed along
		// and returned in the "TAG" extra.
		Intent intent = PickerActivity.getIntent(getActivity(), item, "Would you like to be reminded?", "No Thanks", Utils.getReminderTimes(), "10 Minutes Before");
		startActivityForResult(intent, REQUEST_CODE_SELECT_TIME);

	}

	@Override
	public void daySelected(int position) {
		if (selectedDay != position) {
			selectedDay = position;
			setupSchedule();
			scrollToTop();
		}
	}

	/**
	 * Same as daySelected without the scroll to top, so setupSchedule can choose its own row
	 * during the first-load jump.
	 */
	public void daySelectedNoScroll(int position) {
		if (selectedDay != position) {
			selectedDay = position;
			setupSchedule();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
		// The list index maps directly to selectedScheduleDay's items because setupListRows builds
		// the rows in that order.
		ScheduleItem item = selectedScheduleDay.getItems().get(index);
		if (item != null) {
			Intent intent = new Intent(getActivity(), ScheduleItemDetailActivity.class);
			intent.putExtra("scheduleItemID", item.getID());
			startActivity(intent);
		}
	}

	private void showMapForItem(ScheduleItem item) {
		// When the current event has no map the tap is ignored with no message.
		boolean hasMap = EventConfiguration.getInstance(getActivity()).getSelectedEvent().isHasMap();
		if (!hasMap) return;

		double xMark = item.getX();
		double yMark = item.getY();
		Intent intent = new Intent(getActivity(), ShowOnMapActivity.class);
		intent.putExtra("xMark", xMark); intent.putExtra("yMark", yMark);
		intent.putExtra("map_id", item.getMapId());

		// A null map ID or "0" means no map location, so a dialog is shown instead of the map
		// screen.
		if (item.getMapId() == null || item.getMapId().equals("0")){
			new AlertDialog.Builder(getActivity())
					.setTitle("Sorry")
					.setCancelable(false)
					.setMessage("There is not currently a map location associated with this item.")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					})
					.show();
		}else {
			startActivity(intent);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Runs for any editor action, so the keyboard closes and the search is applied or cleared
		// for each action the field sends.
		hideKeyboard();
		String search = v.getText().toString();
		if (search.trim().length() > 0) {
			searchString = search;
			showSearch(false);

		} else hideSearch();

		scheduleAdapter.notifyDataSetChanged();
		setupSchedule();
		return true;
	}

	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}


	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
		// A confirmed filter switches to the filter tab and replaces both tags and location with
		// the returned values.
		if (reqCode == REQUEST_CODE_FILTER && resCode == Activity.RESULT_OK) {
			activeSchedule = ACTIVE_SCHEDULE_FILTER;
			selectedScheduleTags = data.getStringArrayListExtra("selectedCategories");
			filterLocationID = data.getStringExtra("selectedLocation");
			setupSchedule();

		} else if (reqCode == REQUEST_CODE_SELECT_CATEGORY && resCode == Activity.RESULT_OK) {
			String category = data.getStringExtra("SELECTED_VALUE");
			// A missing SELECTED_VALUE counts as a change and reaches the blank check further down.
			if (!selectedScheduleCategory.equals(category)) {
				activeSchedule = ACTIVE_SCHEDULE_FULL;
				//reset tags
				if(selectedScheduleTags!=null)
					selectedScheduleTags.clear();

				selectedScheduleCategory = category;
				if (selectedScheduleCategory == null || selectedScheduleCategory.trim().equals(""))
					selectedScheduleCategory = "All Schedules";
				setupSchedule();
			}
		} else if (reqCode == REQUEST_CODE_SELECT_TIME) {
			if (resCode == Activity.RESULT_OK) {
				String reminderTime = data.getStringExtra("SELECTED_VALUE");
				// The chosen reminder label is turned into minutes before the item is added to My
				// Schedule.
				int time = Utils.reminderTimeToMinutes(reminderTime);
                addScheduleItemToMySchedule((ScheduleItem) data.getSerializableExtra("TAG"), time);
                // With push disabled the reminder would not reach the user, so a dialog offers to
                // turn notifications on; "No, Thanks" only closes it.
                if (!EventConfiguration.getInstance(getActivity()).isPushEnabled()) {
                    AlertDialog.Builder builder =  new AlertDialog.Builder(getActivity())
                            .setTitle("Warning")
                            .setMessage("Notifications are currently disabled, would you like to enable them?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    EventConfiguration.getInstance(getActivity()).setPushEnabled(getActivity(), true);

                                }
                            }).setNegativeButton("No, Thanks", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert);
                    builder.show();
                }
			} else if (resCode == Activity.RESULT_CANCELED) {
				ScheduleItem item = (ScheduleItem) data.getSerializableExtra("TAG");
				addScheduleItemToMySchedule(item, 0);
			}
		}
	}

	/**
	 * Used for notifications: finds the day that holds the item by its ID string, switches to My
	 * Schedule and loads that day.
	 */
	public void showMyScheduleForItem(Integer id) {
		String itemID = id.toString();
		selectedDay = DataStore.getInstance(getActivity()).getDayIndexForItem(itemID);
		activeSchedule = ACTIVE_SCHEDULE_MY;
		setupSchedule();
	}
}
