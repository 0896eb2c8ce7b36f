/*
 * Hosts a ScheduleFragment in the fragment frame and records a "schedule"/"index" tracking action.
 * An optional "selectedCategory" extra from the launching intent is passed on as a fragment
 * argument under the same key.
 */
package com.velnotra.saltlakecomiccon.activities.dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.fragments.dashboard.ScheduleFragment;
import com.velnotra.saltlakecomiccon.utils.Tracking;

public class ScheduleFragmentActivity extends BasicFragmentActivity {
    MainApplication mainApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing one and adding again would stack a second copy.
        if (savedInstanceState == null) {
            Bundle b = getIntent().getExtras();
            String selectedCategory = null;

            if (b != null) {
                selectedCategory = b.getString("selectedCategory");
            }

            Bundle args = new Bundle();

            // With no extras or no category, the fragment gets an empty argument bundle and no
            // "selectedCategory" key.
            if (selectedCategory != null) {
                args.putString("selectedCategory", selectedCategory);
            }

            Fragment fragment = new ScheduleFragment();
            fragment.setArguments(args);

            getSupportFragmentManager().beginTransaction()
                .add(R.id.fragmentFrame, fragment)
                .commit();
        }
        // Tracking runs on every onCreate, including recreation after a configuration change.
        mainApplication = (MainApplication) getApplication();
        new Tracking().trackActionWithSection(mainApplication.current_event_id, mainApplication.user_id, "schedule", "index", "");
    }

    @Override
    public String getTrackingName() {
        return "Schedule";
    }
}
