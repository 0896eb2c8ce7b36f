/*
 * Text row that keeps TextRow's title and accessory binding but inflates the vendor-stripe layout,
 * and asks for a fresh view unless the convert view's tag is a VendorStripeTextRow.
 */
package com.velnotra.saltlakecomiccon.listrows.text;

import android.view.View;

import com.velnotra.saltlakecomiccon.R;

public class VendorStripeTextRow extends TextRow {

    public VendorStripeTextRow(String title)
    {
        super(title);
    }

    @Override
    public boolean needNewView(View convertView) {
        boolean needView = true;
        if (convertView != null) {
            needView = !(convertView.getTag() instanceof VendorStripeTextRow);
        }
        return needView;
    }

    @Override
    public int getLayoutID() {
        return R.layout.listrow_vendor_stripe;
    }
}
