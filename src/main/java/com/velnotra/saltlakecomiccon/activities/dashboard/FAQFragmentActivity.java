package com.velnotra.saltlakecomiccon.activities.dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.fragments.EventDetailsFragment;
import com.velnotra.saltlakecomiccon.utils.Tracking;

/**
 * Hosts the event details fragment: general info and the FAQ (policies).
 */
public class FAQFragmentActivity extends BasicFragmentActivity {
    MainApplication mainApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Added only on first creation; after a restore the fragment manager brings it back.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();

            Fragment fragment = new EventDetailsFragment();
            fragment.setArguments(args);

            getSupportFragmentManager().beginTransaction()
                .add(R.id.fragmentFrame, fragment)
                .commit();
        }
        mainApplication = (MainApplication) getApplication();
        new Tracking().trackActionWithSection(mainApplication.current_event_id, mainApplication.user_id, "faq", "index", "");
    }

    @Override
    public String getTrackingName() {
        return "FAQ";
    }
}
