/*
 * Splash screen that decides which event to open and routes to loading, login or the event's main
 * screen. A custom build always uses the event ID from the application object. Otherwise it uses a
 * selection saved in shared preferences, or fetches the event list with Retrofit and lets the user
 * pick through SelectEventActivity. The pick is saved and acted on at the next resume. The network
 * callback and the button share eventList and attempted_view_before_load, and the application's
 * force_reload_needed flag diverts onResume to a retry dialog.
 */
package com.velnotra.saltlakecomiccon;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.Toast;

import com.velnotra.saltlakecomiccon.activities.LoadShowData;
import com.velnotra.saltlakecomiccon.activities.LoginActivity;
import com.velnotra.saltlakecomiccon.activities.SelectEventActivity;
import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;
import com.velnotra.saltlakecomiccon.api.EventListAPI;
import com.velnotra.saltlakecomiccon.model.EventInfo;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class MainGather extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = "MainGatherActivity";

    private MediaController mediaControls;
    /**
     * onActivityResult matches this code to recognise the result of the event picker.
     */
    public static final int SELECT_EVENT_REQUEST_CODE = 5000;

    private Button selectEventButton;

    MainApplication mainApplication;

    SharedPreferences prefs;


    ArrayList<EventInfo> eventList;

    private static final String BASE_URL = "https://appcache.example";

    /**
     * Set when the button is tapped while the list is still loading, so the fetch callback opens
     * the picker once data arrives.
     */
    public Boolean attempted_view_before_load = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gather_splash);

        // The key gather_selected_event in this file is written by onActivityResult and
        // eventSelected and read in onResume.
        prefs = this.getSharedPreferences("com.growtix.gather", MODE_PRIVATE);

        mainApplication = (MainApplication) getApplication();

        final Bundle extras = getIntent().getExtras();
        // Bundle.getInt yields 0 for a missing key, so 0 means no notification to cancel.
        Integer notificationID = (extras == null) ? null : extras.getInt("notificationID");
        String selectedEventID = (extras == null) ? null : extras.getString("selectedEventID");

        if (notificationID != null && notificationID != 0) {
            extras.remove("notificationID");
            NotificationManager notificationManager  = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationID);
        }

        selectEventButton = (Button)findViewById(R.id.select_event_button);
        selectEventButton.setOnClickListener(this);
    }

    @Override
    public void onPause(){
        super.onPause();

    }

    @Override
    public void onResume(){
        super.onResume();

        String selected_event = prefs.getString("gather_selected_event",null);



        // A pending reload takes priority; returning here skips automatic navigation until the
        // dialog button is pressed.
        if (mainApplication.force_reload_needed){
            showRetryLoadAlert();
            return;
        }

        // A custom build ignores any saved selection and always opens its configured event.
        if (mainApplication.custom_app){
            selectEventButton.setText("LOADING EVENT...");
            eventSelected(mainApplication.current_event_id);
        }
        else {
            if (selected_event != null) {
                eventSelected(selected_event);
            } else {
                selectEventButton.setText("SELECT AN EVENT");

                // Fetches only when no list is held; a null list after a failed fetch is fetched
                // again here.
                if (eventList == null || eventList.size() < 1) {
                    fetchEventList();
                }
            }
        }
    }

    private void fetchEventList(){
        // An empty, non-null list marks a fetch in flight, which onClick tells apart from null,
        // meaning a failed fetch.
        eventList = new ArrayList();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        EventListAPI.GatherInterface gatherinterface = retrofit.create(EventListAPI.GatherInterface.class);
        retrofit.Call<List<Map<String,Object>>> eventListCall = gatherinterface.getEventList();

        eventListCall.enqueue(new retrofit.Callback<List<Map<String,Object>>>() {
            @Override
            public void onResponse(Response<List<Map<String, Object>>> response, Retrofit retrofit) {
                // An error status has no body and is taken as a failure.
                if (response.body() == null) {
                    onFailure(null);
                    return;
                }
                for (int i = 0;i<response.body().size();i++){
                    Map<String,Object> data = response.body().get(i);
                    // Each map in the response body becomes one EventInfo, kept in the server's
                    // order.
                    EventInfo ei = new EventInfo(data);
                    eventList.add(ei);
                }
                // A tap queued during loading opens the picker now, and the flag is reset so it
                // fires once.
                if (attempted_view_before_load){
                    attempted_view_before_load = false;
                    sendToEventList();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.i("VENDORDEBUG","Data failed to load");
                // No list is coming: a queued tap is dropped and the user told. The list is
                // fetched again on the next resume.
                eventList = null;
                attempted_view_before_load = false;
                Toast.makeText(MainGather.this, "The event list failed to load. Check internet connection and open the app again.", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void sendToEventList(){
        startActivityForResult(SelectEventActivity.intent(MainGather.this,eventList), SELECT_EVENT_REQUEST_CODE);
    }

    @Override
    public void onClick(View view) {
        if(view == selectEventButton)
        {
            // Three states: null means the fetch failed and the tap does nothing; empty means
            // loading, so the tap is queued; otherwise the picker opens.
            if (eventList != null) {
                if (eventList.size() > 0) {
                    sendToEventList();
                } else {
                    attempted_view_before_load = true;
                    Toast.makeText(this, "Loading event list, please wait...", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_EVENT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Only the choice is saved here; onResume then runs, finds the saved ID and calls
                // eventSelected. commit writes synchronously, so that read sees it.
                String selected_event_id = data.getStringExtra("SELECTED_EVENT_ID");
                prefs.edit().putString("gather_selected_event",selected_event_id).commit();
            }
        }
    }

    public static Intent intent(Context context){
        return new Intent(context,MainGather.class);
    }

    public void eventSelected(String event_id) {
        DataStore dataStore = DataStore.getInstance(this, event_id);
        prefs.edit().putString("gather_selected_event",event_id).commit();

        // A true force_reload_needed sends the user to loading even when the data check says no
        // load is needed.
        if (LoadShowData.needToLoadData(MainGather.this, event_id) || mainApplication.force_reload_needed) {
            // Cleared before launching, so the retry dialog is not shown again on a later resume
            // unless the flag is set once more.
            mainApplication.force_reload_needed = false;
            Log.i("VENDORDEBUG", "NEED TO LOAD DATA.");
            startActivity(LoadShowData.intent(MainGather.this, event_id));
        } else {
            Log.i("VENDORDEBUG", "DONT NEED TO LOAD DATA.");
            // The login screen is used only when the event has social features on and the build is
            // custom.
            if (EventStyleStore.getInstance(this).getEventStyleById(event_id).social_on && MainApplication.getInstance().custom_app){
                Log.i("EVENTHOST","SOCIAL ON");
                startActivity(LoginActivity.intent(MainGather.this,event_id));
            }else{
                Log.i("EVENTHOST","SOCIAL OFF");
                startActivity(SpringBoardActivity.intent(MainGather.this,event_id));
            }

        }
    }

    private void showRetryLoadAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(MainGather.this);
        builder.setTitle("Download Error");
        builder.setMessage("Check internet connection and try again");
        // Not cancelable, so the dialog can be left only through Try Again.
        builder.setCancelable(false);
        builder.setPositiveButton("Try Again",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // force_reload_needed is still true at this point, so eventSelected always takes
                // the loading path for the configured event ID.
                eventSelected(mainApplication.current_event_id);
                dialogInterface.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
