/*
 * Text row that keeps TextRow's title and accessory binding but inflates the guest-stripe layout,
 * and asks for a fresh view unless the convert view's tag is a GuestStripeTextRow.
 */
package com.velnotra.saltlakecomiccon.listrows.text;

import android.view.View;

import com.velnotra.saltlakecomiccon.R;

public class GuestStripeTextRow extends TextRow {

    public GuestStripeTextRow(String title)
    {
        super(title);
    }

    @Override
    public boolean needNewView(View convertView) {
        boolean needView = true;
        if (convertView != null) {
            needView = !(convertView.getTag() instanceof GuestStripeTextRow);
        }
        return needView;
    }

    @Override
    public int getLayoutID() {
        return R.layout.listrow_guest_stripe;
    }
}
