package com.velnotra.saltlakecomiccon.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velnotra.saltlakecomiccon.listrows.text.PickerTextRow;

import java.util.List;

/**
 * Grid of category names drawn as picker rows, the accessory marking the selected ones. The given
 * lists are kept, not copied, so the caller's edits show on the next redraw.
 */
public class CategoryListAdapter extends BaseAdapter {

    private Activity activity;
    private List<String> categories;
    private List<String> selected;

    public CategoryListAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Both lists are kept as given. selected must be non-null whenever categories is set, because
     * getView calls contains on it.
     */
    public void setData(List<String> categories, List<String> selected) {
        this.categories = categories;
        this.selected = selected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count is zero until setData is called with a list.
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Object getItem(int i) {
        return categories.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions serve as IDs, so an ID changes when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        String category = categories.get(i);
        return new PickerTextRow(category, selected.contains(category)).getView(activity, i, convertView, parent);
    }
}
