/*
 * Shows one schedule item in detail: title, date and time range, location, HTML description, image
 * and linked guests. From here the user can add the item to or remove it from their personal
 * schedule, open its map spot, rate it, or open a guest. onCreate finds the item by the
 * "scheduleItemID" extra, fills the views, and waits for the first layout pass so the image can be
 * sized to the view's width. Adding goes through PickerActivity for a reminder time and finishes
 * in onActivityResult, while removing happens at once; both paths refresh the button text from
 * DataStore. Ratings go out as a GET request whose response callbacks do nothing.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.kr4.simplenetworking.JSONNetworkLoader;
import com.kr4.simplenetworking.listener.JSONNetworkListener;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.DetailViewActivity;
import com.velnotra.saltlakecomiccon.activities.PickerActivity;
import com.velnotra.saltlakecomiccon.activities.ShowOnMapActivity;
import com.velnotra.saltlakecomiccon.listrows.GuestIconRow;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.model.Guest;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.utils.Goals;
import com.velnotra.saltlakecomiccon.utils.Tracking;
import com.velnotra.saltlakecomiccon.utils.Utils;
import com.velnotra.saltlakecomiccon.views.DetailHeaderView;
import com.velnotra.saltlakecomiccon.views.RatingView;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.List;

public class ScheduleItemDetailActivity extends DetailViewActivity implements View.OnClickListener, JSONNetworkListener, RatingView.OnRatingChangedListener {
	/**
	 * Identifies the rating request to JSONNetworkLoader, together with TAG as the container tag.
	 */
	private static final String REQUEST_ID_SET_RATING = "REQUEST_ID_SET_RATING";
	private static final String TAG = "GuestDetail";

	/**
	 * onActivityResult acts only on results that carry this code, which marks the reminder picker.
	 */
	public static final int REQUEST_CODE_SELECT_TIME = 9003;

	private ScheduleItem item;
	
	//Rating View
	private RatingView ratingView;
	
	//UI Elements
	ImageView scheduleImage;
	TextView scheduleName;
	TextView timeText;
	TextView locationText;
	TextView addRemoveButton;
	TextView showOnMapButton;
	TextView scheduleDetail;
	TextView scheduleDetailLabel;
	TextView guestLabel;
	private LinearLayout guestContainer;
	DetailHeaderView headerView;

	private List<Guest> guestList;
	
	EventStyle style;
	String event_id;
	MainApplication mainApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get Schedule Item
		String scheduleItemID = getIntent().getStringExtra("scheduleItemID");
		// Every view below reads from item, so this id must name an item that DataStore holds.
		item = DataStore.getInstance(this).findScheduleItemByID(scheduleItemID);

		// Initialize View
		setContentView(R.layout.activity_schedule_item_detail);
		scheduleImage = (ImageView) findViewById(R.id.scheduleImage);
		scheduleName = (TextView) findViewById(R.id.scheduleName);
		timeText = (TextView) findViewById(R.id.timeText);
		locationText = (TextView) findViewById(R.id.locationText);
		addRemoveButton = (TextView) findViewById(R.id.addRemoveButton);
		showOnMapButton = (TextView) findViewById(R.id.showOnMapButton);
		scheduleDetail = (TextView) findViewById(R.id.scheduleDetail);
		scheduleDetailLabel = (TextView) findViewById(R.id.scheduleDetailLabel);
		guestLabel = (TextView) findViewById(R.id.guestLabel);
		guestContainer = (LinearLayout) findViewById(R.id.guestContainer);

		// Set Button Listener
		addRemoveButton.setOnClickListener(this);
		showOnMapButton.setOnClickListener(this);

		// If Personal Schedules is disabled then hidden add/remove button
		if (!MainApplication.getInstance().allows_personal_schedule)
			addRemoveButton.setVisibility(View.GONE);

		//Set up the Rating View
		this.ratingView = (RatingView) findViewById(R.id.schedule_rating);
		// The bar starts empty and no saved rating is read back. The value is set before this
		// activity registers as the listener.
		this.ratingView.setRating(0);
		this.ratingView.setOnRatingChangeListener(this);
		
		// Set Header
		scheduleName.setText(item.getTitle().toUpperCase());
		
		// Set Time Text
		String datetime = item.getStartDateString() + " @ ";
		// Yields text such as "<start date> @ 10:00-11:00", built from the item's own date and
		// time strings.
		timeText.setText(datetime + item.getStartTime() + "-" + item.getEndTime());

		// Set Location Text
		locationText.setText(item.getLocationName());
		
		// Set Schedule Description
		if (item.getDescription() != null && item.getDescription().trim().length() > 0) {
			// The description holds HTML, so its tags are rendered. A null, empty or
			// whitespace-only description hides both the label and the text.
			scheduleDetail.setText(Html.fromHtml(item.getDescription()));
		} else {
			scheduleDetailLabel.setVisibility(View.GONE);
			scheduleDetail.setVisibility(View.GONE);
		}
     		
		// Set Guest List
		this.guestList = DataStore.getInstance(this).getGuestList(item);

		// Rows are built only when the item has at least one guest; otherwise only the label is
		// hidden, and the container stays empty.
		if (guestList != null && guestList.size() > 0) {
			setupGuestRows();
		} else {
			guestLabel.setVisibility(View.GONE);
		}

		//Get details for the event style
		event_id = ((MainApplication)getApplication()).current_event_id;
		// The style comes from the application's current event, not from the item. The header
		// colour below needs it, so this lookup must return a style.
		this.style = EventStyleStore.getInstance(getApplicationContext()).getEventStyleById(event_id);
		
		// Set Image once the view has been measured
		scheduleImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener () {
			 // The image view has zero width until layout, and loadImage resizes to that width, so
			 // loading waits for the first global layout.
			 @Override
			 public void onGlobalLayout () {
				// removeGlobalOnLayoutListener is deprecated in API 16 and replaced by removeOnGlobalLayoutListener.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					// The listener removes itself on its first call so later layouts don't reload
					// the image. Below API 16, the older method name is used.
					scheduleImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					scheduleImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				loadImage();
			}
		});
	
		setupHeader("SCHEDULES");
		setupAddRemoveButton();
		
		headerView = (DetailHeaderView) findViewById(R.id.headerView);
		// Paints the header with the event's primary colour, which depends on the style found
		// above.
		headerView.setBackgroundColor(style.primaryColor);

		//increment page view counter
		this.mainApplication = (MainApplication) getApplication();
		// Logs one schedule view and passes the item's id as the detail.
		new Tracking().trackActionWithSection(mainApplication.current_event_id, mainApplication.user_id, "schedule", "view", item.getID());
	}

	//Event fired when the rating changes
	@Override
	public void ratingChanged(RatingView r) {
		
		//send the rating data to the server
		sendRating(r.getRating());
		
		//report the change via goals
		Goals g = new Goals();
		// Goal type 7 is reported on every rating change, after the request has been sent.
		g.processGoalWithType(7);
	}
	
	//Sends the data to the service
	private void sendRating(int rating) {

		//set the url for this request
		String url = String.format("https://purchase.growtix.com/consumer_app/rate/%s/%s/%s/%d", mainApplication.current_event_id, this.item.getID(), mainApplication.user_id, rating);
		
		//send it
		Type t = new TypeToken<Object>(){}.getType();
		// The URL carries the event id, item id, user id and rating as path segments, so a rating
		// of 4 ends the path in /4. The response type is a plain Object, and JSONLoaded discards
		// the result.
		JSONNetworkLoader.getInstance().executeGet(TAG, REQUEST_ID_SET_RATING, url, t);
		
	}
	
	private void setupGuestRows() {
		for (Guest guest : guestList) {

			// Each guest gets its own row, tagged with the Guest so that onClick can tell rows
			// apart from the two buttons.
			View view = new GuestIconRow(guest).getView(ScheduleItemDetailActivity.this, 0, null, guestContainer);

			// Full width rows with a 10dp top margin
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Converts 10dp to pixels for this screen; at density 2.0 that is 20px.
			params.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 0, 0);
			view.setLayoutParams(params);
			view.setTag(guest);
			view.setOnClickListener(this);
			guestContainer.addView(view);
		}
	}

	private void loadImage() {
		// Items without a full image path leave the image view as laid out.
		if (item.getFullImagePath() != null) {
			String fullImagePath = EventConfiguration.getInstance(this).getImageRootURL() + item.getFullImagePath();
			String http = fullImagePath.replaceFirst("https:", "http:");
			// A target height of 0 makes Picasso keep the aspect ratio while matching the measured
			// width of the view.
			Picasso.with(ScheduleItemDetailActivity.this).load(http).resize(scheduleImage.getWidth(), 0).into(scheduleImage);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == showOnMapButton) {
			double xMarker = item.getX();
			double yMarker = item.getY();

			Intent showMapIntent = new Intent(ScheduleItemDetailActivity.this, ShowOnMapActivity.class);
			showMapIntent.putExtra("xMark", xMarker);
			showMapIntent.putExtra("yMark", yMarker);

			String mapId = item.getMapId();
			// A null map id or "0" means the item has no location, so an alert appears instead of
			// the map.
			if (mapId == null || mapId.equals("0")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing()) {
							new AlertDialog.Builder(ScheduleItemDetailActivity.this).setTitle("Sorry").setCancelable(false).setMessage("There is not currently a map location associated with this item.")
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {

										}
									}).show();
						}
					}
				});

			} else {
				if (mapId != null) {
					showMapIntent.putExtra("map_id", item.getMapId());
				}
				startActivity(showMapIntent);
			}

		} else if (view == addRemoveButton) {
			// Adding first asks for a reminder time and completes in onActivityResult. Removing
			// updates DataStore and the button text right away.
			if (!DataStore.getInstance(this).isItemInMySchedule(item))
				showAlertTimePicker(item);
			else {
				DataStore.getInstance(this).removeItemFromMySchedule(item, this, true);
				setupAddRemoveButton();
			}
			
			//Report the add/remove button push as a goal
			Goals g = new Goals();
			// Goal type 4 is reported on every press of this button, whether it adds or removes.
			g.processGoalWithType(4);
			
		} else {
			// Any other view that reaches this listener counts as a guest row only if it carries a
			// Guest tag, which opens that guest's detail.
			if (view.getTag() != null && view.getTag() instanceof Guest) {
				Guest guest = (Guest) view.getTag();
				Intent guestIntent = new Intent(ScheduleItemDetailActivity.this, GuestDetailActivity.class);
				guestIntent.putExtra("guestID", guest.getId());
				startActivity(guestIntent);
			}
		}
	}

	// Just pop up an alert asking how many minutes before.
	private void showAlertTimePicker(ScheduleItem item) {
		// onActivityResult expects the picked item back in the "TAG" extra of the result.
		Intent pickerIntent = PickerActivity.getIntent(this, item, "Would you like to be reminded?", "No Thanks", Utils.getReminderTimes(), "10 Minutes Before");
		startActivityForResult(pickerIntent, REQUEST_CODE_SELECT_TIME);
	}

	private void setupAddRemoveButton() {
		// The label reflects current DataStore membership, so it is recomputed after each add or
		// remove.
		if (!DataStore.getInstance(this).isItemInMySchedule(item))
			addRemoveButton.setText("ADD TO SCHEDULE");
		else
			addRemoveButton.setText("REMOVE FROM SCHEDULE");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_SELECT_TIME) {
			if (resultCode == RESULT_OK) {
				String timeString = data.getStringExtra("SELECTED_VALUE");
				// Turns the chosen reminder label into the number of minutes stored on the item.
				int minutes = Utils.reminderTimeToMinutes(timeString);
				ScheduleItem tagItem = (ScheduleItem) data.getSerializableExtra("TAG");
				addScheduleItemToMySchedule(tagItem, minutes);
			} else if (resultCode == RESULT_CANCELED) {
				// A cancelled picker still adds the item, with a reminder of 0 minutes. This reads
				// data, so a cancel must still return an intent.
				ScheduleItem tagItem = (ScheduleItem) data.getSerializableExtra("TAG");
				addScheduleItemToMySchedule(tagItem, 0);
			}

			// Runs for every result under this request code so that the button matches the new
			// membership.
			setupAddRemoveButton();
		}
	}

	protected void addScheduleItemToMySchedule(ScheduleItem tagItem, int minuteClicked) {
		// Stores the reminder minutes on the item returned by the picker, then passes that item to
		// DataStore.
		tagItem.setMinutesToNotify(minuteClicked);
		DataStore.getInstance(this).addOrRemoveItemInMySchedule(tagItem, this);
	}
	
	@Override
	public void backClicked() {
		finish();
	}

	/**
	 * Errors and results of the rating request are both ignored.
	 */
	@Override
	public void JSONError(String requestId, String error) {
	}

	@Override
	public void JSONLoaded(String requestId, Object result) {
	}

	@Override
	public String getContainerTag() {
		// The same tag that sendRating passes to JSONNetworkLoader.
		return TAG;
	}

	@Override
	public String getTrackingName() {
		return "ScheduleItemDetail";
	}
}
