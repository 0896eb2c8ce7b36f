/*
 * Shows the featured guest list inside the shared fragment frame of BasicFragmentActivity and
 * records a featured_guest tracking action on every creation.
 */
package com.velnotra.saltlakecomiccon.activities.dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.fragments.FeaturedGuestFragment;
import com.velnotra.saltlakecomiccon.utils.Tracking;

/**
 * Hosts the featured guest fragment with empty arguments.
 */
public class FeaturedGuestFragmentActivity extends BasicFragmentActivity {
    MainApplication mainApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Added only on first creation; after a restore the fragment manager brings it back.
        if (savedInstanceState == null) {
            // Empty arguments: unlike the guest and exhibit hosts, no category is forwarded from
            // the intent.
            Bundle args = new Bundle();

            Fragment fragment = new FeaturedGuestFragment();
            fragment.setArguments(args);

            getSupportFragmentManager().beginTransaction()
                .add(R.id.fragmentFrame, fragment)
                .commit();
        }
        // The application object supplies the current event and user IDs for tracking.
        mainApplication = (MainApplication) getApplication();
        // Runs on every creation, restores included, unlike the fragment add above.
        new Tracking().trackActionWithSection(mainApplication.current_event_id, mainApplication.user_id, "featured_guest", "index", "");
    }

    @Override
    public String getTrackingName() {
        return "Featured Guests";
    }
}
