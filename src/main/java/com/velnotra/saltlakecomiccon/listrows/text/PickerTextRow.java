/*
 * Text row that keeps TextRow's title and accessory binding but inflates the picker layout, and
 * asks for a fresh view unless the convert view's tag is a PickerTextRow.
 */
package com.velnotra.saltlakecomiccon.listrows.text;

import android.view.View;

import com.velnotra.saltlakecomiccon.R;

public class PickerTextRow extends TextRow {
    protected boolean showRightAccessory;
    protected String title;


    public PickerTextRow(String title){
        this(title, false);
    }

    /**
     * The flag is handed to TextRow, which shows the accessory image only when the flag is true
     * and the layout contains that image.
     */
    public PickerTextRow(String title, boolean showRightAccessory){
        super(title, showRightAccessory);
    }

    @Override
    public boolean needNewView(View convertView) {
        boolean needView = true;
        if (convertView != null) {
            needView = !(convertView.getTag() instanceof PickerTextRow);
        }
        return needView;
    }

    @Override
    public int getLayoutID() {
        return R.layout.listrow_picker;
    }

}
