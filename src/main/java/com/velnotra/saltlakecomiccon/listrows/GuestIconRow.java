/*
 * Binds one Guest to an icon row: the first name is the main text, the last name is the subtext,
 * and the photo comes from the event's small-image base URL plus the guest's image path, loaded
 * with Picasso. getView clears the icon before every bind. It falls back to the shared application
 * logo when there is no usable URL. Rows sort by guest id.
 */
package com.velnotra.saltlakecomiccon.listrows;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.Guest;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.squareup.picasso.Picasso;

public class GuestIconRow implements ListRow {
	final class ViewHolder {
		ImageView icon;
		TextView text;
		TextView subText;
	}
	private Guest guest;
	
	public GuestIconRow(Guest guest) {
		this.guest = guest;
	}

	/* (non-Javadoc)
	 * @see com.kr4.kr4lib.listrows.ListRow#getView(android.app.Activity, int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(Activity activity, int position, View convertView,
			ViewGroup parent) {
		View v;
		ViewHolder holder;
		// A reused view is cast straight to this class's ViewHolder, so convertView must come from
		// this row type.
		if (convertView == null) {
			v = activity.getLayoutInflater().inflate(R.layout.listrow_guest_icon, null);
			
			holder = new ViewHolder();
            holder.icon = (ImageView)v.findViewById(R.id.iconRowThumbnail);
            holder.icon.setImageResource(0);
			// clear current image
			
            holder.text = (TextView)v.findViewById(R.id.iconRowText);
            holder.subText = (TextView)v.findViewById(R.id.guestIconRowSubtext);
            v.setTag(holder);
		} else {
			v = convertView;
			holder = (ViewHolder)v.getTag();
			holder.icon.setImageResource(0);
		}

		Bitmap logoImage = ((MainApplication)activity.getApplication()).logo_image;
		Drawable placeholder = new BitmapDrawable(logoImage);
		// Clears the reused icon so the previous guest's picture is not shown while the new one
		// loads.
		holder.icon.setImageBitmap(null);
		
		holder.text.setText(guest.getFirstName());
		holder.subText.setText(guest.getLastName());
		
		long maxMemory = Runtime.getRuntime().maxMemory()/1048576;
		
		boolean isLowMemory = false;
		// A heap limit below 24 MiB hides the icon rather than loading a 150x150 bitmap.
		if (maxMemory < 24) {
			isLowMemory = true;
		}
		if (isLowMemory) {
			holder.icon.setVisibility(View.GONE);
		}
		else {
			Picasso.with(activity).cancelRequest(holder.icon);
			String guestPath = guest.getFullImagePath();
			String guestURL = null;
			// A null path leaves guestURL null and sends the bind to the logo fallback. Otherwise,
			// an http: base is rewritten to https: before the path is appended.
			if (guestPath != null)
				guestURL = EventConfiguration.getInstance(activity).getSmallURL().replaceFirst("^http:", "https:") + guestPath;
			
			
			holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			if (guestURL != null && !guestURL.trim().equals("")) {
				Picasso.with(activity)
				.load(guestURL)
				.placeholder(placeholder)
				.resize(150, 150)
				.centerCrop()
				.into(holder.icon);
			}
			else {
				holder.icon.setImageResource(0);
				if (logoImage != null) {
					holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
					holder.icon.setImageBitmap(logoImage);
				}
			}
			
		}
		
		
		return v;
	}

	/* (non-Javadoc)
	 * @see com.kr4.kr4lib.listrows.ListRow#getSortName()
	 */
	@Override
	public String getSortName() {
		// A missing guest or id sorts as the empty string, which orders before any non-empty id.
		return guest==null||guest.getId()==null?"":guest.getId();
	}

}
