package com.velnotra.saltlakecomiccon.activities.dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.fragments.GuestFragment;
import com.velnotra.saltlakecomiccon.utils.Tracking;

/**
 * Hosts the guest fragment and passes along an optional guest category taken from the
 * launching intent.
 */
public class GuestFragmentActivity extends BasicFragmentActivity {
    MainApplication mainApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Added only on first creation; after a restore the fragment manager brings it back.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // If the intent has no extra, the argument is stored as null.
            args.putString("selectedGuestCategory", getIntent().getStringExtra("selectedGuestCategory"));

            Fragment fragment = new GuestFragment();
            fragment.setArguments(args);

            getSupportFragmentManager().beginTransaction()
                .add(R.id.fragmentFrame, fragment)
                .commit();
        }
        // Tracking runs on every creation, restores included, and it happens after the fragment is
        // added.
        mainApplication = (MainApplication) getApplication();
        new Tracking().trackActionWithSection(mainApplication.current_event_id, mainApplication.user_id, "guest", "index", "");
    }

    @Override
    public String getTrackingName() {
        return "Guests";
    }
}
