/*
 * Hosts the dashboard frame and swaps its fragment when a header option, the menu button or the
 * settings button is chosen. fragmentRequestedReload registers the activity with the JSON loader
 * under its container tag and requests the selected event's data, with the event ID encoded in the
 * request ID. JSONLoaded stores the response into that event's DataStore off the main thread,
 * clears loadingData and tells the current DashFragment; JSONError does the same without storing.
 * Fragments read isLoadingData to know whether a load is running.
 */
package com.velnotra.saltlakecomiccon.activities.dashboard;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.kr4.simplenetworking.JSONNetworkLoader;
import com.kr4.simplenetworking.listener.JSONNetworkListener;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.fragments.ExhibitFragment;
import com.velnotra.saltlakecomiccon.fragments.GuestFragment;
import com.velnotra.saltlakecomiccon.fragments.dashboard.DashFragment;
import com.velnotra.saltlakecomiccon.fragments.dashboard.HomeFragment;
import com.velnotra.saltlakecomiccon.fragments.dashboard.MainMenuFragment;
import com.velnotra.saltlakecomiccon.fragments.dashboard.MapFragment;
import com.velnotra.saltlakecomiccon.fragments.dashboard.ScheduleFragment;
import com.velnotra.saltlakecomiccon.fragments.dashboard.SettingsFragment;
import com.velnotra.saltlakecomiccon.fragments.dashboard.SocialFragment;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.views.DashHeaderView;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Dashboard: the header's options switch the fragment below it (the main menu first, settings from
 * its own button), and it loads event data when the main menu or settings ask for it.
 */
public class DashboardActivity extends AppCompatActivity implements JSONNetworkListener, DashHeaderView.DashHeaderViewListener, View.OnClickListener {
    private static final String TAG = "DashboardActivity";

    /**
     * The event ID is appended to build each request ID and removed again in JSONLoaded to find
     * which event's store gets the data.
     */
    private static final String REQUEST_ID_LOAD_DATA_PREFIX = "REQUEST_ID_LOAD_DATA_";

    /**
     * True from fragmentRequestedReload until JSONLoaded's background store finishes or JSONError
     * runs; only touched on the main thread.
     */
    private boolean loadingData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        ((DashHeaderView) findViewById(R.id.dashHeaderView)).setDashHeaderViewListener(this);
        findViewById(R.id.settingsButton).setOnClickListener(this);

        // Only on first creation; after a restore the fragment manager brings back the fragment
        // that was shown.
        if (savedInstanceState == null) {
            showFragment(new MainMenuFragment());
        }
    }

    /**
     * replace removes whatever fragment is in the dashboard frame, so only one dashboard fragment
     * is attached at a time.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.dashboardFrame, fragment)
            .commit();
    }

    @Override
    public void optionSelected(int dashHeaderViewOption) {
        // An option value matching none of the cases leaves the current fragment in place.
        switch (dashHeaderViewOption) {
            case DashHeaderView.HOME_OPTION: showFragment(HomeFragment.newInstance()); break;
            case DashHeaderView.PANEL_OPTION: showFragment(new ScheduleFragment()); break;
            case DashHeaderView.GUEST_OPTION: showFragment(new GuestFragment()); break;
            case DashHeaderView.VENDOR_OPTION: showFragment(new ExhibitFragment()); break;
            case DashHeaderView.SOCIAL_OPTION: showFragment(new SocialFragment()); break;
            case DashHeaderView.MAP_OPTION: showFragment(new MapFragment()); break;
        }
    }

    @Override
    public void menuClicked() {
        showFragment(new MainMenuFragment());
    }

    /**
     * Only the settings button is registered with this listener, so every click here opens
     * settings.
     */
    @Override
    public void onClick(View view) {
        showFragment(new SettingsFragment());
    }

    public boolean isLoadingData() {
        return loadingData;
    }

    /**
     * Starts loading the selected event's data; isLoadingData is true from this call until the
     * result is read.
     */
    public void fragmentRequestedReload() {
        loadingData = true;
        EventConfiguration eventConfiguration = EventConfiguration.getInstance(this);
        // Deliveries go to listeners of the container tag, so the activity must be registered
        // before the result is posted back.
        JSONNetworkLoader.getInstance().registerListener(this);
        // The anonymous TypeToken keeps the generic type, so Gson parses the top-level object as
        // Map<String, Object> instead of treating it as a plain Object.
        Type typeOfHashMap = new TypeToken<Map<String, Object>>() { }.getType();
        // For a selected event ID of 42 the request ID is REQUEST_ID_LOAD_DATA_42.
        String requestID = REQUEST_ID_LOAD_DATA_PREFIX + eventConfiguration.getSelectedEventID();
        JSONNetworkLoader.getInstance().executeGet(getContainerTag(), requestID, eventConfiguration.getSelectedEventDataURL(), typeOfHashMap);
    }

    /**
     * Switches the data store to the newly selected event, reloads it when stale and tells the
     * shown fragment.
     */
    public void selectedEventChanged() {
        String eventID = EventConfiguration.getInstance(this).getSelectedEventID();
        // A reload starts only when the store for that event reports it needs an update; otherwise
        // its stored data is used as is.
        if (DataStore.getInstance(this, eventID).needUpdate(eventID)) {
            fragmentRequestedReload();
        }
        // The fragment is told of the change whether or not a reload began, and it can check
        // isLoadingData to tell which.
        notifyFragment(true);
    }

    /**
     * Fragments that are not DashFragments get no notice; true reports an event switch, false
     * reports that a load ended, with or without success.
     */
    private void notifyFragment(boolean eventChanged) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.dashboardFrame);
        if (fragment instanceof DashFragment) {
            if (eventChanged) {
                ((DashFragment) fragment).selectedEventChanged();
            } else {
                ((DashFragment) fragment).dashboardActivityLoadedData();
            }
        }
    }

    @Override
    public void JSONLoaded(String inRequestID, Object inProperties) {
        // Assumes the request ID came from fragmentRequestedReload: REQUEST_ID_LOAD_DATA_42 yields
        // the event ID 42.
        final String eventID = inRequestID.substring(REQUEST_ID_LOAD_DATA_PREFIX.length());
        // Parsed off the main thread, as MainActivity does.
        new AsyncTask<Object, Void, Void>() {

            @Override
            protected Void doInBackground(Object... objects) {
                DataStore.getInstance(DashboardActivity.this, eventID).readDataResponse(DashboardActivity.this, objects[0], true);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread after the store has been written, so the fragment sees
                // the new data when notified.
                loadingData = false;
                notifyFragment(false);
            }
        }.execute(inProperties);
    }

    @Override
    public void JSONError(String inRequestID, String inErrorString) {
        // A failed load clears the flag and notifies the fragment as a success does, so a waiting
        // fragment stops waiting.
        loadingData = false;
        Toast.makeText(this, "Error updating data,  please check your connection", Toast.LENGTH_LONG).show();
        notifyFragment(false);
    }

    @Override
    public String getContainerTag() {
        return TAG;
    }
}
