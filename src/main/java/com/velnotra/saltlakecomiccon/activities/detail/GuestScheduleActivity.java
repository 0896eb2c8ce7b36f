/*
 * Hosts a GuestScheduleFragment for the guest named by the "guestID" extra and titles the header
 * with that guest's first and last name followed by "'s Schedule".
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.dashboard.BasicFragmentActivity;
import com.velnotra.saltlakecomiccon.fragments.GuestScheduleFragment;
import com.velnotra.saltlakecomiccon.store.DataStore;

public class GuestScheduleActivity extends BasicFragmentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String guest_id = getIntent().getStringExtra("guestID");
		Fragment guestScheduleFragment;
		// The fragment is added only on first creation. After a recreation the fragment manager
		// restores it, so adding it again would stack a duplicate.
		if (null == savedInstanceState) {
			Bundle args = new Bundle();
			args.putString("guestID", guest_id);
			guestScheduleFragment = new GuestScheduleFragment();
			guestScheduleFragment.setArguments(args);
			this.getSupportFragmentManager().beginTransaction().add(R.id.fragmentFrame, guestScheduleFragment).commit();
		}
		// The guest is looked up twice for the name and must exist, or the getFirstName call
		// throws.
		setupHeader(DataStore.getInstance(this).findGuestByID(guest_id).getFirstName() + " " + 
					DataStore.getInstance(this).findGuestByID(guest_id).getLastName() + "'s Schedule");
		detailHeaderView.setHeaderType("schedule");
	}
	
	@Override
	public String getTrackingName() {
		return "GuestSchedule";
	}

}
