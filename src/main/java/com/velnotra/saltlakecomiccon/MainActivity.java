/*
 * Loading screen that either downloads the selected event's JSON data or goes straight to the
 * dashboard. onCreate cancels the notification that opened it and records any event ID passed in.
 * onResume asks the data store whether an update is needed and, if so, registers with the shared
 * JSON loader and starts a GET. The loader answers through JSONLoaded or JSONError, and both lead
 * to sendToDashboard unless there is no cached schedule to fall back on.
 */
package com.velnotra.saltlakecomiccon;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.reflect.TypeToken;
import com.kr4.simplenetworking.JSONNetworkLoader;
import com.kr4.simplenetworking.listener.JSONNetworkListener;
import com.velnotra.saltlakecomiccon.activities.dashboard.DashboardActivity;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;

import java.lang.reflect.Type;
import java.util.Map;

public class MainActivity extends Activity implements JSONNetworkListener {
    private static final String TAG = "MainActivity";

    /**
     * JSONLoaded strips this prefix to recover the event ID, so both uses must share the same
     * string.
     */
    private static final String REQUEST_ID_LOAD_DATA_PREFIX = "REQUEST_ID_LOAD_DATA_";



    private TextView loadingText;
    private View loadingSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        final Bundle extras = getIntent().getExtras();
        // Bundle.getInt yields 0 for a missing key, so below, 0 is treated as no notification.
        Integer notificationID = (extras == null) ? null : extras.getInt("notificationID");
        String selectedEventID = (extras == null) ? null : extras.getString("selectedEventID");

        int availability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        // The notification is cancelled only when Google Play services report success.
        if (availability == ConnectionResult.SUCCESS) {
            if (notificationID != null && notificationID != 0) {
                extras.remove("notificationID");
                NotificationManager notificationManager  = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(notificationID);
            }
        }

        if (selectedEventID != null){
            // Stored in onCreate, before onResume builds the request URL and request ID from the
            // selected event.
            EventConfiguration.getInstance(MainActivity.this).setSelectedEventID(selectedEventID);
        }

        loadingText = (TextView) findViewById(R.id.loadingText);
        loadingSpinner = findViewById(R.id.loadingSpinner);

    }

    @Override
    protected void onResume() {
        super.onResume();

        EventConfiguration eventConfiguration = EventConfiguration.getInstance(MainActivity.this);

        loadingSpinner.setVisibility(View.VISIBLE);

        if (DataStore.getInstance(MainActivity.this).needUpdate(DataStore.getCurrentEventID())){
            loadingText.setText ("Loading, Please wait...");
            JSONNetworkLoader.getInstance().registerListener(MainActivity.this);
            String fullUrl = eventConfiguration.getSelectedEventDataURL();
            // The loader is asked to parse the body into a string-keyed map rather than a model
            // class.
            Type typeOfHashMap = new TypeToken<Map<String, Object>>() { }.getType();
            String requestID = REQUEST_ID_LOAD_DATA_PREFIX+eventConfiguration.getSelectedEventID();
            JSONNetworkLoader.getInstance().executeGet(getContainerTag(),requestID,fullUrl,typeOfHashMap );

        }
        else{
            sendToDashboard(false);
        }
    }

    private void sendToDashboard(boolean fromError){
        Intent intent = new Intent(this, DashboardActivity.class);
        // Only the success path adds FLAG_ACTIVITY_NO_ANIMATION; the error path keeps the default
        // transition.
        if (fromError){
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
        }
        else {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION );
        }
        // The notification ID from the launch intent goes to the data store, or -1 when the intent
        // carries none.
        DataStore.getInstance(this).setNotificationID(getIntent().getIntExtra("notificationID", -1));

        startActivity(intent);
        // Finishing removes this screen, so Back from the dashboard does not return to it.
        finish();

    }

    @Override
    public void JSONLoaded(String inRequestID, Object inProperties) {

        // For example, request ID REQUEST_ID_LOAD_DATA_42 yields event ID 42.
        final String eventID = inRequestID.substring(REQUEST_ID_LOAD_DATA_PREFIX.length());

        final Context context = MainActivity.this;
        // The response is parsed into the data store off the main thread. onPostExecute runs on
        // the main thread, so navigation happens only after the store has been filled.
        new AsyncTask<Object, Void, Void>() {

            @Override
            protected Void doInBackground(Object... objects) {
                DataStore.getInstance(MainActivity.this, eventID).readDataResponse(context, objects[0], true);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                sendToDashboard(false);
            }
        }.execute (inProperties);


    }

    @Override
    public void JSONError(String inRequestID, String inErrorString) {
        // With a non-empty cached schedule, the user continues on old data. Otherwise the screen
        // stays on an error message with the spinner hidden, and the next onResume tries the load
        // again.
        if (DataStore.getInstance(MainActivity.this).getFullSchedule() != null && DataStore.getInstance(MainActivity.this).getFullSchedule().size() > 0){
            Toast.makeText(this, "Error updating data,  please check your connection",Toast.LENGTH_LONG).show();
            sendToDashboard(true);
        }
        else{
            loadingText.setText("Unable to load data, please check your internet connection and try again");
            loadingSpinner.setVisibility(View.GONE);
        }
    }

    @Override
    public String getContainerTag() {
        return TAG;
    }
}
