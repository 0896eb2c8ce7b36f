// Stands in for kr4lib's SectionIndexedListRowAdapter: a ListRowAdapter indexed (for fast scroll) by the first letter of each row's sort name, rows kept in the caller's order.
package com.kr4.kr4lib.adapters;

import android.app.Activity;
import android.widget.SectionIndexer;

import com.kr4.kr4lib.listrows.ListRow;

import java.util.ArrayList;
import java.util.List;

public class SectionIndexedListRowAdapter extends ListRowAdapter implements SectionIndexer {
    private final List<String> sections = new ArrayList<String>();
    private final List<Integer> sectionStarts = new ArrayList<Integer>();

    public SectionIndexedListRowAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public void setRows(List<ListRow> rows) {
        sections.clear();
        sectionStarts.clear();
        for (int i = 0; i < rows.size(); i++) {
            String section = sectionOf(rows.get(i));
            if (!section.equals(sections.isEmpty() ? null : sections.get(sections.size() - 1))) {
                sections.add(section);
                sectionStarts.add(i);
            }
        }
        super.setRows(rows);
    }

    @Override
    public Object[] getSections() {
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(int section) {
        if (sectionStarts.isEmpty()) {
            return 0;
        }
        return sectionStarts.get(Math.max(0, Math.min(section, sectionStarts.size() - 1)));
    }

    @Override
    public int getSectionForPosition(int position) {
        int section = 0;
        while (section + 1 < sectionStarts.size() && sectionStarts.get(section + 1) <= position) {
            section++;
        }
        return section;
    }

    private static String sectionOf(ListRow row) {
        String name = row.getSortName();
        return name == null || name.isEmpty() ? "#" : name.substring(0, 1).toUpperCase();
    }
}
