/*
 * Text row that keeps TextRow's title binding but inflates the question layout, and asks for a
 * fresh view unless the convert view's tag is a QuestionRow.
 */
package com.velnotra.saltlakecomiccon.listrows.text;

import android.view.View;

import com.velnotra.saltlakecomiccon.R;

public class QuestionRow extends TextRow {

    public QuestionRow(String title)
    {
        super(title);
    }

    @Override
    public boolean needNewView(View convertView) {
        boolean needView = true;
        if (convertView != null) {
            needView = !(convertView.getTag() instanceof QuestionRow);
        }
        return needView;
    }

    @Override
    public int getLayoutID() {
        return R.layout.listrow_question;
    }
}
