// Stands in for kr4lib's ListRow: one row of a ListRowAdapter, making its own view.
package com.kr4.kr4lib.listrows;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public interface ListRow {
    View getView(Activity activity, int position, View convertView, ViewGroup parent);

    String getSortName();
}
