/*
 * Backs an expandable list of the current event's FAQ entries read from DataStore: group views
 * show questions via QuestionRow, each group has one child showing its answer via TextRow.
 * Positions index straight into that list, and answer rows cannot be selected.
 */
package com.velnotra.saltlakecomiccon.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.velnotra.saltlakecomiccon.listrows.text.QuestionRow;
import com.velnotra.saltlakecomiccon.listrows.text.TextRow;
import com.velnotra.saltlakecomiccon.model.FAQ;
import com.velnotra.saltlakecomiccon.store.DataStore;

import java.util.List;

/**
 * The event's FAQ: each question is a group whose one child is its answer.
 */
public class FaqAdapter extends BaseExpandableListAdapter {

    private Activity activity;
    private List<FAQ> faqList;

    public FaqAdapter(Activity activity) {
        this.activity = activity;
        // Read once here; later changes to the store are not shown unless a new adapter is built.
        this.faqList = DataStore.getInstance(activity).getFaqList();
    }

    @Override
    public int getGroupCount() {
        // A null list gives zero groups, which keeps the other methods from being called with a
        // position.
        return faqList == null ? 0 : faqList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each question has one child, its answer.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return faqList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return faqList.get(groupPosition).getA();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // IDs are plain positions, so they are not stable across data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return new QuestionRow(faqList.get(groupPosition).getQ()).getView(activity, groupPosition, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return new TextRow(faqList.get(groupPosition).getA()).getView(activity, childPosition, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
