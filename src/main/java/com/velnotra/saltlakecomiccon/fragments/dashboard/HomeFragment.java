/*
 * Lists the featured items of the current event as image rows, and opens a detail screen matching
 * each item's type when a row is tapped. Rows are built only after the list view has been laid
 * out, because each row needs the list's width. If there are no featured items, a single Welcome
 * title row is shown instead. Tap handling reads the same DataStore list again and uses the row
 * position as the index into it.
 */
package com.velnotra.saltlakecomiccon.fragments.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;

import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.detail.FeatureDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.GuestDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScheduleItemDetailActivity;
import com.velnotra.saltlakecomiccon.listrows.HomeFragmentRow;
import com.velnotra.saltlakecomiccon.listrows.text.TitleRow;
import com.velnotra.saltlakecomiccon.model.FeaturedItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener {
    public static final String TAG = "HOME_FRAGMENT";
    private ListView listView;
    private ListRowAdapter listAdapter;

    /**
     * Factory returning a fragment with an empty argument bundle; nothing in this class reads
     * arguments.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public HomeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        listView = (ListView) view.findViewById(R.id.homeListView);
        listAdapter = new ListRowAdapter(getActivity());
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);

// wait for listview to get space on screen so we know its width!
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so rows are built once per
                // created view. Below API 16 only the older, deprecated remover exists.
                if (Build.VERSION.SDK_INT < 16) {
                    listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                setupListRows();
            }
        });
        return view;
    }

    private void setupListRows() {
        String rootURL = EventConfiguration.getInstance(getActivity()).getImageRootURL();
        List<FeaturedItem> featuredItems = DataStore.getInstance(getActivity()).getFeaturedItems();
        if (featuredItems != null && featuredItems.size() > 0) {
            List<ListRow> rows = new ArrayList<>();
            for (FeaturedItem fi : featuredItems) {
                // Each image URL joins the configured root and the item's path with a slash; for
                // example, root R and path p.png give R/p.png. The measured list width is handed
                // to every row.
                HomeFragmentRow r = new HomeFragmentRow(rootURL + "/" + fi.getImagePath(), listView.getWidth());
                rows.add(r);
            }
            listAdapter.setRows(rows);
        } else {
            List<ListRow> rows = new ArrayList<>();
            TitleRow row = new TitleRow("Welcome");
            rows.add(row);
            listAdapter.setRows(rows);
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<FeaturedItem> featuredItems = DataStore.getInstance(getActivity()).getFeaturedItems();

        // Positions beyond the list are ignored, including a tap on the Welcome row when there are
        // no items.
        if (featuredItems == null || featuredItems.size() <= position) {
           return;
        }

        FeaturedItem fi = featuredItems.get(position);

        // Only the types ANNOUNCEMENT, GUEST and SCHEDULE open a screen; any other type does
        // nothing.
        if (fi.getType().equals("ANNOUNCEMENT")) {
            showAnnouncementForItem(fi);
        } else if (fi.getType().equals("GUEST")) {
            showGuestDetailForItem(fi);
        } else if (fi.getType().equals("SCHEDULE")) {
            showScheduleDetailForItem(fi);
        }

    }

    /**
     * Announcements send their title, content and image path in the intent, while guests and
     * schedule items send only the item's ID.
     */
    private void showAnnouncementForItem(FeaturedItem fi) {
        Intent intent = new Intent(getActivity(), FeatureDetailActivity.class);
        intent.putExtra("titleText", fi.getTitle());
        intent.putExtra("content", fi.getContent());
        intent.putExtra("imagePath", fi.getImagePath());
        startActivity(intent);
    }

    private void showGuestDetailForItem(FeaturedItem fi) {
        Intent intent = new Intent(getActivity(), GuestDetailActivity.class);
        intent.putExtra("guestID", fi.getIdForType());
        startActivity(intent);
    }

    private void showScheduleDetailForItem(FeaturedItem fi) {
        Intent intent = new Intent(getActivity(), ScheduleItemDetailActivity.class);
        intent.putExtra("scheduleItemID", fi.getIdForType());
        startActivity(intent);
    }


}
