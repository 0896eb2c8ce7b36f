/*
 * Shows the featured guests from DataStore as icon rows in a section-indexed list, and opens a
 * guest's detail screen when a row is tapped. onCreateView wires the adapter and listeners. It
 * then calls setupGuestList, which fetches the featured guests, toggles the empty-state notice and
 * hands the guests to setupListRows. Tapping the header launches PickerActivity for a guest
 * category; the chosen value comes back through onActivityResult, is kept in selectedGuestCategory
 * across recreation and triggers another setupGuestList. Taps map back to guests by position, so
 * the rows must stay in the same order as the list they were built from.
 */
package com.velnotra.saltlakecomiccon.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.adapters.SectionIndexedListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.PickerActivity;
import com.velnotra.saltlakecomiccon.activities.detail.GuestDetailActivity;
import com.velnotra.saltlakecomiccon.fragments.dashboard.DashFragment;
import com.velnotra.saltlakecomiccon.listrows.GuestIconRow;
import com.velnotra.saltlakecomiccon.model.Guest;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;

import java.util.ArrayList;
import java.util.List;

public class FeaturedGuestFragment extends Fragment implements DashFragment, AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Identifies the category picker's result in onActivityResult; GuestFragment uses the same
     * value for its own picker.
     */
    public static final int REQUEST_CODE_SELECT_CATEGORY = 9002;

    private View rootView;
    private ListView guestListView;
    private ListRowAdapter adapter;
    private List<Guest> categorizedGuestList;
    private View guestHeader;
    private List<Guest> scheduleItemGuestList;
    private ScheduleItem scheduleItem;
    /**
     * Last category returned by the picker. It is restored in onCreate, written back in
     * onSaveInstanceState and passed to the picker as the preselected value.
     */
    private String selectedGuestCategory;
    private TextView guestCategoryName;
    public static final String SELECTED_GUEST_CATEGORY = "SELECTED_GUEST_CATEGORY";
    public static final String TAG = "FEATURED_GUEST_FRAGMENT";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_featured_guest, container, false);
        guestListView = (ListView) rootView.findViewById(R.id.guestListView);
        guestHeader = rootView.findViewById(R.id.guestHeader);

        // The adapter must exist before setupGuestList runs, because setupListRows replaces its
        // rows.
        adapter = new SectionIndexedListRowAdapter(getActivity());
        guestListView.setAdapter(adapter);
        guestListView.setOnItemClickListener(this);
        setupGuestList();
        guestHeader.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            selectedGuestCategory = savedInstanceState.getString(SELECTED_GUEST_CATEGORY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SELECTED_GUEST_CATEGORY, selectedGuestCategory);
    }

    @Override
    public void dashboardActivityLoadedData() {
    }

    /**
     * Does nothing unless the fragment is attached, since DataStore is reached through
     * getActivity(). It also does nothing while a schedule-item guest list is held.
     */
    public void setupGuestList() {
        if (isAdded()) {
            if (scheduleItemGuestList == null) {
                List<Guest> guests = null;
                    guests = DataStore.getInstance(getActivity()).getFeaturedGuests();
                    // The notice shows only for an empty list, while a null result hides it; e.g.
                    // 0 guests shows the notice and 3 guests hides it.
                    if(guests != null && guests.size() < 1) {
                        rootView.findViewById(R.id.noFeaturedGuestNotification).setVisibility(View.VISIBLE);
                    } else {
                        rootView.findViewById(R.id.noFeaturedGuestNotification).setVisibility(View.GONE);
                    }

                guestListView.smoothScrollBy(0, 0);
                 setupListRows(guests);
            }
        }
    }

    /**
     * Wraps each guest in a GuestIconRow in input order, so row i is guest i; null or empty input
     * sets an empty row list.
     */
    private void setupListRows(List<Guest> guests) {
        List<ListRow> rows = new ArrayList<>();
        if (guests != null && guests.size() > 0) {
            for (Guest guest : guests) {
                rows.add(new GuestIconRow(guest));
            }
        }
        adapter.setRows(rows);
    }

    /**
     * Returns, in input order, the guests whose category collection contains
     * selectedGuestCategory; guests with no categories are skipped.
     */
    private List<Guest> getCategorizedGuestList(List<Guest> guests) {
        List<Guest> categorizedList = new ArrayList<>();
        for (Guest guest : guests) {
            if (guest.getCategories() != null && guest.getCategories().contains(selectedGuestCategory)) {
                categorizedList.add(guest);
            }
        }
        return categorizedList;
    }

        @Override
    public void selectedEventChanged() {
    }

    /**
     * Resolves the tapped position against whichever list built the rows: the filtered list if
     * set, otherwise a fresh featured-guest fetch, otherwise the schedule-item list. It then opens
     * GuestDetailActivity with the guest's id as "guestID".
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Guest guest;
        if(categorizedGuestList != null) {
            guest = categorizedGuestList.get(i);
        } else if (scheduleItemGuestList == null) {
            guest = DataStore.getInstance(getActivity()).getFeaturedGuests().get(i);
        } else {
            guest = scheduleItemGuestList.get(i);
        }

        if(guest != null) {
            Intent intent = new Intent(getActivity(), GuestDetailActivity.class);
            intent.putExtra("guestID", guest.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        // The picker is offered only from the header and only when no schedule item is bound.
        if(view == guestHeader && scheduleItem == null) {
            showCategoryPicker();
        }
    }

    private void showCategoryPicker() {
        Intent intent = PickerActivity.getIntent(getActivity(), "GUEST_CATEGORY", "Select a Guest Category", DataStore.getInstance(getActivity()).getGuestCategories(), selectedGuestCategory);
        intent.putExtra("PICKER_TYPE", "guest");
        startActivityForResult(intent, REQUEST_CODE_SELECT_CATEGORY);
    }

    /**
     * Only an OK result carrying this fragment's request code is handled; a null or empty
     * selection is stored but does not rebuild the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_CATEGORY && resultCode == Activity.RESULT_OK) {
            selectedGuestCategory = data.getStringExtra("SELECTED_VALUE");
            if (selectedGuestCategory != null && !selectedGuestCategory.equals("")) {
                setupGuestList();
            }
        }
    }
}
