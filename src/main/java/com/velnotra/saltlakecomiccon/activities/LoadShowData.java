/*
 * Runs the loading screen for one event: it pulses three squares, then downloads and stores the
 * event's style, then its data, then its logo and map images, then asks once about push
 * notifications before opening the next screen. Control passes as a chain of callbacks:
 * getAppStyle, getAppData, loadImageResources, then the two Picasso targets, whose completions
 * meet in loadedImageResource. A failure in either of the first two downloads shows a dialog whose
 * retry restarts from the style step. The image steps share the logoLoaded, mapLoaded,
 * imagesLoaded and mapAttempts fields, and they update them from worker threads as well as the
 * main thread.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.api.EventDataAPI;
import com.velnotra.saltlakecomiccon.api.EventListAPI;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class LoadShowData extends AppCompatActivity {

    /**
     * Base address for both Retrofit clients built below.
     */
    private static final String BASE_URL = "https://feed.example";
    private Context context;
    TextView loadStatus;
    MainApplication mainApplication;
    SharedPreferences prefs;
    /**
     * logoLoaded and mapLoaded become true when each image step ends, whether it succeeded or not.
     * imagesLoaded makes sure the flow moves past the images only once.
     */
    boolean logoLoaded, mapLoaded, imagesLoaded;
    /**
     * mapAttempts counts map requests. The first request makes it 1, one failure retries and makes
     * it 2, and a second failure gives up, so each instance makes at most two tries.
     */
    int loadingSources, completeSources, mapAttempts = 0;

    EventStyle style;

    /**
     * Read from the "eventId" extra. It is copied to mainApplication.current_event_id, which is
     * where LoginActivity reads it.
     */
    String event_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Kept so the anonymous callbacks and dialogs below can reach the activity.
        context = this;

        loadingSources = 0;
        completeSources = 0;

        // Holds the per-event "<event_id>_allows_notifications" flag read in
        // askForPushNotifications.
        this.prefs = this.getSharedPreferences("com.growtix.gather", Context.MODE_PRIVATE);
        this.mainApplication = (MainApplication) this.getApplication();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_show);

        this.loadStatus = (TextView) findViewById(R.id.load_status);

        // Each square scales to 1.5 and back over 500 ms each way, repeating forever, while the
        // downloads run.
        final FrameLayout square1 = (FrameLayout) findViewById(R.id.animate_1);
        AnimatorSet set1 = new AnimatorSet();
        final FrameLayout square2 = (FrameLayout) findViewById(R.id.animate_2);
        AnimatorSet set2 = new AnimatorSet();
        final FrameLayout square3 = (FrameLayout) findViewById(R.id.animate_3);
        AnimatorSet set3 = new AnimatorSet();

        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(square1, "scaleX", 1.5f);
        ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(square1, "scaleY", 1.5f);
        scaleX1.setDuration(500);
        scaleX1.setInterpolator(new DecelerateInterpolator());
        scaleX1.setRepeatCount(ObjectAnimator.INFINITE);
        scaleX1.setRepeatMode(ObjectAnimator.REVERSE);

        scaleY1.setDuration(500);
        scaleY1.setInterpolator(new DecelerateInterpolator());
        scaleY1.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY1.setRepeatMode(ObjectAnimator.REVERSE);

        set1.play(scaleX1);
        set1.play(scaleY1);

        set1.start();

        ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(square2, "scaleX", 1.5f);
        ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(square2, "scaleY", 1.5f);
        scaleX2.setDuration(500);

        // ValueAnimator.setCurrentFraction only exists from API 22, hence the guard.
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            scaleX2.setCurrentFraction(150);
            scaleY2.setCurrentFraction(150);
        }

        scaleX2.setInterpolator(new DecelerateInterpolator());
        scaleX2.setRepeatCount(ObjectAnimator.INFINITE);
        scaleX2.setRepeatMode(ObjectAnimator.REVERSE);

        scaleY2.setDuration(500);
        scaleY2.setInterpolator(new DecelerateInterpolator());
        scaleY2.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY2.setRepeatMode(ObjectAnimator.REVERSE);

        set2.play(scaleX2);
        set2.play(scaleY2);

        set2.start();

        ObjectAnimator scaleX3 = ObjectAnimator.ofFloat(square3, "scaleX", 1.5f);
        ObjectAnimator scaleY3 = ObjectAnimator.ofFloat(square3, "scaleY", 1.5f);
        scaleX3.setDuration(500);

        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            scaleX3.setCurrentFraction(250);
            scaleY3.setCurrentFraction(250);
        }

        scaleX3.setInterpolator(new DecelerateInterpolator());

        scaleX3.setInterpolator(new DecelerateInterpolator());
        scaleX3.setRepeatCount(ObjectAnimator.INFINITE);
        scaleX3.setRepeatMode(ObjectAnimator.REVERSE);

        scaleY3.setDuration(500);
        scaleY3.setInterpolator(new DecelerateInterpolator());
        scaleY3.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY3.setRepeatMode(ObjectAnimator.REVERSE);

        set3.play(scaleX3);
        set3.play(scaleY3);

        set3.start();

        // The activity must be started through intent(...), which puts "eventId". Without any
        // extras, getExtras() returns null.
        Bundle b = getIntent().getExtras();
        this.event_id = b.getString("eventId");

        this.mainApplication.current_event_id = this.event_id;

        logoLoaded = false;
        mapLoaded = false;

        // Starts the download chain. Every later step is triggered from the previous step's
        // callback.
        getAppStyle();
    }

    /**
     * First step. It builds a client with a 30 s connect timeout and 120 s read and write
     * timeouts. Retrofit delivers these callbacks on the Android main thread, which is why the
     * dialogs and text updates here need no thread switch.
     */
    private void getAppStyle() {
        loadStatus.setText("Downloading Style...");
        OkHttpClient okClient = new OkHttpClient();
        okClient.setConnectTimeout(30, TimeUnit.SECONDS);
        okClient.setReadTimeout(120, TimeUnit.SECONDS);
        okClient.setWriteTimeout(120, TimeUnit.SECONDS);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        EventListAPI.GatherInterface gatherService =
                retrofit.create(EventListAPI.GatherInterface.class);

        gatherService.getEventStyle(event_id).enqueue(new Callback<Map<String, Object>>() {

            @Override
            public void onResponse(Response<Map<String, Object>> response, Retrofit retrofit) {
                // Retrofit gives a null body for unsuccessful HTTP responses, so a server error is
                // handled the same way as a network failure.
                if (response == null || response.body() == null) {
                    showRetryLoadAlert();
                } else {
                    // Stores and saves the raw map, then reads it back as an EventStyle. style
                    // must be set here because loadImageResources and downloadFinished both read
                    // it.
                    EventStyleStore.getInstance(context).setEventStyleData(event_id, response.body());
                    EventStyleStore.getInstance(context).saveStyleData(context);
                    style = EventStyleStore.getInstance(context).getEventStyleById(event_id);
                    getAppData();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                showRetryLoadAlert();
            }
        });
    }

    /**
     * Second step, run only after the style has been stored. It uses the same client settings and
     * the same failure handling.
     */
    private void getAppData() {
        loadStatus.setText("Downloading Data...");
        OkHttpClient okClient = new OkHttpClient();
        okClient.setConnectTimeout(30, TimeUnit.SECONDS);
        okClient.setReadTimeout(120, TimeUnit.SECONDS);
        okClient.setWriteTimeout(120, TimeUnit.SECONDS);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        EventDataAPI.GatherInterface gatherService =
                retrofit.create(EventDataAPI.GatherInterface.class);

        gatherService.getEventData(event_id).enqueue(new Callback<Map<String, Object>>() {

            @Override
            public void onResponse(Response<Map<String, Object>> response, Retrofit retrofit) {
                if (response == null || response.body() == null) {
                    showRetryLoadAlert();
                } else {
                    // Only suggests a collection to the VM before the response is handed to
                    // DataStore.
                    Runtime.getRuntime().gc();
                    // The event data must be stored before the images start, since the next screen
                    // opens once the images finish.
                    DataStore.getInstance(context, event_id).readDataResponse(context, response.body(), true);
                    loadImageResources();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                showRetryLoadAlert();
            }
        });
    }

    /**
     * Starts the logo and map loads side by side. Each one ends by setting its flag and calling
     * loadedImageResource. The logo is skipped, and counted as done, when the style has no
     * image_url or when getLogoImage returns true.
     */
    private void loadImageResources() {
        loadStatus.setText("Downloading Resources...");
        if (this.style.image_url != null) {

            if (!DataStore.getInstance(context).getLogoImage(context)) {
                String logo_url = style.image_url;
                Picasso.with(getApplicationContext()).load("https://cache.example/attachments/media/small" + logo_url).into(logoTarget);
            } else {
                logoLoaded = true;
                loadedImageResource();
            }
        } else {
            logoLoaded = true;
            loadedImageResource();
        }
        //Web Function Call
        mapAttempts = mapAttempts + 1;
        // This request is the first map attempt, so mapAttempts is now 1.
        Picasso.with(getApplicationContext()).load("https://cache.example/mobileApp/loadSmallMap/" + event_id).into(target);
    }

    /**
     * Picasso keeps only a weak reference to a Target, so the targets are fields; a local
     * anonymous Target could be collected before it is called.
     */
    private Target logoTarget = new Target() {

        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

            // Stores the bitmap on a new thread, off the main thread. This is why
            // loadedImageResource can be called from a worker thread.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    if (bitmap != null) {
                        DataStore.getInstance(getApplicationContext()).setLogoImage(bitmap, getApplicationContext());

                    }
                    // Set even when bitmap is null, so a missing logo never stalls the flow.
                    logoLoaded = true;
                    loadedImageResource();

                }
            }).start();


        }

        // A failed logo still counts as done, and the app continues without it.
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            logoLoaded = true;
            loadedImageResource();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * Receives the small map image and retries once on a null bitmap or a failure before giving
     * up.
     */
    private Target target = new Target() {

        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (bitmap != null) {
                        DataStore.getInstance(getApplicationContext()).setMapImage(bitmap, getApplicationContext());
                        mapLoaded = true;
                        loadedImageResource();
                    } else {
                        // Trace: the first failure sees 1, below 2, so it retries and bumps the
                        // count to 2. The second failure sees 2, so the map is marked done without
                        // an image.
                        if (mapAttempts >= 2) {
                            mapLoaded = true;
                            loadedImageResource();
                        } else {
                            mapAttempts = mapAttempts + 1;
                            //Web Function Call
                            Picasso.with(getApplicationContext()).load("https://cache.example/mobileApp/loadSmallMap/" + event_id).into(target);
                        }
                    }
                }
            }).start();
        }

        // Applies the same two-attempt rule as a null bitmap in onBitmapLoaded.
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

            if (mapAttempts >= 2) {
                mapLoaded = true;
                loadedImageResource();
            } else {
                mapAttempts = mapAttempts + 1;
                //Web Function Call
                Picasso.with(getApplicationContext()).load("https://cache.example/mobileApp/loadSmallMap/" + event_id).into(target);
            }

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * Synchronized because it is called from worker threads and the main thread. With both
     * completions in, the imagesLoaded check lets only the first caller go on to
     * askForPushNotifications.
     */
    private synchronized void loadedImageResource() {
        if (logoLoaded && mapLoaded && !imagesLoaded) {
            imagesLoaded = true;
            askForPushNotifications();
        }
    }

    /**
     * This may run on a worker thread, so the dialog is built inside runOnUiThread. If consent was
     * already given for this event, the prompt is skipped.
     */
    private void askForPushNotifications() {
        // Only "Allow" writes this key, so a user who declines is asked again on the next load.
        if (prefs.getBoolean(this.event_id + "_allows_notifications", false)) {
            downloadFinished();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Push Notifications");
                    builder.setMessage("Would you like to receive push notifications for this event");
                    builder.setCancelable(true);
                    builder.setPositiveButton(
                            "Allow",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Subscribes to the topic "app_" plus the event id.
                                    FirebaseMessaging.getInstance().subscribeToTopic("app_" + event_id);
                                    // commit() writes synchronously, so the flag is stored before
                                    // the next screen opens.
                                    prefs.edit().putBoolean(event_id + "_allows_notifications", true).commit();
                                    dialog.cancel();
                                    downloadFinished();
                                }
                            });
                    builder.setNegativeButton(
                            "No, Thanks",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    downloadFinished();
                                }
                            });
                    builder.create().show();
                }
            });
        }
    }

    /**
     * Opens LoginActivity only when the style has social_on and the app is a custom app; otherwise
     * it opens the springboard. finish() keeps this loading screen out of the back stack.
     */
    private void downloadFinished() {
        if (style.social_on && MainApplication.getInstance().custom_app) {
            startActivity(LoginActivity.intent(this, event_id));
            finish();
        } else {
            startActivity(SpringBoardActivity.intent(this, event_id));
            finish();
        }
    }

    /**
     * "Try Again" restarts from getAppStyle, even when the style step had already succeeded.
     * "Cancel" closes the loader.
     */
    private void showRetryLoadAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Download Error");
        builder.setMessage("Check internet connection and try again");
        builder.setCancelable(true);
        builder.setPositiveButton(
                "Try Again",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getAppStyle();
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns true when DataStore reports that this event needs an update or when no style is
     * cached, so a caller can decide whether to launch this loader.
     */
    public static boolean needToLoadData(Context context, String event_id) {

        boolean needLoad = false;
        if (DataStore.getInstance(context).needUpdate(event_id)) {
            Log.i("DATANEED", "needUPDATE");
            needLoad = true;
        }
        if (EventStyleStore.getInstance(context).getEventStyleById(event_id) == null) {
            Log.i("DATANEED", "needUPDATE");
            needLoad = true;
        }
        return needLoad;
    }

    /**
     * Builds the launch intent with the "eventId" extra that onCreate requires.
     */
    public static Intent intent(Context context, String eventId) {
        Intent intent = new Intent(context, LoadShowData.class);
        intent.putExtra("eventId", eventId);
        return intent;
    }


}
