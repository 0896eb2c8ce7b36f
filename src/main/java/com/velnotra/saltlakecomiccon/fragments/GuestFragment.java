/*
 * Lists convention guests in two interchangeable views, a section-indexed ListView and a GridView,
 * under a header that picks a guest category to filter by. onCreate settles selectedGuestCategory
 * before any view exists. onCreateView then either binds the guests of one schedule item, when a
 * "scheduleItemID" argument resolves, or lets setupGuestList filter DataStore's guests by the
 * category. Both views are fed from the same guest list, and onItemClick maps a tapped position
 * back through categorizedGuestList, the full guest list or scheduleItemGuestList, whichever the
 * rows came from. The picker result flows through onActivityResult into setupGuestList.
 */
package com.velnotra.saltlakecomiccon.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.adapters.SectionIndexedListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.PickerActivity;
import com.velnotra.saltlakecomiccon.activities.detail.GuestDetailActivity;
import com.velnotra.saltlakecomiccon.fragments.dashboard.DashFragment;
import com.velnotra.saltlakecomiccon.listadapters.GuestGridAdapter;
import com.velnotra.saltlakecomiccon.listrows.GuestIconRow;
import com.velnotra.saltlakecomiccon.model.Guest;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;

import java.util.ArrayList;
import java.util.List;

public class GuestFragment extends Fragment implements DashFragment, AdapterView.OnItemClickListener, View.OnClickListener {

    public static final int REQUEST_CODE_SELECT_CATEGORY = 9002;

