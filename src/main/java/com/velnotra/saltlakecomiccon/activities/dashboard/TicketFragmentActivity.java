/*
 * Hosts a TicketFragment in the fragment frame with an empty argument bundle and records a
 * "purchase"/"view" tracking action each time the activity is created.
 */
package com.velnotra.saltlakecomiccon.activities.dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.fragments.TicketFragment;
import com.velnotra.saltlakecomiccon.utils.Tracking;

public class TicketFragmentActivity extends BasicFragmentActivity {

    MainApplication mainApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added only when there is no saved state, so recreation reuses the
        // restored fragment instead of adding a duplicate.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();

            Fragment fragment = new TicketFragment();
            fragment.setArguments(args);

            getSupportFragmentManager().beginTransaction()
                .add(R.id.fragmentFrame, fragment)
                .commit();
        }
        mainApplication = (MainApplication) getApplication();
        // The tracking section is "purchase", not "tickets", and it is logged on every onCreate,
        // including recreations.
        new Tracking().trackActionWithSection(mainApplication.current_event_id, mainApplication.user_id, "purchase", "view", "");
    }

    @Override
    public String getTrackingName() {
        return "Tickets";
    }
}
