// Stands in for kr4lib's ListRowAdapter: a list adapter over ListRows, in the caller's order.
package com.kr4.kr4lib.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.kr4.kr4lib.listrows.ListRow;

import java.util.ArrayList;
import java.util.List;

public class ListRowAdapter extends BaseAdapter {
    protected final Activity activity;
    protected List<ListRow> rows = new ArrayList<ListRow>();

    public ListRowAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setRows(List<ListRow> rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }

    public List<ListRow> getRows() {
        return rows;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return rows.get(position).getView(activity, position, convertView, parent);
    }
}
