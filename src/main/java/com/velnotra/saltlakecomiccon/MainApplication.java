/*
 * Application object that holds state shared across screens and sets up libraries at startup.
 * onCreate publishes the instance through a static reference, installs a Picasso singleton with an
 * OkHttp downloader, and reads the custom-app flag and default event ID from resources. Screens
 * such as MainGather read and write the public fields directly. It also hashes strings to hex MD5
 * and posts a notification that reopens MainActivity.
 */
package com.velnotra.saltlakecomiccon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.velnotra.saltlakecomiccon.model.User;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Application subclass holding app-wide state shared between screens.
 */
public class MainApplication extends MultiDexApplication {

    /**
     * Set in onCreate; getInstance returns null until then.
     */
    static MainApplication myMainRef = null;
    public Boolean custom_app;

    public Boolean pending_logout = false;
    public Boolean guest = false;

    /**
     * Set to false in onCreate. MainGather checks it on resume to offer a retry and clears it
     * before reloading.
     */
    public Boolean force_reload_needed;
    public List completed_goals;

    public String current_event_id;
    public String user_id;
    public Boolean allows_personal_schedule;

    private String android_id;
    public String event_name;
    public Bitmap logo_image;
    public int point_total;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public static MainApplication getInstance(){
        return myMainRef;
    }


    public String MD5(String md5) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing 0x100 forces three hex digits, and substring(1,3) keeps the last two with
                // any leading zero: byte 0x0A becomes 0x10A, then "10a", then "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        // Returns null only when the MD5 algorithm is unavailable.
        return null;
    }

    public User user;


    @Override
    public void onCreate() {
        // Assigned before super.onCreate, so the static reference is set before any other startup
        // work.
        myMainRef = this;

        super.onCreate();

        String firebaseToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("VENDORPUSHTOKEN", "Firebase Token: "+ firebaseToken);

        //Picasso
        Picasso.Builder builder = new Picasso.Builder(this);
        // Integer.MAX_VALUE is the disk cache size limit in bytes handed to the OkHttp downloader.
        builder.downloader(new OkHttpDownloader(this, Integer.MAX_VALUE));
        Picasso built = builder.build();
        built.setIndicatorsEnabled(false);
        built.setLoggingEnabled(true);
        // This must run before anything obtains the default Picasso instance; otherwise Picasso
        // throws.
        Picasso.setSingletonInstance(built);

        custom_app = getResources().getBoolean(R.bool.custom_app);
        current_event_id = getResources().getString(R.string.event_id);
        allows_personal_schedule = true;

        force_reload_needed = false;

        completed_goals = new ArrayList();

        enablePermissions();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 200:
                Log.i("Permissions","CHECKING FOR PERMISSIONS");
                // Request code 200 records whether the first requested permission was granted,
                // then calls enablePermissions again.
                locationPermissions = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                enablePermissions();
                break;
        }
    }

    public void enablePermissions(){


    }

    private Boolean locationPermissions = false;

    public void showNotification(String title,String body){
        Intent intent = new Intent(this, MainActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes it on
        // each call.
        PendingIntent contentIntent =
                PendingIntent.getActivities(this, 0, new Intent[]{intent}, PendingIntent.FLAG_UPDATE_CURRENT);


        Notification notification = new Notification.Builder(this)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .build();

        notification.defaults |= Notification.DEFAULT_SOUND;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The fixed ID of 1 means each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(1 /* ID of notification */, notification);

    }

    public enum TrackerName {
        GLOBAL_TRACKER
    }
}