    private ListView guestListView;
    private GridView guestGridView;
    private ListRowAdapter adapter;
    /**
     * Filtered list for a specific category, or null for "All Guests"; onItemClick relies on this
     * to pick the list that matches the rows.
     */
    private List<Guest> categorizedGuestList;
    private View guestHeader;
    /**
     * Set only when the fragment is bound to a schedule item. While it is non-null, setupGuestList
     * leaves the views alone and onItemClick indexes this list.
     */
    private List<Guest> scheduleItemGuestList;
    private ScheduleItem scheduleItem;
    private String selectedGuestCategory;
    private TextView guestCategoryName;
    public static final String SELECTED_GUEST_CATEGORY = "SELECTED_GUEST_CATEGORY";
    public static final String TAG = "GUEST_FRAGMENT";
    private TextView noGuests;
    private ImageButton listViewButton;
    /**
     * True while the grid is the visible view; the toggle button flips it together with the two
     * visibilities.
     */
    private boolean isShowingGridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_guest, container, false);
        guestListView = (ListView) rootView.findViewById(R.id.guestListView);
        guestGridView = (GridView) rootView.findViewById(R.id.guestGridView);
        guestCategoryName = (TextView) rootView.findViewById(R.id.guestCategoryName);
        guestHeader = rootView.findViewById(R.id.guestHeader);

        adapter = new SectionIndexedListRowAdapter(getActivity());
        noGuests = (TextView) rootView.findViewById(R.id.no_guest);
        String scheduleItemId = null;
        if (getArguments() != null) {
            scheduleItemId = getArguments().getString("scheduleItemID");
        }
        // In schedule-item mode both views show that item's guests and the category button is
        // hidden. If the id does not resolve, the fragment falls back to the category list.
        if (scheduleItemId != null) {
            DataStore dataStore = DataStore.getInstance(getActivity());
            scheduleItem = dataStore.findScheduleItemByID(scheduleItemId);
            if (scheduleItem != null) {
                scheduleItemGuestList = dataStore.getGuestList(scheduleItem);
                setupListRows(scheduleItemGuestList);
                guestGridView.setAdapter(new GuestGridAdapter(getActivity(), scheduleItemGuestList));
                rootView.findViewById(R.id.guestCategoryButton).setVisibility(View.GONE);
            }
        }
        // The list and the grid share this fragment as their click listener. Their positions index
        // the same guest list, because both are built from one list, here or in setupGuestList.
        guestListView.setAdapter(adapter);
        guestListView.setOnItemClickListener(this);
        guestGridView.setOnItemClickListener(this);

        listViewButton = (ImageButton) rootView.findViewById(R.id.listViewButton);
        listViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isShowingGridView) {
                    guestGridView.setVisibility(View.GONE);
                    guestListView.setVisibility(View.VISIBLE);
                    listViewButton.setBackgroundColor(Color.DKGRAY);
                    isShowingGridView = false;
                }
                else {
                    guestGridView.setVisibility(View.VISIBLE);
                    guestListView.setVisibility(View.GONE);
                    listViewButton.setBackgroundColor(Color.GRAY);
                    isShowingGridView = true;
                }
            }
        });
        // Starts in grid mode, so the first tap switches to the list and gives the button a dark
        // gray background.
        isShowingGridView = true;

        // Runs after the schedule-item branch, so a set scheduleItemGuestList makes it skip the
        // category list.
        setupGuestList();

        guestHeader.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String categoryArgument = null;
        if(getArguments()!=null) {
            categoryArgument = getArguments().getString("selectedGuestCategory");
        }

        // Precedence is saved state, then the "selectedGuestCategory" argument, then "All Guests".
        // For example, a saved "Artists" wins over an argument "Actors", and with neither the
        // fragment starts on "All Guests".
        if(savedInstanceState!=null) {
            selectedGuestCategory = savedInstanceState.getString(SELECTED_GUEST_CATEGORY);
        }
        if(selectedGuestCategory == null) {
            selectedGuestCategory = categoryArgument;
        }

        if(selectedGuestCategory==null) {
            selectedGuestCategory = "All Guests";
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

    public void setupGuestList() {
        if (isAdded()) {
            if (scheduleItemGuestList == null) {
                List<Guest> guests = null;
                // Any category other than "All Guests" filters the full guest list. For example,
                // "Actors" shows "ACTORS" in the header and stores the filtered list so taps index
                // it.
                if (selectedGuestCategory != null && !selectedGuestCategory.equals("All Guests")) {
                    guestCategoryName.setText(selectedGuestCategory.toUpperCase());
                    categorizedGuestList = getCategorizedGuestList(DataStore.getInstance(getActivity()).getGuests());
                    guests = categorizedGuestList;
                } else {
                    guests = DataStore.getInstance(getActivity()).getGuests();
                    // This branch also covers a null category, normalising it to "All Guests" and
                    // clearing categorizedGuestList so onItemClick indexes the full DataStore
                    // list.
                    selectedGuestCategory = "All Guests";
                    guestCategoryName.setText(selectedGuestCategory.toUpperCase());
                    categorizedGuestList = null;
                }

                guestListView.smoothScrollBy(0, 0);
                 setupListRows(guests);

                // A new grid adapter is built over the same list as the rows, which keeps list and
                // grid positions in step.
                guestGridView.setAdapter(new GuestGridAdapter(getActivity(), guests));
            }
        }
    }

    /**
     * Builds one GuestIconRow per guest in order and toggles the no-guests message: visible for
     * null or empty input, hidden otherwise.
     */
    private void setupListRows(List<Guest> guests) {
        List<ListRow> rows = new ArrayList<>();
        if (guests != null && guests.size() > 0) {
            noGuests.setVisibility(View.GONE);
            for (Guest guest : guests) {
                rows.add(new GuestIconRow(guest));
            }
        } else {
            noGuests.setVisibility(View.VISIBLE);
        }
        adapter.setRows(rows);
    }

    /**
     * Null or empty input yields an empty list; otherwise it keeps, in order, the guests whose
     * categories contain the selected one.
     */
    private List<Guest> getCategorizedGuestList(List<Guest> guests) {
        List<Guest> categorizedList = new ArrayList<>();
        if (guests != null && guests.size() > 0)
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
     * Position i is looked up in the list the rows were built from. For "All Guests" that is a new
     * getGuests() call, which matches the rows only if DataStore returns the guests in the same
     * order.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Guest guest;
        if(categorizedGuestList != null) {
            guest = categorizedGuestList.get(i);
        } else if (scheduleItemGuestList == null) {
            guest = DataStore.getInstance(getActivity()).getGuests().get(i);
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
        // Schedule-item mode disables the picker as well as hiding its button.
        if(view == guestHeader && scheduleItem == null) {
            showCategoryPicker();
        }
    }

    /**
     * Offers DataStore's guest categories with the current one preselected; the result returns
     * under REQUEST_CODE_SELECT_CATEGORY.
     */
    private void showCategoryPicker() {
        Intent intent = PickerActivity.getIntent(getActivity(), "GUEST_CATEGORY", "Select a Guest Category", DataStore.getInstance(getActivity()).getGuestCategories(), selectedGuestCategory);
        intent.putExtra("PICKER_TYPE", "guest");
        startActivityForResult(intent, REQUEST_CODE_SELECT_CATEGORY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen category arrives as "SELECTED_VALUE", and only a non-empty value triggers a
        // rebuild.
        if (requestCode == REQUEST_CODE_SELECT_CATEGORY && resultCode == Activity.RESULT_OK) {
            selectedGuestCategory = data.getStringExtra("SELECTED_VALUE");
            if (selectedGuestCategory != null && !selectedGuestCategory.equals("")) {
                setupGuestList();
            }
        }
    }
}
