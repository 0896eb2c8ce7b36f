/*
 * Turns a list of stories into rows for the shared row adapter. setStoryItems keeps the list and
 * builds a row for each story in the same order, and getItem indexes that kept list, so a row
 * position and a story index always line up.
 */
package com.velnotra.saltlakecomiccon.adapters;

import android.app.Activity;

import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.listrows.StoryItemRow;
import com.velnotra.saltlakecomiccon.model.StoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One StoryItemRow per story; getItem gives the story itself.
 */
public class StoryAdapter extends ListRowAdapter {

    private List<StoryItem> storyItems;

    public StoryAdapter(Activity activity) {
        super(activity);
    }

    public void setStoryItems(List<StoryItem> storyItems) {
        this.storyItems = storyItems;
        List<ListRow> rows = new ArrayList<ListRow>();
        // A null list still replaces the rows, with an empty list.
        if (storyItems != null) {
            for (StoryItem item : storyItems) {
                rows.add(new StoryItemRow(item));
            }
        }
        setRows(rows);
    }

    @Override
    public Object getItem(int i) {
        return storyItems.get(i);
    }
}
