package com.velnotra.saltlakecomiccon.listrows.text;

import android.view.View;

import com.velnotra.saltlakecomiccon.R;

/**
 * Text row that keeps TextRow's title binding but inflates the title layout, and asks for a fresh
 * view unless the convert view's tag is a TitleRow.
 */
public class TitleRow extends TextRow {
    public TitleRow(String title){
        super(title);
    }

    @Override
    public boolean needNewView(View convertView)
    {
        boolean needView = true;
        if (convertView != null) {
            needView = !(convertView.getTag() instanceof TitleRow);
        }
        return needView;
    }

    @Override
    public int getLayoutID()
    {
        return R.layout.listrow_title;
    }
}
