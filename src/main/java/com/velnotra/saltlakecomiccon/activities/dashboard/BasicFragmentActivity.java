/*
 * Base for detail-style screens: inflates the shared basic fragment layout, binds the header, and
 * closes the screen when the header's back control is clicked.
 */
package com.velnotra.saltlakecomiccon.activities.dashboard;

import android.os.Bundle;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.DetailViewActivity;
import com.velnotra.saltlakecomiccon.views.DetailHeaderView;

/**
 * Base class that handles header binding
 */
public abstract class BasicFragmentActivity extends DetailViewActivity implements DetailHeaderView.HeaderClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_fragment);
        // Runs after setContentView so the header views already exist.
        setupHeader();
    }

    @Override
    public void backClicked() {
       finish();
    }
}
