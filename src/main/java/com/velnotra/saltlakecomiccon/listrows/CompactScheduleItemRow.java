/*
 * Renders one schedule item as a compact list row and sorts it by the item's title. All of the
 * row's content is drawn by a ScheduleItemBlurbView inside the inflated layout. getView reuses a
 * passed-in view only when its tag is this class's ViewHolder, so the blurb lookup runs once per
 * inflated view.
 */
package com.velnotra.saltlakecomiccon.listrows;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.views.ScheduleItemBlurbView;

public class CompactScheduleItemRow implements ListRow {
	private ScheduleItem item;
	
	final class ViewHolder {
		ScheduleItemBlurbView scheduleBlurb;
	}

	public CompactScheduleItemRow(ScheduleItem item) {
		this.item = item;
	}
	
	/* (non-Javadoc)
	 * @see com.kr4.kr4lib.listrows.ListRow#getView(android.app.Activity, int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(Activity activity, int position, View convertView,
			ViewGroup parent) {
		View v;
		// A view built by another row class carries a different holder type in its tag, so it is
		// inflated afresh instead of being cast.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			v = activity.getLayoutInflater().inflate(R.layout.listrow_compact_schedule_item, null);

            ViewHolder holder = new ViewHolder();
            holder.scheduleBlurb = (ScheduleItemBlurbView)v.findViewById(R.id.scheduleBlurb);
            v.setTag(holder);
		} else {
			v = convertView;
		}
		ViewHolder holder = (ViewHolder)v.getTag();
		
		// Runs on every bind, whether the view was just inflated or reused, so a recycled row
		// always shows this row's item.
		holder.scheduleBlurb.useWithItem(activity, item);
		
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

	/* (non-Javadoc)
	 * @see com.kr4.kr4lib.listrows.ListRow#getSortName()
	 */
	@Override
	public String getSortName() {
		return item.getTitle();
	}
}
