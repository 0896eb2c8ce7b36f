/*
 * Base fragment that saves a schedule item with its notify lead time, reports goal type 4 and then
 * asks the subclass to redraw through setupSchedule.
 */
package com.velnotra.saltlakecomiccon.fragments;

import android.support.v4.app.Fragment;

import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.utils.Goals;

public abstract class AddToScheduleFragment extends Fragment {
	protected void addScheduleItemToMySchedule(ScheduleItem scheduleItem, int minutesToNotify) {
		// The lead time is set before the item reaches the store, so the stored item carries the
		// chosen reminder.
		scheduleItem.setMinutesToNotify(minutesToNotify);
		DataStore.getInstance(getActivity()).addOrRemoveItemInMySchedule(scheduleItem, getActivity());
		Goals goals = new Goals();
		goals.processGoalWithType(4);
		setupSchedule();
	}

	protected abstract void setupSchedule();
}
