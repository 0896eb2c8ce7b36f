/*
 * Builds a sidebar that shows the user's personal schedule and favorites, and switches to a search
 * view that filters the full schedule, guests and exhibits by case-insensitive substring.
 * onCreateView looks up the views and wires every listener and adapter, and onResume then calls
 * setup to refill the two personal lists from DataStore each time the fragment resumes. Each
 * change to the search text empties the three shared result lists, refills them and passes them to
 * setupScheduleResults, which turns them into adapter rows. The guest and exhibit click handlers
 * index those result lists directly, so they depend on that one-row-per-result layout. Other
 * buttons clear the saved event choice, log out or reload event data, each by starting another
 * activity.
 */
package com.velnotra.saltlakecomiccon.fragments.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.MainGather;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.LoadShowData;
import com.velnotra.saltlakecomiccon.activities.LoginActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ExhibitDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.GuestDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScheduleItemDetailActivity;
import com.velnotra.saltlakecomiccon.listrows.CompactScheduleItemRow;
import com.velnotra.saltlakecomiccon.listrows.text.GuestStripeTextRow;
import com.velnotra.saltlakecomiccon.listrows.text.TitleRow;
import com.velnotra.saltlakecomiccon.listrows.text.VendorStripeTextRow;
import com.velnotra.saltlakecomiccon.model.Exhibit;
import com.velnotra.saltlakecomiccon.model.Guest;
import com.velnotra.saltlakecomiccon.model.ScheduleDay;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.store.UserStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are filled in onCreateView; the platform runs that before onResume, so the adapters exist
 * by the time setup fills them.
 */
public class SidebarFragment extends Fragment {
    /**
     * Each ListView below is paired with the ListRowAdapter created for it in onCreateView;
     * handlers read rows back through the adapter.
     */
    private ListView myScheduleList;
    private ListRowAdapter myScheduleListAdapter;

    private ListView myFavoritesList;
    private ListRowAdapter myFavoritesListAdapter;

    private ListView scheduleResultsList;
    private ListRowAdapter scheduleResultsListAdapter;

    private ListView guestResultsList;
    private ListRowAdapter guestResultsListAdapter;

    private ListView exhibitResultsList;
    private ListRowAdapter exhibitResultsListAdapter;

    private Button clearButton;
    private Button reloadData;
    private Button selectEventButton;

    TextView myScheduleLabel;
    TextView myFavoritesLabel;

    public TextView searchBox;
    /**
     * Filled by the search TextWatcher and turned into rows by setupScheduleResults;
     * guestSearchItemClicked and exhibitSearchItemClicked read these lists by row position.
     */
    ArrayList<ScheduleItem> scheduleResults;
    ArrayList<Guest> guestResult;
    ArrayList<Exhibit> exhibitResult;
    LinearLayout searchOptions;
    Button search_1;
    Button search_2;
    Button search_3;
    /**
     * Set to 1, 2 or 3 by the schedule, guest and exhibit tab buttons respectively.
     */
    int search_mode = 1;

    View rootView;

    SharedPreferences prefs;

    MainApplication mainApplication;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same preferences object is used by the select-event button to drop the saved event
        // choice.
        prefs = getActivity().getSharedPreferences("com.growtix.gather", Context.MODE_PRIVATE);
        rootView = inflater.inflate(R.layout.fragment_sidebar, container, false);

        // Setup my schedule
        myScheduleList = (ListView) rootView.findViewById(R.id.myScheduleList);

        // Setup my favorites
        myFavoritesList = (ListView) rootView.findViewById(R.id.myFavoritesList);

        searchOptions = (LinearLayout) rootView.findViewById(R.id.searchOptions);
        search_1 = (Button) rootView.findViewById(R.id.search_1);
        search_2 = (Button) rootView.findViewById(R.id.search_2);
        search_3 = (Button) rootView.findViewById(R.id.search_3);
        reloadData = (Button) rootView.findViewById(R.id.reloadData);

