/*
 * Binds one ScheduleItem to a full schedule row: a ScheduleItemBlurbView for the item, an
 * add/remove-from-schedule control and a show-on-map control. Both controls share one click
 * listener and carry the item in their tags. On each bind, the label depends on whether DataStore
 * holds the item in the personal schedule. The add/remove container is hidden when the application
 * disallows a personal schedule. The map button follows whether the selected event has a map.
 */
package com.velnotra.saltlakecomiccon.listrows;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.views.ScheduleItemBlurbView;

public class ScheduleItemRow implements ListRow {
	private ScheduleItem item;
	private OnClickListener clickListener;
	/**
	 * Passed to the blurb to decide whether it shows the item's image; it is true unless false is
	 * given to the two-argument constructor.
	 */
	private boolean showImage;

	
	final class ViewHolder {
		ScheduleItemBlurbView scheduleBlurb;
		View addRemoveContainer;
		TextView addRemoveText;
		TextView findOnMapText;
		View showOnMapButton;
		ImageView thumbNail;
	}

	/**
	 * set item
	 */
	public ScheduleItemRow(ScheduleItem item) {
		this(item, true);
	}
	
	public ScheduleItemRow(ScheduleItem item, boolean showImage) {
		this.item = item;
        this.showImage = showImage;
	}

	/* (non-Javadoc)
	 * @see com.kr4.kr4lib.listrows.ListRow#getView(android.app.Activity, int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(Activity activity, int position, View convertView,
			ViewGroup parent) {
		View v;
		ViewHolder holder;
		if (convertView == null) {
			v = activity.getLayoutInflater().inflate(R.layout.listrow_schedule_item, null);

            holder = new ViewHolder();
            holder.scheduleBlurb = (ScheduleItemBlurbView)v.findViewById(R.id.scheduleBlurb);
            holder.addRemoveContainer = v.findViewById(R.id.addToScheduleButtonContainer);
            holder.addRemoveText = (TextView)v.findViewById(R.id.addRemoveText);
            holder.findOnMapText = (TextView)v.findViewById(R.id.showOnMapText);
            holder.showOnMapButton = v.findViewById(R.id.showOnMapButton);
            holder.thumbNail = (ImageView)v.findViewById(R.id.scheduleItemThumb);
            holder.thumbNail.setImageResource(0);
            v.setTag(holder);
		} else {
			v = convertView;
			// A reused view is cast to this class's ViewHolder, so convertView must come from this
			// row type.
			holder = (ViewHolder)v.getTag();
			// Cleared on reuse as well as after inflation, so an earlier item's thumbnail does not
			// linger.
			holder.thumbNail.setImageResource(0);
		}
		
		holder.scheduleBlurb.useWithItem(activity, item);
        // Set on every bind, so a recycled blurb cannot keep another row's setting.
        holder.scheduleBlurb.setShowImage(showImage);
		
		// A null clickListener clears any listener the reused text view had. The item in each tag
		// lets the shared listener tell the rows apart.
		holder.addRemoveText.setOnClickListener(clickListener);
		holder.addRemoveText.setTag(item);
		
		holder.findOnMapText.setOnClickListener(clickListener);
		holder.findOnMapText.setTag(item);
		
		if (MainApplication.getInstance().allows_personal_schedule == false) {
			holder.addRemoveContainer.setVisibility(View.GONE);
		}
		
		if (!DataStore.getInstance(activity).isItemInMySchedule(item)) {
			holder.addRemoveText.setText("ADD TO SCHEDULE");
		} else {
			holder.addRemoveText.setText("REMOVE FROM SCHEDULE");
		}
		
		if (EventConfiguration.getInstance(activity).getSelectedEvent().isHasMap()) {
			holder.showOnMapButton.setVisibility(View.VISIBLE);
		} else {
			holder.showOnMapButton.setVisibility(View.GONE);
		}
		
		return v;
	}

	/**
	 * @return the item
	 */
	public ScheduleItem getItem() {
		return item;
	}

	/**
	 * @param item the item to set
	 */
	public void setItem(ScheduleItem item) {
		this.item = item;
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
		return item.getTitle();
	}
}
