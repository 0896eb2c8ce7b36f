/*
 * Shows one vendor exhibit passed as a Serializable "exhibit" extra, building on the map support
 * inherited from ShowOnMapActivity. onCreate copies the exhibit's position, map id, description
 * and booth into the inherited fields, hides the map when the exhibit has no position or its map
 * id is "0", and fills the name, booth, description, promo image and tag grid. The favourites
 * button toggles membership through DataStore and relabels itself from the stored state. Each open
 * is logged through Tracking as a "vendor" "view" action.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.kr4.kr4lib.views.ExtendedViewPager;
import com.kr4.kr4lib.views.TouchImageView;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.ShowOnMapActivity;
import com.velnotra.saltlakecomiccon.adapters.TagAdapter;
import com.velnotra.saltlakecomiccon.model.Exhibit;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.utils.Goals;
import com.velnotra.saltlakecomiccon.utils.Tracking;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ExhibitDetailActivity extends ShowOnMapActivity implements View.OnClickListener {

	private static final int CONTENT_VIEW_ID = 10101010;

	private Exhibit exhibit;
	private TextView exhibitorName;
	private TextView boothText;
	private TextView descriptionText;
	private TextView addToFavoritesButton;
	private ImageView promoImage;
	private TextView tagsTextView;
	private GridView tagsGridView;

	MainApplication mainApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exhibit_detail);

		mainApplication = (MainApplication)getApplication();

		imageView = (TouchImageView)findViewById(R.id.mapTouchImageView);
		viewPager = (ExtendedViewPager)findViewById(R.id.view_pager);
		
		addToFavoritesButton = (TextView)findViewById(R.id.addToFavoritesButton);
		descriptionText = (TextView)findViewById(R.id.vendorDescription);
		boothText = (TextView)findViewById(R.id.booth);
		exhibitorName = (TextView)findViewById(R.id.vendorName);
		promoImage = (ImageView)findViewById(R.id.promoImage);
		
		addToFavoritesButton.setOnClickListener(this);
		
		exhibit = (Exhibit)getIntent().getSerializableExtra("exhibit");

		// These inherited fields carry the exhibit's map position and details to the
		// ShowOnMapActivity code.
		xMark = exhibit.getX();
		yMark = exhibit.getY();
		map_id = exhibit.getMapId();
		description = exhibit.getDescription();
		booth = exhibit.getBooth();

		// An x of 0 or less is taken as no position, so the map is hidden and no_map is set.
		if (exhibit.getX() > 0) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			no_map = true;
			imageView.setVisibility(View.GONE);
		}
		
		exhibitorName.setText(exhibit.getName());

		// A missing booth or description hides its view rather than showing an empty line.
		if (booth != null) {
			boothText.setText(booth);
		} else {
			boothText.setVisibility(View.GONE);
		}

		if (description != null) {
			descriptionText.setText(description);
		} else {
			descriptionText.setVisibility(View.GONE);
		}
		
		// The application's logo bitmap serves as the Picasso placeholder and as the fallback when
		// the URL turns out blank.
		if(exhibit.getPromoImage() != null){
			Bitmap logoBitmap = mainApplication.logo_image;
			BitmapDrawable logo_drawable = new BitmapDrawable(logoBitmap);

			promoImage.setVisibility(View.VISIBLE);

			// maxMemory() is in bytes, and dividing by 1048576 gives MiB. A 16 MiB heap limit
			// gives 16 < 24, so the promo image is hidden; a 64 MiB limit lets it load.
			boolean shouldAvoidImg = ((Runtime.getRuntime().maxMemory() / 1048576) < 24);

			// For memory concerns, remove images if not enough memory
			if (!shouldAvoidImg) {
				// Cancels any pending Picasso load into this view so an older request cannot
				// overwrite the new image.
				Picasso.with(mainApplication).cancelRequest(promoImage);
				String imageURL = exhibit.getPromoImage();
				String promoImage_url;
				if (imageURL == null) {
					promoImage_url = null;
				} else {
					// The full URL is the small-image base with its first "https:" replaced by
					// "http:", followed by the exhibit's image path.
					promoImage_url = EventConfiguration.getInstance(this).getSmallURL().replaceFirst("https:", "http:") + imageURL;
				}

				promoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// For a blank URL the view is cleared, and the logo is shown only if the
				// application has one loaded.
				if(promoImage_url == null || promoImage_url.trim().equals("")){
					promoImage.setImageResource(0);
					if (logoBitmap != null) {
						promoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
						promoImage.setImageBitmap(logoBitmap);
					}
				}
				else {
					// Downloads the image, resizes and centre-crops it to 150 by 150, and shows
					// the logo drawable until it arrives.
					Picasso.with(this)
							.load(promoImage_url)
							.placeholder(logo_drawable)
							.resize(150, 150)
							.centerCrop()
							.into(promoImage);
				}
			} else {
				promoImage.setVisibility(View.GONE);
			}
		} else {
			promoImage.setVisibility(View.GONE);
		}


		// A map id of "0" also means there is no map. map_id must be non-null here, or equals()
		// throws.
		if (map_id.equals("0")) {
			imageView.setVisibility(View.GONE);
			no_map = true;
		}

			// The view pager is hidden on this screen whenever the layout has one.
			if (viewPager != null) { viewPager.setVisibility(View.GONE); }

		setupHeader("VENDORS");
		setupFavoritesButton();
		new Tracking().trackActionWithSection(
				mainApplication.current_event_id,
				mainApplication.user_id,
				"vendor",
				"view",
				exhibit.getId());

		tagsTextView = (TextView)findViewById(R.id.tagsTextView);
		tagsGridView = (GridView)findViewById(R.id.tagsGridView);

		// The tag adapter gets the exhibit's tags plus an empty second list. With no tags, both
		// the label and the grid are hidden.
		if(exhibit.getTags().size() > 0){
			TagAdapter tagAdapter = new TagAdapter(this, exhibit.getTags(), new ArrayList<>());
			tagsGridView.setAdapter(tagAdapter);
		}else{
			tagsTextView.setVisibility(View.GONE);
			tagsGridView.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the label from the stored favourites, so it is right both on create and after every
	 * toggle in onClick.
	 */
	private void setupFavoritesButton(){
		if(!DataStore.getInstance(ExhibitDetailActivity.this).isItemInMyExhibits(exhibit)){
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
	public void onClick(View v){
		// Toggles the stored favourite first, then relabels the button from the new state, then
		// processes goal type 12.
		if(v == addToFavoritesButton){
			DataStore.getInstance(ExhibitDetailActivity.this).addOrRemoveItemInMyExhibits(exhibit, this);
			setupFavoritesButton();
			new Goals().processGoalWithType(12);
		}
	}
	
	@Override
	public String getTrackingName(){
		return "ExhibitDetail";
	}
	
}
