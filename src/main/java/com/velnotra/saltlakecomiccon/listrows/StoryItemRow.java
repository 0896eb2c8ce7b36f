/*
 * Binds one StoryItem to a story row: the application logo as the thumbnail, the event name as the
 * title, the item's time and text, and an optional large image. The large image is loaded with
 * Picasso at a size derived from the screen width. It is hidden when the item has no image URL or
 * the heap limit is under 24 MiB.
 */
package com.velnotra.saltlakecomiccon.listrows;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.StoryItem;
import com.squareup.picasso.Picasso;

public class StoryItemRow implements ListRow {

	
	
	final class ViewHolder {
		TextView storyTitle;
		TextView storyTime;
		ImageView thumbnailImage;
		ImageView storyImage;
		TextView storyText;
		ProgressBar spinner;
	}
	
	StoryItem item;

	
	public StoryItemRow(StoryItem item) {
		this.item = item;
	}

	/* (non-Javadoc)
	 * @see com.kr4.kr4lib.listrows.ListRow#getView(android.app.Activity, int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(Activity activity, int position, View convertView,
			ViewGroup parent) {
		View v;
		// A reused view is cast to this class's ViewHolder, so convertView must come from this row
		// type.
		if (convertView == null) {
			v = activity.getLayoutInflater().inflate(R.layout.listrow_story_item, null);

            ViewHolder holder = new ViewHolder();
            holder.storyTitle = (TextView)v.findViewById(R.id.storyTitle);
            holder.storyTime = (TextView)v.findViewById(R.id.storyTime);
            holder.thumbnailImage = (ImageView)v.findViewById(R.id.storyThumbnail);
            holder.storyImage = (ImageView)v.findViewById(R.id.storyImage);
            holder.storyText = (TextView)v.findViewById(R.id.storyText);
            v.setTag(holder);
		} else {
			v = convertView;
		}
		ViewHolder holder = (ViewHolder)v.getTag();
		

		Bitmap logoImage = ((MainApplication)activity.getApplication()).logo_image;
		if (logoImage != null) {
			holder.thumbnailImage.setImageBitmap(logoImage);
		}
		// The title comes from the application's event name, not from the story item, so every row
		// shows the same title.
		holder.storyTitle.setText(((MainApplication)activity.getApplication()).event_name);
		holder.storyTime.setText(item.getTime());
		holder.storyText.setText(item.getText());
		
		DisplayMetrics metrics = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
	    int width = metrics.widthPixels;
	    
	    Point size = new Point(width, height);
		int maxWidth = size.x-50;
		// About two thirds of the width: a 1080-pixel-wide display gives maxWidth 1030 and
		// maxHeight (int)(1030*.666) = 685.
		int maxHeight = (int)(maxWidth*.666);
		
		long maxMemory = Runtime.getRuntime().maxMemory()/1048576;
		
		boolean isLowMemory = false;
		if (maxMemory < 24) {
			isLowMemory = true;
		}
		
		if (item.getLargeImageURL() != null && !item.getLargeImageURL().trim().equals("") && !isLowMemory) {
			holder.storyImage.setVisibility(View.VISIBLE);
			Picasso.with(activity)
					.load(item.getLargeImageURL().replaceFirst("^http:", "https:"))
				    .resize(maxWidth, maxHeight)
				    .centerCrop()
				    .into(holder.storyImage);
			
		}
		else {
			// Cancelling first keeps a pending load for an earlier item from filling this recycled
			// view's image.
			Picasso.with(activity).cancelRequest(holder.storyImage);
			holder.storyImage.setVisibility(View.GONE);
		}
		
		return v;
	}

	/* (non-Javadoc)
	 * @see com.kr4.kr4lib.listrows.ListRow#getSortName()
	 */
	@Override
	public String getSortName() {
		return item.getName();
	}
	
	
}
