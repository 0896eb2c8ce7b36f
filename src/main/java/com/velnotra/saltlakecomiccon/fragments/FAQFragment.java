/*
 * Shows the store's news stories as a list of titles and opens a story's detail screen on tap.
 * onCreateView builds one text row per story and shows a placeholder message when the store has no
 * stories. A tap reads the news list again and uses the row position as its index.
 */
package com.velnotra.saltlakecomiccon.fragments;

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
import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.detail.FeatureDetailActivity;
import com.velnotra.saltlakecomiccon.listrows.text.TextRow;
import com.velnotra.saltlakecomiccon.model.StoryItem;
import com.velnotra.saltlakecomiccon.store.DataStore;

import java.util.ArrayList;
import java.util.List;

public class FAQFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private ListRowAdapter adapter;
    private TextView noNewsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq, container, false);
        this.noNewsView = (TextView) view.findViewById(R.id.noNewsNotification);
        this.listView = (ListView) view.findViewById(R.id.faqListView);
        this.listView.setOnItemClickListener(this);
        this.adapter = new ListRowAdapter(getActivity());
        this.listView.setAdapter(this.adapter);

        setupListRows();

        // The placeholder is hidden only when a non-null list holds at least one story, the same
        // test setupListRows uses to add rows.
        if (DataStore.getInstance(getActivity()).getNews() != null && DataStore.getInstance(getActivity()).getNews().size() >= 1) {
            noNewsView.setVisibility(View.GONE);
        } else {
            noNewsView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * A null or empty news list still sets an empty row list, so the adapter ends up with no rows.
     */
    private void setupListRows() {
        List<ListRow> rows = new ArrayList<ListRow>();
        List<StoryItem> newsList = DataStore.getInstance(getActivity()).getNews();
        if (newsList != null && newsList.size() > 0) {
            for (StoryItem item : newsList) {
                rows.add(new TextRow(item.getName(), true));
            }
        }
        this.adapter.setRows(rows);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list is fetched again at tap time and its size checked, so a position beyond the
        // current list opens nothing.
        List<StoryItem> newsList = DataStore.getInstance(getActivity()).getNews();
        if (newsList != null && newsList.size() > position) {
            StoryItem storyItem = newsList.get(position);
            // The detail screen gets the story's name, content and large image URL as separate
            // extras and not the story object.
            Intent detailIntent = new Intent(getActivity(), FeatureDetailActivity.class);
            detailIntent.putExtra("titleText", storyItem.getName());
            detailIntent.putExtra("content", storyItem.getContent());
            detailIntent.putExtra("imagePath", storyItem.getLargeImageURL());
            startActivity(detailIntent);
        }
    }

}
