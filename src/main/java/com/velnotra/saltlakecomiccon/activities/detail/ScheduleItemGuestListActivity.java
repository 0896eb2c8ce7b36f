/*
 * Hosts a GuestFragment for one schedule item, passing the "scheduleItemID" extra on to it as an
 * argument and titling the header from the item.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.dashboard.BasicFragmentActivity;
import com.velnotra.saltlakecomiccon.fragments.GuestFragment;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;

/**
 * Displays a fragment containing a list of guests associated with the schedule item id passed in
 */
public class ScheduleItemGuestListActivity extends BasicFragmentActivity {

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String scheduleID = getIntent().getStringExtra("scheduleItemID");

		// Adds the fragment only on first creation; after recreation the fragment manager restores
		// it, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			Bundle bundle = new Bundle();
			bundle.putString("scheduleItemID", scheduleID);
			
			Fragment fragment = new GuestFragment();
			fragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().add(R.id.fragmentFrame, fragment).commit();
		}
		
		// The item is looked up here only for the header title, so the id must match a stored
		// item.
		ScheduleItem item = DataStore.getInstance(this).findScheduleItemByID(scheduleID);

		setupHeader(item.getTitle() + "'s Guest List");
	}
	
	@Override
	public String getTrackingName() {
		return "ScheduleItemGuestList";
	}
}
