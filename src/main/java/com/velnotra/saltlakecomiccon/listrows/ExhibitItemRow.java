/*
 * Binds one Exhibit to a list row showing its name, booth, an optional promo image, a favorites
 * label and a show-on-map button. getView caches the child lookups in a ViewHolder on the row's
 * tag. It loads the promo image with Picasso from the event's small-image base URL. On every bind
 * it reads the favorite state from DataStore and map availability from EventConfiguration. Both
 * buttons share one optional click listener and carry the exhibit as their tag, so the listener
 * can tell which row was tapped.
 */
package com.velnotra.saltlakecomiccon.listrows;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.Exhibit;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.squareup.picasso.Picasso;

public class ExhibitItemRow implements ListRow {
	final class ViewHolder {
		TextView nameText;
		TextView locationText;
		View showOnMapButton;
		TextView favoritesButton;
		ImageView imageView;
	}
	
	private Exhibit item;
	/**
	 * Shared by the map and favorites buttons; while it is null, getView attaches no listener.
	 */
	private OnClickListener clickListener;

	/**
	 * Set the item
	 */
	public ExhibitItemRow(Exhibit item) {
		this.item = item;
	}
	
	/* (non-Javadoc)
	 * @see com.kr4.kr4lib.listrows.ListRow#getView(android.app.Activity, int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(Activity activity, int position, View convertView,
			ViewGroup parent) {
		View v;
		// A non-null convertView is cast to this class's ViewHolder without a check, so it must
		// come from this row type.
		if (convertView == null) {
			v = activity.getLayoutInflater().inflate(R.layout.listrow_exhibit_item, null);
			
            ViewHolder holder = new ViewHolder();
            holder.nameText = (TextView)v.findViewById(R.id.exhibitName);
            holder.locationText = (TextView)v.findViewById(R.id.locationText);
            holder.showOnMapButton = v.findViewById(R.id.showOnMapButton);
            holder.favoritesButton = (TextView)v.findViewById(R.id.addToFavoritesButton);
            holder.imageView = (ImageView) v.findViewById(R.id.exhibit_image);
            v.setTag(holder);
		} else {
			v = convertView;
		}

		ViewHolder holder = (ViewHolder)v.getTag();

		holder.nameText.setText(item.getName());
		holder.locationText.setText(item.getBooth());
		
		if(item.getPromoImage() != null){
			
			Bitmap logoImage = ((MainApplication)activity.getApplication()).logo_image;
			Drawable placeholder = new BitmapDrawable(logoImage);
			holder.imageView.setVisibility(View.VISIBLE);
			
			// Heap limit in MiB: a 16777216-byte limit gives 16, which is below 24, so the image
			// is hidden instead of loaded.
			long maxMemory = Runtime.getRuntime().maxMemory()/1048576;
			
			boolean isLowMemory = false;
			if (maxMemory < 24) {
				isLowMemory = true;
			}
			if (isLowMemory) {
				holder.imageView.setVisibility(View.GONE);
			}
			else {
				// Cancels any load still pending for this recycled ImageView so an earlier row's
				// image cannot arrive after this one's.
				Picasso.with(activity).cancelRequest(holder.imageView);
				String imageStoreLink = item.getPromoImage();
				Log.i("GROWTIXDEBUG",imageStoreLink);
				String imageURL = null;
				// A leading http: in the base URL is replaced with https: before the stored path
				// is appended. An https: base is left as is, because ^http: requires a colon
				// directly after http.
				if (imageStoreLink != null)
					imageURL = EventConfiguration.getInstance(activity).getSmallURL().replaceFirst("^http:", "https:") + imageStoreLink;
				
				
				holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

				Log.i("GROWTIXDEBUG", imageURL);
				
				if (imageURL != null && !imageURL.trim().equals("")) {
					Picasso.with(activity)
					.load(imageURL)
					.placeholder(placeholder)
					.resize(150, 150)
					.centerCrop()
					.into(holder.imageView);
				}
				else {
					// Reached only when the combined URL is blank; the view is cleared first so no
					// old image stays when there is no logo either.
					holder.imageView.setImageResource(0);
					if (logoImage != null) {
						holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						holder.imageView.setImageBitmap(logoImage);
					}
				}
				
				
			}
			
		}
		else{
			holder.imageView.setVisibility(View.GONE);
		}
		
		// The label is recomputed from DataStore on every bind rather than stored in the row.
		if (DataStore.getInstance(activity).isItemInMyExhibits(item)) {
			holder.favoritesButton.setText("REMOVE FAVORITE");
		} else {
			holder.favoritesButton.setText("ADD TO FAVORITES");
		}
		
		if (clickListener != null) {
			holder.showOnMapButton.setOnClickListener(clickListener);
			// The exhibit is stored in each button's tag, not the row's, so the row view keeps its
			// ViewHolder tag.
			holder.showOnMapButton.setTag(item);
			
			holder.favoritesButton.setOnClickListener(clickListener);
			holder.favoritesButton.setTag(item);
		}
		
		
		if (EventConfiguration.getInstance(activity).getSelectedEvent().isHasMap()) {
			holder.showOnMapButton.setVisibility(View.VISIBLE);
		} else {
			holder.showOnMapButton.setVisibility(View.GONE);
		}
		
		return v;
	}

	/**
	 * @return the clickListener
	 */
	public OnClickListener getClickListener() {
		return clickListener;
	}

	/**
	 * @param clickListener the clickListener to set
	 */
	public void setClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/* (non-Javadoc)
	 * @see com.kr4.kr4lib.listrows.ListRow#getSortName()
	 */
	@Override
	public String getSortName() {
		return item.getName();
	}
}
