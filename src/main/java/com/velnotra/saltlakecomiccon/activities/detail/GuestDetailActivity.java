/*
 * Shows one guest, looked up in DataStore by the "guestID" extra, and closes at once if no guest
 * is found. The bio text combines the guest's bio, photo-op amount, autograph amount and booth
 * number, and the photo loads after layout once its width is known. The rating view sends each
 * change as a GET request, the favourites button toggles the guest in DataStore, and the panels
 * button opens GuestScheduleActivity for the same id. The JSON listener callbacks are empty, so
 * rating responses are not processed.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.kr4.simplenetworking.JSONNetworkLoader;
import com.kr4.simplenetworking.listener.JSONNetworkListener;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.DetailViewActivity;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.model.Guest;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.utils.Goals;
import com.velnotra.saltlakecomiccon.utils.Tracking;
import com.velnotra.saltlakecomiccon.views.DetailHeaderView;
import com.velnotra.saltlakecomiccon.views.RatingView;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;

public class GuestDetailActivity extends DetailViewActivity implements View.OnClickListener, JSONNetworkListener, RatingView.OnRatingChangedListener{
	
	private Guest guest;
	
	private TextView guestName;
	private TextView guestBio;
	private ImageView guestImage;
	private TextView addToFavoritesButton;
	private View viewPanelsButton;
	private RatingView ratingView;

	String event_id;
	MainApplication mainApplication;

	private DetailHeaderView headerView;
	EventStyle style;

	private static final String TAG = "GuestDetail";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		event_id = ((MainApplication)getApplication()).current_event_id;
		style = EventStyleStore.getInstance(getApplicationContext()).getEventStyleById(event_id);


		String guest_id = getIntent().getStringExtra("guestID");
		guest = DataStore.getInstance(this).findGuestByID(guest_id);
		
		// Finishes before setContentView, so no view lookups run for a guest that does not exist.
		if(guest == null){
			finish();
			return;
		}
		
		setContentView(R.layout.activity_guest_detail);
		
		guestName = (TextView)findViewById(R.id.guestName);
		guestBio = (TextView)findViewById(R.id.guestBio);
		guestImage = (ImageView)findViewById(R.id.guestImage);
		
		addToFavoritesButton = (TextView)findViewById(R.id.addToFavoritesButton);
		viewPanelsButton = findViewById(R.id.viewPanelsButton);

		guestName.setText(guest.getFirstName() + " " + guest.getLastName());
		String guestBio_text = "";

		// A blank bio hides the bio label. The label stays hidden even if amount or booth lines
		// are appended below.
		if (guest.getBio() == null || guest.getBio().trim().equals("")) {
			findViewById(R.id.guestBioLabel).setVisibility(View.GONE);
		} else {
			guestBio_text = guest.getBio() + "\n\n";
		}

		// Each non-blank extra is appended followed by a blank line; a bio "Actor" with booth
		// "A12" gives "Actor\n\nA12\n\n".
		if (guest.getPhoto_op_amount() != null && !guest.getPhoto_op_amount().trim().equals("")) {
			guestBio_text += guest.getPhoto_op_amount() + "\n\n";
		}
		if (guest.getAutograph_amount() != null && !guest.getAutograph_amount().trim().equals("")) {
			guestBio_text += guest.getAutograph_amount() + "\n\n";
		}
		if (guest.getBooth_number() != null && !guest.getBooth_number().trim().equals("")) {
			guestBio_text += guest.getBooth_number() + "\n\n";
		}

		if (guestBio_text == null || guestBio_text.trim().equals("")) {
			findViewById(R.id.guestBioLabel).setVisibility(View.GONE);
			guestBio.setText("");
		} else {
			guestBio.setText(guestBio_text);
		}

		addToFavoritesButton.setOnClickListener(this);
		viewPanelsButton.setOnClickListener(this);
		
		ratingView = (RatingView)findViewById(R.id.guest_rating);
		// The rating starts at 0 on every open. The listener is attached afterwards, so this
		// initial value cannot reach ratingChanged.
		ratingView.setRating(0);
		ratingView.setOnRatingChangeListener(this);
		
		// Same one-shot layout listener as elsewhere: it waits until guestImage has a width, then
		// removes itself and loads the photo.
		guestImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
					guestImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					guestImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}

				loadImage();
			}
		});

		setupHeader("GUESTS");
		setupFavoritesButton();
		// mainApplication is assigned here, before any user rating can reach sendRating, which
		// reads the event and user ids from it.
		mainApplication = (MainApplication)getApplication();
		new Tracking().trackActionWithSection(
				mainApplication.current_event_id,
				mainApplication.user_id,
				"guest",
				"view",
				guest.getId());
	}
	
	private static final String REQUEST_ID_SET_RATING = "REQUEST_ID_SET_RATING";
	@Override
	public void ratingChanged(RatingView view) {
		// Every change is sent straight away, and then goal type 7 is processed.
		int rating = view.getRating();
		sendRating(rating);
		new Goals().processGoalWithType(7);
	}
	

	private void sendRating(int rating){
		// The path segments are event id, guest id, user id and the integer rating, filled in by
		// String.format.
		String url = "https://tickets.example/consumer_app/rate_guest/%s/%s/%s/%d";
		url = String.format(url, mainApplication.current_event_id, guest.getId(), mainApplication.user_id, rating);
		// The response is typed as a plain Object. The request carries this screen's container tag
		// and REQUEST_ID_SET_RATING.
		Type type = new TypeToken<Object>(){}.getType();
		JSONNetworkLoader.getInstance().executeGet(getContainerTag(), REQUEST_ID_SET_RATING, url, type);
	}
	
	private void loadImage(){
		String url;
		// The photo is loaded only when the guest has a full image path. The URL is the image root
		// plus that path, with the first "https:" replaced by "http:".
		if(guest.getFullImagePath() == null){
			url = null;
		}else{
			url = EventConfiguration.getInstance(this).getImageRootURL() + guest.getFullImagePath();
		}

		if(url != null){
			Picasso.with(this).load(url.replaceFirst("https:", "http:")).resize(guestImage.getWidth(), 0).into(guestImage);
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}

	/**
	 * Sets the label from the stored guest favourites, so it is correct on create and after every
	 * toggle.
	 */
	private void setupFavoritesButton(){
		if(!DataStore.getInstance(GuestDetailActivity.this).isItemInMyGuests(guest)){
			addToFavoritesButton.setText("ADD TO FAVORITES");
		}else{
			addToFavoritesButton.setText("REMOVE FAVORITE");
		}
	}
	
	@Override
	public void backClicked() {
		finish();
	}
	
	@Override
	public void onClick(View v) {
		// Compares view identity to tell the panels button from the favourites button.
		if(v == viewPanelsButton){
			Intent intent = new Intent(GuestDetailActivity.this, GuestScheduleActivity.class);
			intent.putExtra("guestID", guest.getId());
			startActivity(intent);
		}else if(v == addToFavoritesButton){
			// Toggles the stored favourite first, relabels the button, then processes goal type
			// 11.
			DataStore.getInstance(GuestDetailActivity.this).addOrRemoveItemInMyGuests(guest, this);
			setupFavoritesButton();
			new Goals().processGoalWithType(11);
		}
	}


	@Override
	public void JSONError(String requestId, String error) {
	}
	
	@Override
	public void JSONLoaded(String requestId, Object result){
	}
	
	@Override
	public String getContainerTag(){
		return TAG;
	}
	
	@Override
	public String getTrackingName(){
		return TAG;
	}

}
