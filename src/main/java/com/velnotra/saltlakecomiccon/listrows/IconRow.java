/*
 * Draws a generic list row of a title, an icon and an accessory image, configured only through
 * setters after default construction. The icon comes from the first available source in a fixed
 * order: a remote URL loaded with Picasso, then a bitmap, then a drawable resource id, then the
 * application's shared logo. The title also serves as the sort key.
 */
package com.velnotra.saltlakecomiccon.listrows;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.squareup.picasso.Picasso;

public class IconRow implements ListRow {

	final class ViewHolder {
		ImageView icon;
		TextView text;
		ImageView accessory;
	}
	
	private String title;
	private String iconURL;
	/**
	 * Zero means unset, because the bind skips the resource id when it is 0.
	 */
	private int iconResourceID;
	/**
	 * When true the accessory is made INVISIBLE, which keeps its space in the layout, rather than
	 * GONE.
	 */
	private boolean hideAccessory;
	private Bitmap iconBitmap;
	
	/* (non-Javadoc)
	 * @see com.kr4.kr4lib.listrows.ListRow#getView(android.app.Activity, int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(Activity activity, int position, View convertView,
			ViewGroup parent) {
		View v;
		if (convertView == null  || !(convertView.getTag() instanceof ViewHolder)) {
			v = activity.getLayoutInflater().inflate(R.layout.listrow_icon, null);

            ViewHolder holder = new ViewHolder();
            holder.icon = (ImageView)v.findViewById(R.id.iconRowThumbnail);
            holder.text = (TextView)v.findViewById(R.id.iconRowText);
            holder.accessory = (ImageView)v.findViewById(R.id.iconRowAccessory);
            v.setTag(holder);
		} else {
			v = convertView;
		}
		ViewHolder holder = (ViewHolder)v.getTag();
		
		holder.text.setText(title);
		
		long maxMemory = Runtime.getRuntime().maxMemory()/1048576;
		
		boolean isLowMemory = false;
		if (maxMemory < 24) {
			isLowMemory = true;
		}
		if (isLowMemory) {
			holder.icon.setVisibility(View.GONE);
		}
		else {
			// Per-event placeholder drawable that Picasso shows until the remote icon arrives.
			int resourceID = EventConfiguration.getInstance(activity).getPlaceholderIcon(activity);

			if (iconURL != null && !iconURL.trim().equals("")) {
				// A URL starting with http: is loaded with https: in its place. One that already
				// starts with https: is unchanged, because the pattern ^http: needs a colon right
				// after http.
				Picasso.with(activity)
					.load(iconURL.replaceFirst("^http:", "https:"))
					.placeholder(resourceID)
					.resize(150, 150)
					.centerCrop()
					.into(holder.icon);
			}
			else {
				// There is no remote icon, so any pending load for this recycled view is cancelled
				// before a local image is set.
				Picasso.with(activity).cancelRequest(holder.icon);
				
				if (iconBitmap != null) {
					holder.icon.setImageBitmap(iconBitmap);
				}
				else if (iconResourceID != 0)
					holder.icon.setImageResource(iconResourceID);
				else {
					// Clears the old icon first so a row with no bitmap, no resource id and no
					// logo shows nothing.
					holder.icon.setImageResource(android.R.color.transparent);
					Bitmap logoImage = ((MainApplication)activity.getApplication()).logo_image;
					if (logoImage != null) {
						holder.icon.setImageBitmap(logoImage);
					}
				}
			}
		}
		
		if (hideAccessory) {
            holder.accessory.setVisibility(View.INVISIBLE);
        } else {
            holder.accessory.setVisibility(View.VISIBLE);
        }
		
		return v;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @return the iconURL
	 */
	public String getIconURL() {
		return iconURL;
	}
	/**
	 * @param iconURL the iconURL to set
	 */
	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}
	/**
	 * @return the iconResourceID
	 */
	public int getIconResourceID() {
		return iconResourceID;
	}
	/**
	 * @param iconResourceID the iconResourceID to set
	 */
	public void setIconResourceID(int iconResourceID) {
		this.iconResourceID = iconResourceID;
	}
	/**
	 * @return the hideAccessory
	 */
	public boolean isHideAccessory() {
		return hideAccessory;
	}
	/**
	 * @param hideAccessory the hideAccessory to set
	 */
	public void setHideAccessory(boolean hideAccessory) {
		this.hideAccessory = hideAccessory;
	}
	/**
	 * @return the iconBitmap
	 */
	public Bitmap getIconBitmap() {
		return iconBitmap;
	}
	/**
	 * @param iconBitmap the iconBitmap to set
	 */
	public void setIconBitmap(Bitmap iconBitmap) {
		this.iconBitmap = iconBitmap;
	}
	
	/* (non-Javadoc)
	 * @see com.kr4.kr4lib.listrows.ListRow#getSortName()
	 */
	@Override
	public String getSortName() {
		// Null until setTitle is called.
		return title;
	}
}
