/*
 * Hosts a SocialFragment in the fragment frame with an empty argument bundle and records a
 * "social"/"view" tracking action each time the activity is created.
 */
package com.velnotra.saltlakecomiccon.activities.dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.fragments.dashboard.SocialFragment;
import com.velnotra.saltlakecomiccon.utils.Tracking;

public class SocialFragmentActivity extends BasicFragmentActivity {
    MainApplication mainApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on first creation is the fragment added, since on recreation the fragment manager
        // restores the one already attached.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();

            Fragment fragment = new SocialFragment();
            fragment.setArguments(args);

            getSupportFragmentManager().beginTransaction()
                .add(R.id.fragmentFrame, fragment)
                .commit();
        }
        // Tracking is outside the null check, so a recreated activity logs the view again.
        mainApplication = (MainApplication) getApplication();
        new Tracking().trackActionWithSection(mainApplication.current_event_id, mainApplication.user_id, "social", "view", "");
    }

    @Override
    public String getTrackingName() {
        return "Social";
    }
}
