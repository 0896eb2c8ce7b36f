package com.velnotra.saltlakecomiccon.activities.dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.fragments.EventDetailsFragment;
import com.velnotra.saltlakecomiccon.fragments.FAQFragment;
import com.velnotra.saltlakecomiccon.utils.Tracking;

/**
 * Hosts the event details fragment (general info and the FAQ, i.e. policies) and, below it, the
 * news list of FAQFragment.
 */
public class FAQFragmentActivity extends BasicFragmentActivity {
    MainApplication mainApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The news frame is built in code. A height of 0 with weight 1 makes it take the rest of
        // the parent's height, which requires that the parent of fragmentFrame be a LinearLayout.
        FrameLayout newsFrame = new FrameLayout(this);
        // The id is set before the transaction below, because that transaction finds the frame by
        // this id.
        newsFrame.setId(R.id.newsFrame);
        ((LinearLayout) findViewById(R.id.fragmentFrame).getParent()).addView(newsFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        // Added only on first creation; after a restore the fragment manager brings it back.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();

            Fragment fragment = new EventDetailsFragment();
            fragment.setArguments(args);

            // Both fragments are added in one commit, so they appear together.
            getSupportFragmentManager().beginTransaction()
                .add(R.id.fragmentFrame, fragment)
                .add(R.id.newsFrame, new FAQFragment())
                .commit();
        }
        mainApplication = (MainApplication) getApplication();
        // Tracking runs on every creation, restores included.
        new Tracking().trackActionWithSection(mainApplication.current_event_id, mainApplication.user_id, "faq", "index", "");
    }

    @Override
    public String getTrackingName() {
        return "FAQ";
    }
}
