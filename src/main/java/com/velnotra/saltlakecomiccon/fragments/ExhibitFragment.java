/*
 * Lists vendor exhibits from DataStore, narrowed first by one chosen category and then by any
 * selected tags, and opens an exhibit's details on tap. onCreate settles the category,
 * onCreateView builds the tag grid and then the list, and setupExhibitList rebuilds the rows
 * whenever the category, tags or favorites change. categorizedExhibitList holds whichever narrowed
 * list is on screen, or null for the full list, and onItemClick uses it to turn a row position
 * into an exhibit. The category picker returns through onActivityResult with request code 9002.
 */
package com.velnotra.saltlakecomiccon.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kr4.kr4lib.adapters.SectionIndexedListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.PickerActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ExhibitDetailActivity;
import com.velnotra.saltlakecomiccon.adapters.TagAdapter;
import com.velnotra.saltlakecomiccon.listrows.ExhibitItemRow;
import com.velnotra.saltlakecomiccon.model.Exhibit;
import com.velnotra.saltlakecomiccon.store.DataStore;

import java.util.ArrayList;
import java.util.List;

public class ExhibitFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final String TAG = "EXHIBIT_FRAGMENT";
    /**
     * Key for the saved category; it differs from the "selectedExhibitCategory" key read from the
     * fragment arguments.
     */
    public static final String SELECTED_EXHIBIT_CATEGORY = "SELECTED_EXHIBIT_CATEGORY";
    public static final int REQUEST_CODE_SELECT_CATEGORY = 9002;

    private String selectedExhibitCategory;
    private ListView exhibitListView;
    private TextView exhibitCategoryName;
    private View exhibitHeader;
    private SectionIndexedListRowAdapter adapter;

    /**
     * Null when the full store list is shown; otherwise the exact list whose order matches the
     * rows.
     */
    private List<Exhibit> categorizedExhibitList;
    private Exhibit exhibitItem;

    private Button filterByTagsButton, applyFilterButton;
    private LinearLayout filterOverlay;
    private List<String> tags;
    private List<String> selectedTags;
    private GridView tagsGridView;
    private TagAdapter tagAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_exhibit, container, false);
        this.exhibitListView = (ListView) rootView.findViewById(R.id.exhibitListView);
        this.exhibitCategoryName = (TextView) rootView.findViewById(R.id.exhibitCategoryName);
        this.exhibitHeader = rootView.findViewById(R.id.exhibitHeader);
        this.filterByTagsButton = (Button) rootView.findViewById(R.id.filterByTagsButton);
        this.filterOverlay = (LinearLayout) rootView.findViewById(R.id.filterOverLay);
        this.tagsGridView = (GridView) rootView.findViewById(R.id.tagsGridView);
        this.applyFilterButton = (Button) rootView.findViewById(R.id.applyFilterButton);

        setUpTagsFilter();

        this.adapter = new SectionIndexedListRowAdapter(getActivity());
        this.exhibitListView.setAdapter(this.adapter);
        this.exhibitListView.setOnItemClickListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.exhibitListView.setFastScrollAlwaysVisible(true);
        }
        this.exhibitListView.setFastScrollEnabled(true);

        setupExhibitList();

        this.exhibitHeader.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The category is chosen in priority order: saved state first, then the argument, then
        // "All Vendors". For example, with a saved "Comics" and an argument "Toys", the list opens
        // on "Comics".
        String categoryArgument = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            categoryArgument = arguments.getString("selectedExhibitCategory");
        }

        if (savedInstanceState != null) {
            this.selectedExhibitCategory = savedInstanceState.getString(SELECTED_EXHIBIT_CATEGORY);
        }

        if (this.selectedExhibitCategory == null) {
            this.selectedExhibitCategory = categoryArgument;
        }

        if (this.selectedExhibitCategory == null) {
            this.selectedExhibitCategory = "All Vendors";
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SELECTED_EXHIBIT_CATEGORY, this.selectedExhibitCategory);
    }

    /**
     * With "All Vendors" and no tags, categorizedExhibitList stays null, and onItemClick reads the
     * full store list instead.
     */
    public void setupExhibitList() {
        List<Exhibit> exhibitList = DataStore.getInstance(getActivity()).getExhibits();
        if (this.selectedExhibitCategory == null || this.selectedExhibitCategory.equals("All Vendors")) {
            this.selectedExhibitCategory = "All Vendors";
            this.exhibitCategoryName.setText(this.selectedExhibitCategory.toUpperCase());
            this.categorizedExhibitList = null;
        } else {
            this.exhibitCategoryName.setText(this.selectedExhibitCategory.toUpperCase());
            this.categorizedExhibitList = getCategorizedExhibitList(exhibitList);
            exhibitList = this.categorizedExhibitList;
        }

        // A zero-distance smooth scroll stops any fling in progress before the rows are replaced.
        this.exhibitListView.smoothScrollBy(0, 0);

        // Tags narrow the list that is already filtered by category; with no tags selected, the
        // list passes through. The narrowed list is what onItemClick indexes.
        if (this.selectedTags.size() > 0) {
            exhibitList = this.categorizedExhibitList = getTagFilteredList(exhibitList);
        }
        setupListRows(exhibitList);
    }

    /**
     * Turns each exhibit into a row that reports its clicks to this fragment's onClick; the
     * isAdded check skips the rebuild once the fragment has left its activity.
     */
    public void setupListRows(List<Exhibit> exhibitList) {
        // With a null list, the adapter keeps its previous rows; an empty one clears them.
        if (isAdded() && exhibitList != null) {
            List<ListRow> rows = new ArrayList<>(exhibitList.size());
            for (Exhibit exhibit : exhibitList) {
                ExhibitItemRow row = new ExhibitItemRow(exhibit);
                row.setClickListener(this);
                rows.add(row);
            }
            this.adapter.setRows(rows);
        }
    }

    /**
     * Must run before setupExhibitList, since it creates the selectedTags list that
     * setupExhibitList reads.
     */
    private void setUpTagsFilter() {
        this.filterByTagsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterOverlay.setVisibility(View.VISIBLE);
            }
        });

        this.applyFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is rebuilt from the current selection before the overlay is hidden, so
                // the filtered rows are already in place when it closes.
                setupExhibitList();
                filterOverlay.setVisibility(View.GONE);
            }
        });

        this.selectedTags = new ArrayList<>();
        this.tags = DataStore.getInstance(getActivity()).getExhibitTags();
        // The adapter is given the same selectedTags list that the grid click changes below, and
        // notifyDataSetChanged makes it redraw the selection.
        this.tagAdapter = new TagAdapter(getActivity(), this.tags, this.selectedTags);
        this.tagsGridView.setAdapter(this.tagAdapter);
        this.tagsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap toggles the tag: a selected tag is removed and an unselected one is added,
                // so each tag appears in selectedTags at most once.
                String selectedTag = tags.get(i);
                if (selectedTags.contains(selectedTag)) {
                    selectedTags.remove(selectedTag);
                } else {
                    selectedTags.add(selectedTag);
                }
                tagAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Keeps the exhibits whose category list contains the selected name as an exact string, and
     * drops any exhibit with no categories.
     */
    private List<Exhibit> getCategorizedExhibitList(List<Exhibit> exhibitList) {
        List<Exhibit> categorizedExhibitList = new ArrayList<Exhibit>();
        for (Exhibit exhibit : exhibitList) {
            if (exhibit.getCategories() != null && exhibit.getCategories().contains(this.selectedExhibitCategory)) {
                categorizedExhibitList.add(exhibit);
            }
        }
        return categorizedExhibitList;
    }

    /**
     * Keeps an exhibit if it has any one of the selected tags, in store order. The break stops
     * after the first match, so an exhibit tagged both A and B, with A and B selected, is added
     * once and not twice.
     */
    private List<Exhibit> getTagFilteredList(List<Exhibit> exhibitList) {
        List<Exhibit> filteredList = new ArrayList<Exhibit>();
        for (Exhibit exhibit : exhibitList) {
            for (String selection : this.selectedTags) {
                if (exhibit.getTags().contains(selection)) {
                    filteredList.add(exhibit);
                    break;
                }
            }
        }
        return filteredList;
    }

    /**
     * A header tap opens the category picker only while exhibitItem is null. Views that carry an
     * Exhibit tag come from the rows: the favorites button toggles the exhibit in the store and
     * then redraws the list, and any other tagged view opens the exhibit's details.
     */
    @Override
    public void onClick(View v) {
        if (v == this.exhibitHeader && this.exhibitItem == null) {
            showCategoryPicker();
        } else if (v.getTag() != null && v.getTag() instanceof Exhibit) {
            if (v.getId() == R.id.addToFavoritesButton) {
                Exhibit favoriteExhibit = (Exhibit) v.getTag();
                DataStore.getInstance(getActivity()).addOrRemoveItemInMyExhibits(favoriteExhibit, getActivity());
                setupExhibitList();
            } else {
                showMapForExhibit((Exhibit) v.getTag());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the category or tag list when one is active, or else the full store
        // list.
        Exhibit exhibitForPin = null;
        if (this.categorizedExhibitList != null) {
            exhibitForPin = this.categorizedExhibitList.get(position);
        } else if (this.categorizedExhibitList == null) {
            exhibitForPin = DataStore.getInstance(getActivity()).getExhibits().get(position);
        } else {
            exhibitForPin = this.categorizedExhibitList.get(position);
        }

        // The detail screen receives the exhibit itself as an intent extra.
        if (exhibitForPin != null) {
            Intent detailIntent = new Intent(getActivity(), ExhibitDetailActivity.class);
            detailIntent.putExtra("exhibit", exhibitForPin);
            startActivity(detailIntent);
        }
    }

    /**
     * The current category is passed as the preselected value, and the result comes back to
     * onActivityResult under REQUEST_CODE_SELECT_CATEGORY.
     */
    private void showCategoryPicker() {
        ArrayList<String> exhibitCategories = DataStore.getInstance(getActivity()).getExhibitCategories();
        Intent intent = PickerActivity.getIntent(getActivity(), "EXHIBIT_CATEGORY", "Select an Exhibit Category", exhibitCategories, this.selectedExhibitCategory);
        intent.putExtra("PICKER_TYPE", "exhibit");
        startActivityForResult(intent, REQUEST_CODE_SELECT_CATEGORY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_SELECT_CATEGORY && resultCode == Activity.RESULT_OK) {
            this.selectedExhibitCategory = data.getStringExtra("SELECTED_VALUE");
            // A null or empty choice only changes the header text and leaves the rows as they
            // were. A later rebuild treats a null category as "All Vendors".
            if (this.selectedExhibitCategory == null || this.selectedExhibitCategory.equals("")) {
                this.exhibitCategoryName.setText(this.selectedExhibitCategory == null ? "" : this.selectedExhibitCategory.toUpperCase());
            } else {
                setupExhibitList();
            }
        }
    }

    /**
     * Opens the same exhibit detail screen as a row tap, here for a click on a view that carries
     * the exhibit as its tag.
     */
    private void showMapForExhibit(Exhibit exhibit) {
        Intent detailIntent = new Intent(getActivity(), ExhibitDetailActivity.class);
        detailIntent.putExtra("exhibit", exhibit);
        startActivity(detailIntent);
    }

}
