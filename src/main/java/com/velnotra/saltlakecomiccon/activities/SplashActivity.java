package com.velnotra.saltlakecomiccon.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.velnotra.saltlakecomiccon.MainGather;
import com.velnotra.saltlakecomiccon.R;

/**
 * Waits SPLASH_TIME_OUT ms, then starts MainGather. Before that it copies push-notification extras
 * into static fields for later screens to read.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Duration of wait
     **/
    private static int SPLASH_TIME_OUT = 3000;
    public static boolean has_url_notification;
    public static String url_for_notification;
    public static boolean has_panel_notification;
    public static String panel_id_for_notification;
    public static boolean has_guest_notification;
    public static String guest_id_for_notification;
    public static boolean has_vendor_notification;
    public static String vendor_id_for_notification;
    private final Handler handler = new Handler();
    private Runnable splashDone;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);



        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                // A null extra value throws a NullPointerException on toString() here.
                Log.d("Notification", key + ": " + value.toString());

            }
            Bundle extras = getIntent().getExtras();
            // The flags are static and only ever set to true here, never reset, so they stay set
            // for the life of the process until other code clears them.
            if(extras.getString("url")!=null){
                has_url_notification=true;
                url_for_notification = extras.getString("url");
            }
            if(extras.getString("panel_id")!=null){
                has_panel_notification=true;
                panel_id_for_notification = extras.getString("panel_id");
            }
            if(extras.getString("guest_id")!=null){
                has_guest_notification=true;
                guest_id_for_notification = extras.getString("guest_id");
            }
            if(extras.getString("vendor_id")!=null){
                has_vendor_notification=true;
                vendor_id_for_notification = extras.getString("vendor_id");
            }
        }

        // The Handler is bound to the main looper, so startActivity and finish run on the UI
        // thread after 3000 ms, unless the splash screen is destroyed first (e.g. back pressed).
        handler.postDelayed(splashDone = new Runnable() {

            /*
             * Showing splash screen with a timer.
             */

            @Override
            public void run() {


                // This method will be executed once the timer is over
                // Start your app main activity

                Intent i = new Intent(SplashActivity.this, MainGather.class);
                startActivity(i);

                // close this activity
                finish();
            }
        }, SPLASH_TIME_OUT);

    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(splashDone);
        super.onDestroy();
    }



}
