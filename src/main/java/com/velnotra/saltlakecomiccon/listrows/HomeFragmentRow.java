/*
 * Shows one image as a list row, loaded with Picasso from a URL set at construction. The image is
 * scaled to a width also set at construction, and its height follows the image's aspect ratio. The
 * row has no sort key of its own.
 */
package com.velnotra.saltlakecomiccon.listrows;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.R;
import com.squareup.picasso.Picasso;

public class HomeFragmentRow implements ListRow {
	final class ViewHolder {
		ImageView image;
	}
	
	private String imageURL;
	private int width;

	public HomeFragmentRow(String imageURL, int width) {
		// Throws on a null URL; a plain http scheme is raised to https.
		this.imageURL = imageURL.replaceFirst("^http:", "https:");
		this.width = width;
	}

	/* (non-Javadoc)
	 * @see com.kr4.kr4lib.listrows.ListRow#getView(android.app.Activity, int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(Activity activity, int position, View convertView,
			ViewGroup parent) {
		View v;
		if (convertView == null  || !(convertView.getTag() instanceof ViewHolder)) {
			v = activity.getLayoutInflater().inflate(R.layout.listrow_home_fragment, null);

            ViewHolder holder = new ViewHolder();
            holder.image = (ImageView)v.findViewById(R.id.homeFragmentRowImage);
            v.setTag(holder);
		} else {
			v = convertView;
		}
		ViewHolder holder = (ViewHolder)v.getTag();

		if (imageURL != null && !imageURL.trim().equals("")) {
			Picasso.with(activity).cancelRequest(holder.image);
			// A target height of 0 tells Picasso to scale to the given width and keep the aspect
			// ratio. Cancelling first means a recycled view receives only this row's image.
			Picasso.with(activity).load(imageURL).resize(width, 0).into(holder.image);
		}
		else {
			Picasso.with(activity).cancelRequest(holder.image);
		}
		
		return v;
	}

	/* (non-Javadoc)
	 * @see com.kr4.kr4lib.listrows.ListRow#getSortName()
	 */
	@Override
	public String getSortName() {
		// Every row returns the same key, so sorting cannot order these rows among themselves.
		return "";
	}

}
