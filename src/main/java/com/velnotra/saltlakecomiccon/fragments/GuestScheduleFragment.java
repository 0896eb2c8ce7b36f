/*
 * Shows one guest's schedule items, found through the "guestID" argument, as ScheduleItemRows. The
 * user can open an item, see it on the map, or add it to or remove it from their own schedule.
 * onCreateView loads the guest's items into guestSchedule and builds the rows through
 * setupSchedule, which onResume runs again, so the rows are rebuilt each time the fragment comes
 * back. Removing happens at once in onClick. Adding goes through a reminder picker whose result
 * reaches onActivityResult and is passed to the inherited addScheduleItemToMySchedule.
 */
package com.velnotra.saltlakecomiccon.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.PickerActivity;
import com.velnotra.saltlakecomiccon.activities.ShowOnMapActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScheduleItemDetailActivity;
import com.velnotra.saltlakecomiccon.listrows.ScheduleItemRow;
import com.velnotra.saltlakecomiccon.model.Guest;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GuestScheduleFragment extends AddToScheduleFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final int REQUEST_CODE_SELECT_TIME = 9003;

    private View rootView;
    private ListView scheduleListView;

    private ListRowAdapter scheduleAdapter;
    private List<ScheduleItem> guestSchedule;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The input mode is set on the host activity's window, so it applies to the whole screen
        // and not just this fragment.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_guest_schedule, container, false);
        scheduleListView = (ListView) rootView.findViewById(R.id.scheduleListView);
        scheduleAdapter = new ListRowAdapter(getActivity());
        scheduleListView.setAdapter(scheduleAdapter);
        scheduleListView.setOnItemClickListener(this);

        String guestID = null;
        if (getArguments() != null) {
            guestID = getArguments().getString("guestID");
        }

        DataStore dataStore = DataStore.getInstance(getActivity());
        Guest guest =  dataStore.findGuestByID(guestID);

        // With no matching guest, guestSchedule stays null and the list stays empty;
        // setupSchedule, also called from onResume, tolerates the null.
        if(guest != null) {
            guestSchedule = dataStore.getGuestScheduleItems(guest);
            setupSchedule();
        }

        scheduleListView.setFastScrollEnabled(false);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle){
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        setupSchedule();
    }

    /**
     * Overrides the method from AddToScheduleFragment. Each row gets this fragment as its click
     * listener, so its map and add/remove views reach onClick.
     */
    @Override
    protected void setupSchedule() {
        List<ListRow> rows = new ArrayList<>();
        ScheduleItemRow row;
        // No schedule is loaded when the guest could not be found
        if (guestSchedule != null) {
            for (ScheduleItem scheduleItem : guestSchedule) {
                row = new ScheduleItemRow(scheduleItem, true);
                row.setClickListener(this);
                rows.add(row);
            }
        }
        scheduleAdapter.setRows(rows);
    }

    @Override
    public void onClick(View view) {
        // Only views tagged with a ScheduleItem are handled, and the view id picks the action.
        if(view.getTag() != null && view.getTag() instanceof ScheduleItem) {
            if(view.getId() == R.id.showOnMapText) {
                ScheduleItem scheduleItem = (ScheduleItem) view.getTag();
                showMapForItem(scheduleItem);
            } else if (view.getId() == R.id.addRemoveText) {
                ScheduleItem scheduleItem = (ScheduleItem) view.getTag();
                // Items already in the user's schedule are removed immediately and the rows
                // rebuilt; other items first ask for a reminder time.
                if(DataStore.getInstance(getActivity()).isItemInMySchedule(scheduleItem)) {
                    DataStore.getInstance(getActivity()).removeItemFromMySchedule(scheduleItem, getActivity(), true);
                    setupSchedule();
                } else {
                    showAlertTimePicker(scheduleItem);
                }
            }
        }
    }

    /**
     * Passes the item to PickerActivity so that it returns in the result's "TAG" extra, with "10
     * Minutes Before" preselected and "No Thanks" as the decline option.
     */
    private void showAlertTimePicker(ScheduleItem scheduleItem) {
        ArrayList<String> times = Utils.getReminderTimes();
        Intent intent = PickerActivity.getIntent(getActivity(), scheduleItem, "Would you like to be reminded?", "No Thanks", times, "10 Minutes Before");
        startActivityForResult(intent, REQUEST_CODE_SELECT_TIME);
    }

    /**
     * Sends the item's x, y and map id to ShowOnMapActivity as "xMark", "yMark" and "map_id".
     */
    private void showMapForItem(ScheduleItem scheduleItem) {
        double x = scheduleItem.getX();
        double y = scheduleItem.getY();
        Intent intent = new Intent(getActivity(), ShowOnMapActivity.class);
        intent.putExtra("xMark", x);
        intent.putExtra("yMark", y);
        intent.putExtra("map_id", scheduleItem.getMapId());
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result converts the chosen label to minutes with Utils, while a canceled result
        // still adds the item, with a reminder of 0 minutes. In both cases the item is read back
        // from the "TAG" extra.
        if (requestCode == REQUEST_CODE_SELECT_TIME) {
            if (resultCode == Activity.RESULT_OK) {
                int reminderTime = Utils.reminderTimeToMinutes(data.getStringExtra("SELECTED_VALUE"));
                ScheduleItem scheduleItem = (ScheduleItem) data.getSerializableExtra("TAG");
                addScheduleItemToMySchedule(scheduleItem, reminderTime);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                ScheduleItem scheduleItem = (ScheduleItem) data.getSerializableExtra("TAG");
                addScheduleItemToMySchedule(scheduleItem, 0);
            }
        }
    }

    /**
     * guestSchedule is indexed by position because setupSchedule builds one row per item in list
     * order.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ScheduleItem item;
        item = guestSchedule.get(i);

        Intent intent = new Intent(getActivity(), ScheduleItemDetailActivity.class);
        intent.putExtra("scheduleItemID", item.getID());
        startActivity(intent);
    }
}
