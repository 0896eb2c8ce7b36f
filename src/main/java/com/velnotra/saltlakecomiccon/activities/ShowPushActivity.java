/*
 * Shows a push notification's text from the "alert" extra, with a close button and, when a
 * notification_type extra is present, a view button. Only the "url" type opens a page, passing the
 * notification_extra URL and the current event id to CustomViewActivity. The activity finishes
 * after either button is pressed.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.detail.CustomViewActivity;
import com.velnotra.saltlakecomiccon.store.DataStore;

public class ShowPushActivity extends AppCompatActivity {

    private TextView notification_area;
    private String notificationType;
    private static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_push);

        // Log.i throws a NullPointerException on a null message, so a missing "alert" is logged
        // as "null".
        Log.i("STRING",String.valueOf(getIntent().getStringExtra("alert")));

        notification_area = (TextView) findViewById(R.id.notificationText);
        // A missing alert leaves the text empty, since TextView treats null text as an empty
        // string.
        notification_area.setText(getIntent().getStringExtra("alert"));


        Button view = (Button) findViewById(R.id.view_button);
        notificationType = getIntent().getStringExtra("notification_type");
        // The view button is made visible only when a notification type arrives.
        if(notificationType!=null){

            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Any other type just closes the screen.
                    if(notificationType.equals("url")){
                        String url = getIntent().getStringExtra("notification_extra");

                        Intent intent = new Intent(CustomViewActivity.intent(getApplicationContext(), DataStore.getCurrentEventID(), url,""));
                        startActivity(intent);
                    }
                    finish(); // finish after check

                }
            });
        }
        View closeButton = findViewById(R.id.notificationCloseButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });


    }
}
