/*
 * Shows a one-button alert for a schedule item saying how soon it starts, and pressing OK finishes
 * the activity. The item is named by the scheduleID and eventID extras and looked up in that
 * event's DataStore. Nothing is shown when the item or its start date is missing.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class DialogActivity extends AppCompatActivity{

    public String schedule_id;
    public String event_id;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Extras are read only on first creation; when the activity is recreated from saved state,
        // both IDs stay null.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                schedule_id = extras.getString("scheduleID");
                event_id = extras.getString("eventID");
            }
        }

        DataStore dataStore = DataStore.getInstance(this,event_id);
        ScheduleItem item = dataStore.findScheduleItemByID(schedule_id);

        if (item != null){
            if (item != null && item.getStartDate() != null) {
                Calendar c = Calendar.getInstance();
                // diff is positive for a future start, and toMinutes truncates: 90 s ahead gives 1
                // and shows "Right Now", while 150 s gives 2 and shows "In 2 minutes at ...".
                // Starts that have already passed give zero or less and also take the first
                // branch.
                long diff = item.getStartDate().getTimeInMillis() - c.getTimeInMillis();
                long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);
                String message;
                if (diffInMinutes <= 1){
                    message = "Right Now (" + item.getStartTime() +")";
                } else {
                    message = "In " + diffInMinutes + " minutes at " + item.getStartTime();
                }
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle(item.getTitle());
                alertDialog.setMessage(message);
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                alertDialog.show();

            }
        }



    }










}