        selectEventButton = (Button) rootView.findViewById(R.id.select_another_event);
        selectEventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing null for the key removes it, and commit writes synchronously, so the
                // saved choice is gone before MainGather starts.
                prefs.edit().putString("gather_selected_event", null).commit();
                Intent intent = MainGather.intent(getActivity());
                startActivity(intent);
            }
        });

        // Custom builds hide the event switcher, so they never reach the event picker from here.
        if (MainApplication.getInstance().custom_app) {
            selectEventButton.setVisibility(View.GONE);
        }

        // Schedule Search Results
        scheduleResultsList = (ListView) rootView.findViewById(R.id.mySearchResults);

        //Guest Search Results
        guestResultsList = (ListView) rootView.findViewById(R.id.guestSearchResults);

        //Exhibit Search Results
        exhibitResultsList = (ListView) rootView.findViewById(R.id.vendorSearchResults);

        // Also, search components
        clearButton = (Button) rootView.findViewById(R.id.clearButton);
        myScheduleLabel = (TextView) rootView.findViewById(R.id.myScheduleLabel);
        myFavoritesLabel = (TextView) rootView.findViewById(R.id.myFavoritesLabel);
        searchBox = (TextView) rootView.findViewById(R.id.searchBox);
        scheduleResults = new ArrayList<>();
        guestResult = new ArrayList<>();
        exhibitResult = new ArrayList<>();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

        mainApplication = (MainApplication) getActivity().getApplication();
        // Clear hides the keyboard, empties the results and calls reset; reset's setText("") fires
        // afterTextChanged, which finds blank text and pushes the now-empty lists into the
        // adapters, clearing the displayed rows.
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

                scheduleResults.clear();
                guestResult.clear();
                exhibitResult.clear();

                reset();
            }
        });

        // Each tab first calls resetButtons, which hides all three result lists and resets every
        // tab color, then highlights itself and shows its own list; reversing the order would hide
        // the list just shown.
        search_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                search_mode = 1;

                resetButtons();
                search_1.setBackgroundColor(Color.parseColor("#333333"));

                scheduleResultsList.setVisibility(View.VISIBLE);
            }
        });

        search_2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                search_mode = 2;

                resetButtons();
                search_2.setBackgroundColor(Color.parseColor("#333333"));

                guestResultsList.setVisibility(View.VISIBLE);
            }
        });

        search_3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                search_mode = 3;

                resetButtons();
                search_3.setBackgroundColor(Color.parseColor("#333333"));

                exhibitResultsList.setVisibility(View.VISIBLE);
            }
        });

        // Favorites
        myFavoritesListAdapter = new ListRowAdapter(getActivity());
        myFavoritesList.setAdapter(myFavoritesListAdapter);
        myFavoritesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                favoriteClicked(position);
            }
        });

        // My Schedule Options
        myScheduleListAdapter = new ListRowAdapter(getActivity());
        myScheduleList.setAdapter(myScheduleListAdapter);
        myScheduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                scheduleItemClicked(position);
            }
        });

        // When personal schedules are off, the list and its label stay hidden, also after reset().
        if (!MainApplication.getInstance().allows_personal_schedule) {
            myScheduleLabel.setVisibility(View.GONE);
            myScheduleList.setVisibility(View.GONE);
        }

        // Search
        scheduleResultsListAdapter = new ListRowAdapter(getActivity());
        scheduleResultsList.setAdapter(scheduleResultsListAdapter);
        scheduleResultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                scheduleSearchItemClicked(position);
            }
        });

        // Guest Search Results
        guestResultsListAdapter = new ListRowAdapter(getActivity());
        guestResultsList.setAdapter(guestResultsListAdapter);
        guestResultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                guestSearchItemClicked(position);
            }
        });

        // Exhibit Search Results
        exhibitResultsListAdapter = new ListRowAdapter(getActivity());
        exhibitResultsList.setAdapter(exhibitResultsListAdapter);
        exhibitResultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                exhibitSearchItemClicked(position);
            }
        });

        // Tapping the search box enters search mode: the personal lists, their labels and the
        // reload button are hidden, and the schedule results and tab bar appear.
        rootView.findViewById(R.id.searchBox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myScheduleLabel.setVisibility(View.GONE);
                myFavoritesLabel.setVisibility(View.GONE);
                scheduleResultsList.setVisibility(View.VISIBLE);
                myScheduleList.setVisibility(View.GONE);
                myFavoritesList.setVisibility(View.GONE);
                reloadData.setVisibility(View.GONE);
                searchOptions.setVisibility(View.VISIBLE);
            }
        });

        // Rebuild the search results whenever the search text changes.
        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing first keeps results from piling up across keystrokes; every change
                // rebuilds all three lists from scratch.
                scheduleResults.clear();
                guestResult.clear();
                exhibitResult.clear();

                // Trimmed text is used only for this blank check; a blank query pushes the
                // just-emptied lists to the adapters but leaves the view in search mode.
                if (searchBox.getText().toString().trim().length() == 0) {
                    setupScheduleResults(getActivity());
                } else {
                    // Typing without tapping the box first still switches to search mode; the
                    // visibility check keeps this to the first non-blank change.
                    if (searchOptions.getVisibility() == View.GONE) {
                        myScheduleLabel.setVisibility(View.GONE);
                        myFavoritesLabel.setVisibility(View.GONE);
                        scheduleResultsList.setVisibility(View.VISIBLE);
                        myScheduleList.setVisibility(View.GONE);
                        myFavoritesList.setVisibility(View.GONE);
                        reloadData.setVisibility(View.GONE);
                        searchOptions.setVisibility(View.VISIBLE);
                    }

                    List<ScheduleDay> scheduleDays = DataStore.getInstance(getActivity()).getFullSchedule();
                    if (scheduleDays != null && scheduleDays.size() > 0) {
                        if (scheduleDays != null && scheduleDays.size() > 0) {
                            for (ScheduleDay day : scheduleDays) {
                                for (ScheduleItem item : day.getItems()) {
                                    // Matching uses the untrimmed query, lower-cased on both
                                    // sides, so the query "Bat" matches the title "Batman Panel"
                                    // because "batman panel".indexOf("bat") is 0, which is greater
                                    // than -1.
                                    if (item.getTitle().toLowerCase().indexOf(searchBox.getText().toString().toLowerCase()) > -1) {
                                        scheduleResults.add(item);
                                    }
                                }
                            }
                        }
                    }


                    // Guests match on getName, the same text the guest result rows display.
                    List<Guest> guests = DataStore.getInstance(getActivity()).getGuests();
                    if (guests != null && guests.size() > 0) {
                        if (guests != null && guests.size() > 0) {
                            for (Guest guest : guests) {
                                if (guest.getName().toLowerCase().indexOf(searchBox.getText().toString().toLowerCase()) > -1) {
                                    guestResult.add(guest);
                                }
                            }
                        }
                    }

                    // Exhibits match on getName with the same case-insensitive substring test.
                    List<Exhibit> exhibits = DataStore.getInstance(getActivity()).getExhibits();
                    if (exhibits != null && exhibits.size() > 0) {
                        if (exhibits != null && exhibits.size() > 0) {
                            for (Exhibit exhibit : exhibits) {
                                if (exhibit.getName().toLowerCase().indexOf(searchBox.getText().toString().toLowerCase()) > -1) {
                                    exhibitResult.add(exhibit);
                                }
                            }
                        }
                    }
                    // All three adapters are refreshed together, so every result list matches its
                    // rows before any click handler reads them.
                    setupScheduleResults(getActivity());
                }
            }
        });

        // Social Data.
        Button unload = (Button) rootView.findViewById(R.id.unload_button);
        // With no user ID the button reads LOGIN, but it keeps the same logout listener set below.
        if (MainApplication.getInstance().user_id == null) {
            unload.setText("LOGIN");
        }

        Context context = getActivity();
        DataStore ds = DataStore.getInstance(context);
        String event_id = ds.getCurrentEventID();
        EventStyleStore ess = EventStyleStore.getInstance(context);
        // The button is shown only for custom builds whose current event style is stored and has
        // social features on.
        if (ess.getEventStyleById(event_id) == null || !ess.getEventStyleById(event_id).social_on || !mainApplication.custom_app) {
            unload.setVisibility(View.GONE);
        }
        // Saves the current user, clears the previous user ID and logs out of the login SDK, in
        // that order, then opens LoginActivity.
        final View.OnClickListener logout = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserStore us = UserStore.getInstance(getActivity());
                us.saveUser(getActivity());
                us.clearPreviousUserID(getActivity());
                LoginManager.getInstance().logOut();
                Intent i = new Intent(getActivity(), LoginActivity.class);
                startActivity(i);
            }
        };
        rootView.findViewById(R.id.unload_button).setOnClickListener(logout);

        // Reload data button.
        final View.OnClickListener reload = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventStyleStore.getInstance(getActivity()).resetStyleData(getActivity());
                FragmentActivity activity = getActivity();
                String event_id = DataStore.getInstance(getActivity()).getCurrentEventID();
                startActivity(LoadShowData.intent(activity, event_id));
            }
        };
        rootView.findViewById(R.id.reloadData).setOnClickListener(reload);

        return rootView;
    }

    /**
     * Restores every tab to the unselected color and hides all three result lists; the tab
     * listeners rely on this before showing their own list.
     */
    public void resetButtons() {
        search_1.setBackgroundColor(Color.parseColor("#222222"));
        search_2.setBackgroundColor(Color.parseColor("#222222"));
        search_3.setBackgroundColor(Color.parseColor("#222222"));

        scheduleResultsList.setVisibility(View.GONE);
        guestResultsList.setVisibility(View.GONE);
        exhibitResultsList.setVisibility(View.GONE);
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Rebuilding here rather than only in onCreateView means changes made to DataStore while this
     * fragment was paused appear when it resumes.
     */
    public void onResume() {
        super.onResume();
        setup();
    }

    /**
     * Returns to the browse view. setText("") fires the TextWatcher, so the result adapters are
     * emptied as a side effect. The schedule list and label follow allows_personal_schedule, so
     * they stay hidden when personal schedules are off.
     */
    public void reset() {
        searchBox.setText("");

        myScheduleLabel.setVisibility(MainApplication.getInstance().allows_personal_schedule ? View.VISIBLE : View.GONE);
        myFavoritesLabel.setVisibility(View.VISIBLE);
        reloadData.setVisibility(View.VISIBLE);
        scheduleResultsList.setVisibility(View.GONE);
        guestResultsList.setVisibility(View.GONE);
        exhibitResultsList.setVisibility(View.GONE);
        myScheduleList.setVisibility(MainApplication.getInstance().allows_personal_schedule ? View.VISIBLE : View.GONE);
        myFavoritesList.setVisibility(View.VISIBLE);
        searchOptions.setVisibility(View.GONE);
    }

    public void setup() {
        setupMyScheduleList(getActivity());
        setupMyFavoritesList(getActivity());
    }

    /**
     * Layout is a "Favorite Guests" title, one row per guest, a "Favorite Vendors" title, then one
     * row per vendor. Either group is omitted when empty, and a single placeholder title is shown
     * if both are empty. For example, 2 guests and 3 vendors give positions 0 title, 1–2 guests, 3
     * title, 4–6 vendors; favoriteClicked depends on exactly this order.
     */
    private void setupMyFavoritesList(Activity activity) {
        List<ListRow> rows = new ArrayList<>();

        boolean hasItem = false;

        // Favorite Guests
        List<Guest> guests = DataStore.getInstance(activity).getMyGuests();
        if (guests != null && guests.size() > 0) {
            rows.add(new TitleRow("Favorite Guests"));
            for (Guest guest : guests) {
                // Favorites show first and last name joined by a space, while search results show
                // getName.
                rows.add(new GuestStripeTextRow(guest.getFirstName() + " " + guest.getLastName()));
            }
            hasItem = true;
        }

        // Favorite Vendors
        List<Exhibit> vendors = DataStore.getInstance(activity).getMyExhibits();
        if (vendors != null && vendors.size() > 0) {
            rows.add(new TitleRow("Favorite Vendors"));
            for (Exhibit vendor : vendors) {
                rows.add(new VendorStripeTextRow(vendor.getName()));
            }
            hasItem = true;
        }

        // No favorites!
        if (!hasItem) {
            rows.add(new TitleRow("No Favorited Items"));
        }


        myFavoritesListAdapter.setRows(rows);
    }

    /**
     * Days with null or empty item lists are skipped entirely, so no date title appears without
     * items under it; the placeholder appears only when no day has items.
     */
    private void setupMyScheduleList(Activity activity) {
        List<ListRow> rows = new ArrayList<>();

        boolean hasItem = false;

        List<ScheduleDay> myScheduleDays = DataStore.getInstance(getActivity()).getMySchedule();
        if (myScheduleDays != null && myScheduleDays.size() > 0) {
            for (ScheduleDay day : myScheduleDays) {
                if (day.getItems() != null && day.getItems().size() > 0) {
                    hasItem = true;
                    rows.add(new TitleRow(day.getDateAsString()));
                    for (ScheduleItem item : day.getItems()) {
                        rows.add(new CompactScheduleItemRow(item));
                    }
                }
            }
        }

        if (!hasItem) {
            rows.add(new TitleRow("No Items In Your Schedule"));
        }

        myScheduleListAdapter.setRows(rows);
    }

    /**
     * One row per result with no title rows, in list order, so a row position in the guest or
     * exhibit list equals the index in guestResult or exhibitResult.
     */
    private void setupScheduleResults(Activity activity) {
        List<ListRow> rows = new ArrayList<>();
        if (scheduleResults != null && scheduleResults.size() > 0) {
            for (ScheduleItem item : scheduleResults) {
                rows.add(new CompactScheduleItemRow(item));
            }
        }
        scheduleResultsListAdapter.setRows(rows);

        List<ListRow> guestRows = new ArrayList<>();
        if (guestResult != null && guestResult.size() > 0) {
            for (Guest guest : guestResult) {
                guestRows.add(new GuestStripeTextRow(guest.getName()));
            }
        }
        guestResultsListAdapter.setRows(guestRows);

        List<ListRow> exhibitRows = new ArrayList<>();
        if (exhibitResult != null && exhibitResult.size() > 0) {
            for (Exhibit exhibit : exhibitResult) {
                exhibitRows.add(new VendorStripeTextRow(exhibit.getName()));
            }
        }
        exhibitResultsListAdapter.setRows(exhibitRows);
    }

    private void scheduleItemClicked(int position) {
        // Tapping a date title row falls through the type check and does nothing.
        ListRow row = (ListRow) myScheduleListAdapter.getRows().get(position);
        if (row instanceof CompactScheduleItemRow) {
            CompactScheduleItemRow csir = (CompactScheduleItemRow) row;
            ScheduleItem item = csir.getItem();
            Intent intent = new Intent(getActivity(), ScheduleItemDetailActivity.class);
            intent.putExtra("scheduleItemID", item.getID());
            startActivity(intent);
        }
    }
    private void scheduleSearchItemClicked(int position) {
        ListRow row = (ListRow) scheduleResultsListAdapter.getRows().get(position);
        if (row instanceof CompactScheduleItemRow) {
            CompactScheduleItemRow csir = (CompactScheduleItemRow) row;
            ScheduleItem item = csir.getItem();
            Intent intent = new Intent(getActivity(), ScheduleItemDetailActivity.class);
            intent.putExtra("scheduleItemID", item.getID());
            startActivity(intent);
        }
    }

    /**
     * The position is used directly as an index into guestResult, which holds because
     * setupScheduleResults adds exactly one row per guest.
     */
    private void guestSearchItemClicked(int position) {
        Guest guest = guestResult.get(position);
        Intent intent = new Intent(getActivity(), GuestDetailActivity.class);
        intent.putExtra("guestID", guest.getId());
        startActivity(intent);
    }

    private void exhibitSearchItemClicked(int position) {
        Exhibit exhibit = exhibitResult.get(position);
        Intent intent = new Intent(getActivity(), ExhibitDetailActivity.class);
        // The whole Exhibit object is passed as an extra, while guests are passed only by ID.
        intent.putExtra("exhibit", exhibit);
        startActivity(intent);
    }


    /**
     * The lists are fetched again rather than taken from the rows, so the position arithmetic
     * below assumes DataStore returns the same lists that setupMyFavoritesList used at the last
     * setup.
     */
    private void favoriteClicked(int position) {
        List<Guest> myGuests = DataStore.getInstance(getActivity()).getMyGuests();
        List<Exhibit> myExhibits = DataStore.getInstance(getActivity()).getMyExhibits();
        ListRow row = (ListRow) myFavoritesListAdapter.getRows().get(position);

        if (row instanceof GuestStripeTextRow) {
            // Guest rows start after one title row, so position 1 maps to index 0; with 2 guests,
            // position 2 maps to myGuests.get(1).
            Guest guest = myGuests.get(position - 1);
            Intent intent = new Intent(getActivity(), GuestDetailActivity.class);
            intent.putExtra("guestID", guest.getId());
            startActivity(intent);
        } else if (row instanceof VendorStripeTextRow) {
            // Skip the vendor title row and, if present, the guest title row and guest rows.
            if (myGuests != null && myGuests.size() > 0) {
                // Subtracts the guest title, the guest rows and the vendor title. With 2 guests,
                // position 4 maps to index 0 and position 6 to index 2. With no guests only the
                // vendor title precedes the vendor rows, so position 1 maps to index 0. Title rows
                // match neither branch and are ignored.
                position = position - 2 - myGuests.size();
            } else {
                position -= 1;
            }

            Exhibit exhibit = myExhibits.get(position);
            Intent intent = new Intent(getActivity(), ExhibitDetailActivity.class);
            intent.putExtra("exhibit", exhibit);
            startActivity(intent);
        }
    }
}
