/*
 * Runs the event's home dashboard. On creation it adds or recovers the sidebar fragment and reads
 * the current event ID from DataStore, then setUpView takes that event's EventStyle to fill the
 * header, user bar, background and icon grid; if no style is found it sets a reload flag and
 * finishes. Each resume re-fetches the user's point balance and completed goals through Retrofit
 * into MainApplication and UserStore, completes a pending logout, opens user settings on the first
 * run, picks a random ad and shows queued offline and schedule alerts. Grid taps are routed by
 * button type or icon ID to the matching screen, and a URL push notification flagged by
 * SplashActivity is opened at creation.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.dashboard.ExhibitFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.FAQFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.FeaturedGuestFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.GuestFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.ManageCredentialActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.ScheduleFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.detail.CustomViewActivity;
import com.velnotra.saltlakecomiccon.activities.detail.PurchaseDetailActivity;
import com.velnotra.saltlakecomiccon.api.GoalsAPI;
import com.velnotra.saltlakecomiccon.fragments.dashboard.SidebarFragment;
import com.velnotra.saltlakecomiccon.listadapters.DashboardIconAdapter;
import com.velnotra.saltlakecomiccon.model.Ad;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventDataStore;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.store.FacebookStore;
import com.velnotra.saltlakecomiccon.store.UserStore;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Acts as both a drawer listener and the grid's item click listener. The drawer callbacks declared
 * on this class are empty; closing is handled by the anonymous listener added in onCreate.
 */
public class SpringBoardActivity extends AppCompatActivity
implements DrawerLayout.DrawerListener, AdapterView.OnItemClickListener {
    /**
     * Base address for the Retrofit client that loadUserPointsAndGoals builds on each call.
     */
    private static final String BASE_URL = "http://purchase.eventvendor.example";
    public static final String PREFS_NAME = "GTPREFS";
    /**
     * Default-preferences key that reads true until a resume finds a signed-in user. It is then
     * written false, so the settings screen opens only that once.
     */
    private static final String LOAD_PREFS = "LOAD_PREFS";
    /**
     * Read from DataStore in onCreate, not from the launching intent's extra. It is passed to
     * every detail screen and to the points request.
     */
    String event_id;
    /**
     * Set only by setUpView. It stays null when EventStyleStore has no style for event_id, and in
     * that case the activity finishes.
     */
    EventStyle style;
    DrawerLayout drawerLayout;
    TextView point_total;
    MainApplication mainApplication;
    private SidebarFragment sidebarFragment;
    Context context;
    GridView dashboardGrid;

    private SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first because onResume reads the first-run flag from these preferences.
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        // A fresh start adds a new sidebar. After recreation the fragment manager has already
        // restored the fragment into menuFrame, so it is looked up here; adding it again would
        // stack a second copy.
        if ( savedInstanceState == null ) {
            sidebarFragment = new SidebarFragment();

            getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.menuFrame, sidebarFragment)
                .commit();
        } else {
            FragmentManager fm = getSupportFragmentManager();
            // Only the fragment found in menuFrame is examined. If it is not a SidebarFragment,
            // sidebarFragment stays null.
            List<Fragment> all_fragments = java.util.Collections.singletonList(fm.findFragmentById(R.id.menuFrame));
            for (Fragment fragment : all_fragments) {
                if (fragment instanceof SidebarFragment) {
                    sidebarFragment = (SidebarFragment) fragment;
                }
            }
        }

        this.context = this;
        mainApplication = (MainApplication) getApplication();
        DataStore.getInstance(context);
        event_id = DataStore.getCurrentEventID();
        // The layout is set after the fragment add is committed. This works because commit runs
        // the add later on the main thread, once menuFrame exists in this layout.
        setContentView(R.layout.activity_springboard);
        point_total = (TextView) findViewById(R.id.user_points);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        // Locked closed so that swipes cannot open the drawer. The menu and search buttons still
        // open it through openDrawer, because the lock mode only blocks user gestures.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) { }

            @Override
            public void onDrawerOpened(View drawerView) { }

            @Override
            public void onDrawerClosed(View drawerView) {
                // On close, the keyboard raised by the sidebar's search box is hidden and the
                // sidebar is reset, so the next open starts from a clean state.
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(sidebarFragment.searchBox.getWindowToken(),0);
                sidebarFragment.reset();
            }

            @Override
            public void onDrawerStateChanged(int newState) { }
        });
        this.dashboardGrid = (GridView) findViewById(R.id.dashboard_grid);

        // setUpView may call finish when no style exists. The push-notification check below still
        // runs after that.
        this.setUpView(this);
        checkAndRoutePushNotification();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The Facebook SDK is initialized on every resume, before LoginManager is used in the
        // logout branch.
        FacebookSdk.sdkInitialize(this.getApplicationContext());

        // Points are refreshed only for a signed-in user. The request is asynchronous, so the
        // points text updates after this method returns.
        if (mainApplication.user_id != null) {
            loadUserPointsAndGoals();
        }

        // Completes a logout that was requested elsewhere through pending_logout. The session ends
        // and the flag is cleared so this runs once. The app then falls back to guest, stored user
        // data is reset and the screen finishes, but the rest of onResume still runs in this pass.
        if (mainApplication.pending_logout) {
            LoginManager.getInstance().logOut();
            mainApplication.pending_logout = false;
            mainApplication.user = null;
            mainApplication.guest = true;
            UserStore.getInstance(this).resetUserData(this);
            finish();
        }

        // The flag defaults to true, which marks the first run. It is written false only when a
        // user exists, so for guests the check repeats on later resumes.
        if (settings.getBoolean(LOAD_PREFS, true)) {
            // only on the first run
            if (mainApplication.user != null) {
                settings.edit().putBoolean(LOAD_PREFS, false).commit();
                // start user settings
                Intent intent = UserSettingsActivity.intent(this, event_id);
                startActivity(intent);
            }
        }

        // An ad is shown only when the mobile or Wi-Fi network reports CONNECTED. The mobile
        // lookup can return null, so it is checked before its state is read.
        if (style.has_ads) {
            // If we have an ad to display, display it if the user is on WiFi or mobile connection
            ConnectivityManager cm =
                    (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) || wifiInfo.getState() == NetworkInfo.State.CONNECTED) {
                // WiFi or Mobile is connected
                findViewById(R.id.ad_unit).setVisibility(View.VISIBLE);

                // A random index from 0 to ad_count - 1 picks one ad per resume; with three ads,
                // nextInt(3) returns 0, 1 or 2. The size check matters because nextInt(0) throws,
                // so an empty list hides the unit instead.
                int ad_count = style.ads.size();
                if (ad_count > 0) {
                    Random r = new Random();
                    int adIndex = r.nextInt((ad_count));

                    Ad ad = style.ads.get(adIndex);

                    // An ad needs both a link and an image; if either is missing the unit is
                    // hidden.
                    if (!TextUtils.isEmpty(ad.url) && !TextUtils.isEmpty(ad.image)) {
                        WebView ad_view = (WebView) findViewById(R.id.ad_unit_view);
                        ad_view.getSettings().setJavaScriptEnabled(true);

                        // The URL and image are HTML-encoded before being placed inside
                        // single-quoted attributes, so a quote in either value cannot end the
                        // attribute early. The inline CSS removes margins and stretches the image
                        // to the view's width.
                        String html = "<style>body { margin:0px; padding:0px; } img { width:100%; } </style><a href='" + TextUtils.htmlEncode(ad.url) + "'>" + "<img src='" + TextUtils.htmlEncode(ad.image) + "'>" + "</a>";

                        ad_view.loadDataWithBaseURL(null, html, "text/html", "UTF-8", "");
                    } else {
                        findViewById(R.id.ad_unit).setVisibility(View.GONE);
                    }
                } else {
                    findViewById(R.id.ad_unit).setVisibility(View.GONE);
                }
            } else if (mobileInfo == null || mobileInfo.getState() == NetworkInfo.State.DISCONNECTED || wifiInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                // Neither WiFi nor Mobile is connected
                findViewById(R.id.ad_unit).setVisibility(View.GONE);
            }
        } else {
            // No ad to show, don't setup ad view
            findViewById(R.id.ad_unit).setVisibility(View.GONE);
        }

        // The offline flag is cleared before the message is shown, so a queued message appears
        // only once. If the text is empty, the flag is cleared and nothing is shown.
        if (EventDataStore.getInstance(context).offline_notification) {
            EventDataStore.getInstance(context).offline_notification = false;
            if (!TextUtils.isEmpty(EventDataStore.getInstance(context).offline_notification_text)) {
                Intent intent = new Intent(context, ShowPushActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("alert", EventDataStore.getInstance(context).offline_notification_text);
                context.startActivity(intent);
            }
        }

        // Schedule alerts queued in DataStore are shown in order, starting at index 0.
        final ArrayList<String> alertList = DataStore.getInstance(this.context).scheduleItemAlerts;
        if (alertList != null && alertList.size() > 0){
            this.showAlertFromAlertList(alertList, 0);
        }

    }
    /**
     * Shows queued alerts one at a time: each Ok tap opens the next index, so dialogs never stack.
     * When index reaches the list size, the store's list is set to null so the alerts do not
     * return on the next resume. For example, with two alerts the taps step through 0, 1 and then
     * 2, where the list is cleared. The dialog cannot be cancelled, so only Ok moves to the next
     * alert.
     */
    private void showAlertFromAlertList(final ArrayList<String> alertList, final int index){
        if (index == alertList.size()){
            DataStore.getInstance(this.context).scheduleItemAlerts = null;
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Schedule");
        builder.setMessage(alertList.get(index));
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                showAlertFromAlertList(alertList, index + 1);
            }
        });

        AlertDialog alert = builder.create();

        alert.show();
    }


    /**
     * Fetches the signed-in user's point balance and completed goals for this event. The request
     * carries the user ID, the event ID and an MD5 hash of the user ID joined around a constant
     * string. A new Retrofit client is built on each call.
     */
    private void loadUserPointsAndGoals() {

        // create Retrofit adapter
        Retrofit retro = new Retrofit.Builder()
                .baseUrl(BASE_URL)  // <-- the base url
                .addConverterFactory(GsonConverterFactory.create()) // json converter
                .build();

        GoalsAPI.GetPoints endpoint = retro.create(GoalsAPI.GetPoints.class);

        String com_id = MainApplication.getInstance().user_id;
        String hash = MainApplication.getInstance().MD5(com_id + "HASH_SECRET_PLACEHOLDER" + com_id);

        Call<Map<String, Object>> req = endpoint.getPoints(com_id, event_id, hash);

        // enqueue runs the request off the main thread. On Android, Retrofit delivers these
        // callbacks on the main thread, which the setText calls below rely on.
        req.enqueue(new retrofit.Callback<Map<String, Object>>() {
            @Override
            public void onResponse(Response<Map<String, Object>> response, Retrofit retrofit) {

                Map<String, Object> data = response.body();
                // A missing body returns early and leaves the earlier points text and stored
                // values unchanged.
                if (data == null) {
                    return;
                }

                // The balance defaults to "0" when the field is absent, which shows "No Points".
                // The value is cast to String, so the server must send it as a string; for example
                // "150" is parsed to 150 and shown as "150 Points".
                String balance = "0";

                if (data.get("balance") != null) {
                    balance = (String) data.get("balance");
                }


                ArrayList completed = (ArrayList) data.get("complete");
                MainApplication.getInstance().point_total = Integer.parseInt(balance);
                if (MainApplication.getInstance().point_total > 0) {
                    point_total.setText(MainApplication.getInstance().point_total + " Points");
                } else {
                    point_total.setText("No Points");
                }

                MainApplication.getInstance().completed_goals = new ArrayList<>();

                // Each goal's id is parsed and turned back into a string, so "07" is stored as
                // "7". A missing complete list leaves completed_goals empty.
                for (int i = 0; completed != null && i < completed.size(); i++) {
                    Map<String, String> completed_goal = (Map<String, String>) completed.get(i);

                    int goal_id = Integer.parseInt(completed_goal.get("id"));
                    MainApplication.getInstance().completed_goals.add(String.valueOf(goal_id));
                }

                // The same balance and goals are copied onto the stored user and saved, so they
                // outlast this screen.
                UserStore.getInstance(MainApplication.getInstance().getApplicationContext()).getUser().points = Integer.parseInt(balance);
                UserStore.getInstance(MainApplication.getInstance()).getUser().completed = MainApplication.getInstance().completed_goals;
                UserStore.getInstance(MainApplication.getInstance()).saveUser(MainApplication.getInstance());

            }

            @Override
            public void onFailure(Throwable t) {
                // A failed download is only logged, and the points text keeps whatever it showed
                // before.
                Log.i("EVENTAPPDEBUG", "FAILED TO DOWNLOAD POINT TOTALS - " + t.getMessage());
            }
        });
    }



    /**
     * These targets are kept as fields because Picasso holds a Target only weakly, so a local
     * target could be collected before its image loads. This one receives a second load of the
     * header logo and keeps the bitmap in MainApplication.logo_image.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded (final Bitmap bitmap, Picasso.LoadedFrom from) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mainApplication.logo_image = bitmap;
                }
            }).start();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {}

        @Override
        public void onPrepareLoad (Drawable placeHolderDrawable) {}
    };

    /**
     * Makes the background view visible only when an image arrives. A failed load leaves the view
     * as it was.
     */
    final Target bgImageTarget = new Target() {
        @Override
        public void onBitmapLoaded (final Bitmap bitmap, Picasso.LoadedFrom from) {
            SpringBoardActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageView bgImage = (ImageView) findViewById(R.id.bgImage);
                    bgImage.setVisibility(View.VISIBLE);
                    bgImage.setImageBitmap(bitmap);
                }
            });

        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {}

        @Override
        public void onPrepareLoad (Drawable placeHolderDrawable) {}
    };

    /**
     * Puts the small Facebook profile picture into the user bar once it loads, switching to the UI
     * thread first.
     */
    final Target userImageTarget = new Target() {
        @Override
        public void onBitmapLoaded (final Bitmap bitmap, Picasso.LoadedFrom from) {
            SpringBoardActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageView user_image = (ImageView) findViewById(R.id.user_image);
                    user_image.setImageBitmap(bitmap);
                }
            });

        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {}

        @Override
        public void onPrepareLoad (Drawable placeHolderDrawable) {}
    };

    /**
     * Applies the current event's style to every view. Without a style the screen cannot be drawn,
     * so MainApplication is flagged for a forced reload and the activity finishes.
     */
    private void setUpView(final Context context){
        if(EventStyleStore.getInstance(this).getEventStyleById(event_id) != null) {
            this.style = EventStyleStore.getInstance(this).getEventStyleById(event_id);
        }
        if(style != null){
            FacebookStore.getInstance(this).setRequestURL(style.facebook_url);
            if (style.getName() != "") {
                mainApplication.event_name = style.name;
            }
            // Grid positions match indexes in style.buttons, and onItemClick relies on that to
            // find the tapped button.
            DashboardIconAdapter dashboardIconAdapter = new DashboardIconAdapter(this, style.buttons, style);
            dashboardGrid.setAdapter(dashboardIconAdapter);
            // The user bar is shown only for a signed-in user. Tapping it opens user settings for
            // this event; guests have the bar removed.
            if (mainApplication.user != null) {
                findViewById(R.id.user_bar);

                final TextView userName = (TextView) findViewById(R.id.user_name);
                userName.setText(mainApplication.user.firstName + " " + mainApplication.user.lastName);
                findViewById(R.id.user_bar).setBackgroundColor(style.primaryColor);


                findViewById(R.id.user_bar).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = UserSettingsActivity.intent(getApplicationContext(), event_id);
                        startActivity(intent);
                    }
                });

                // A Facebook-linked user gets their public profile picture, and anyone else gets
                // the bundled profile image.
                if(mainApplication.user.fb_id != null) {
                    Picasso.with(this).load("http://graph.facebook.com/" + mainApplication.user.fb_id + "/picture?type=small").
                            into(userImageTarget);
                } else {
                    ImageView user_image = (ImageView) findViewById(R.id.user_image);
                    user_image.setImageResource(R.drawable.profile);
                }
            } else {
                findViewById(R.id.user_bar).setVisibility(View.GONE);
            }

            TextView headerTitle = (TextView) findViewById(R.id.header_title);
            headerTitle.setText(style.name);
            TextView headerLocation = (TextView) findViewById(R.id.header_location);
            headerLocation.setText(style.location);
            TextView headerDates = (TextView) findViewById(R.id.header_dates);
            headerDates.setText(style.date);

            ImageView headerLogo = (ImageView) findViewById(R.id.header_logo);
            // With no logo, cancelRequest stops any pending load that could later overwrite the
            // cleared image view.
            if (style.image_url == null) {
                Picasso.with(getBaseContext()).cancelRequest(headerLogo);
                headerLogo.setImageResource(android.R.color.transparent);
            } else {
                // The view is cleared first so that an earlier logo is not shown while the new one
                // loads. The same address is loaded twice: once into the view, and once into
                // target to keep the bitmap.
                headerLogo.setImageResource(android.R.color.transparent);
                Picasso.with(getBaseContext()).load("http://appcache.eventvendor.example/attachments/media/small" + style.image_url).into(headerLogo);
                // Callback for storing off the logo
                Picasso.with(getApplicationContext()).load("http://appcache.eventvendor.example/attachments/media/small" + style.image_url).into(target);
            }
            // The menu and search buttons behave the same way. Opening calls setup first, so the
            // sidebar is filled before it slides in; closing resets it.
            findViewById(R.id.menu_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(drawerLayout.isDrawerOpen(Gravity.LEFT)){
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        sidebarFragment.reset();
                    } else {
                        sidebarFragment.setup();
                        drawerLayout.openDrawer(Gravity.LEFT);
                    }
                }
            });

            findViewById(R.id.spring_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(drawerLayout.isDrawerOpen(Gravity.LEFT)){
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        sidebarFragment.reset();
                    } else {
                        sidebarFragment.setup();
                        drawerLayout.openDrawer(Gravity.LEFT);
                    }
                }
            });

            findViewById(R.id.top_header).setBackgroundColor(style.primaryColor);

            findViewById(R.id.main_view).setBackgroundColor(style.backgroundColor);

            // Set the background image if there is one and it's not running on low memory device
            if (!TextUtils.isEmpty(style.backgroundImage)) {
                // maxMemory is in bytes, so dividing by 1024 * 1024 gives the heap limit in MiB. A
                // 24 MiB heap is under 32 and skips the background image, while a 64 MiB heap
                // loads it.
                int memoryClass = (int) (Runtime.getRuntime().maxMemory() / (1024 * 1024));

                if (memoryClass < 32) {
                    // Low memory device
                } else {
                    // Normal memory device
                    String imageURL = style.backgroundImage.replaceFirst("https:", "http:");
                    Picasso.with(this).load(imageURL).into(bgImageTarget);
                }
            }

            // Grid taps are handled only when a style exists, since onItemClick reads
            // style.buttons.
            dashboardGrid.setOnItemClickListener(this);
        }else{
            mainApplication.force_reload_needed  = true;
            finish();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same "eventId" key as the intent factory below.
        outState.putString("eventId", this.event_id);
    }

    /**
     * Builds the intent that opens this screen, with the event ID under the "eventId" extra.
     */
    public static Intent intent(Context context, String eventId) {
        Intent intent = new Intent(context, SpringBoardActivity.class);
        intent.putExtra("eventId", eventId);
        return intent;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A button whose type parses to a positive number is a custom button, routed by type and
        // carrying its own category or URL. Any other button is built in and routed by icon_id.
        // For example, type "3" opens guests filtered by custom_category, while type "5" passes
        // this check but matches no case, so the tap does nothing. A type that is not numeric
        // makes parseInt throw.
        if(style.buttons.get(position).type != null && Integer.parseInt(style.buttons.get(position).type) > 0){
            switch (style.buttons.get(position).type) {
                case "2": //schedule
                    Intent intent  = new Intent(this, ScheduleFragmentActivity.class);
                    intent.putExtra("selectedCategory", style.buttons.get(position).custom_category);
                    startActivity(intent);
                    break;
                case "3": //meet and greet
                    Intent intent2  = new Intent(this, GuestFragmentActivity.class);
                    intent2.putExtra("selectedGuestCategory", style.buttons.get(position).custom_category);
                    startActivity(intent2);
                    break;
                case "4": // Exhibits
                    Intent intent3  = new Intent(this, ExhibitFragmentActivity.class);
                    intent3.putExtra("selectedExhibitCategory", style.buttons.get(position).custom_category);
                    startActivity(intent3);
                    break;
                case "1":
                    startActivity(CustomViewActivity.intent(this, this.event_id, style.buttons.get(position).custom_url, style.buttons.get(position).name));
                    break;

            }

        } else {
            // Icon codes differ from type codes: schedule is "1" here but "2" above. An unknown
            // icon_id reaches the default case and does nothing.
            switch (style.buttons.get(position).icon_id) {
                case "1": //schedule
                    Intent intent = new Intent(this, ScheduleFragmentActivity.class);
                    startActivity(intent);
                    break;
                case "5": //Exhibits
                    Intent intent2 = new Intent(this, ExhibitFragmentActivity.class);
                    startActivity(intent2);
                    break;
                case "3": //FAQ
                    Intent intent3 = new Intent(this, FAQFragmentActivity.class);
                    startActivity(intent3);
                    break;
                case "4": //Meet and greet
                    Intent intent4 = new Intent(this, GuestFragmentActivity.class);
                    startActivity(intent4);
                    break;
                case "8": //Featured guests
                    Intent intent5 = new Intent(this, FeaturedGuestFragmentActivity.class);
                    startActivity(intent5);
                    break;
                case "6": // Map
                    Intent intent7 = new Intent(this, ShowOnMapActivity.class);
                    startActivity(intent7);
                    break;
                case "9": //To Do
                    Intent intent6 = new Intent(this, ToDoActivity.class);
                    intent6.putExtra("eventId", this.event_id);
                    startActivity(intent6);
                    break;
                case "2": // Facebook
                    // The Facebook button opens the event's page URL from the style inside
                    // CustomViewActivity, not a per-button URL.
                    startActivity(CustomViewActivity.intent(this, this.event_id,style.facebook_page_url,style.buttons.get(position).name));
                    break;
                case "10":
                    Intent manageIntent = new Intent(this, ManageCredentialActivity.class);
                    startActivity(manageIntent);
                    break;
                case "7": // Purchase
                    startActivity(PurchaseDetailActivity.intent(this, this.event_id));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The flags are cleared before routing, so the same URL is not opened again when this activity
     * is recreated. The panel, guest and vendor flags are cleared as well, though only the URL
     * case is routed here.
     */
    private void checkAndRoutePushNotification() {
        if (SplashActivity.has_url_notification) {
            resetNotificationFlags();
            String url = SplashActivity.url_for_notification;

            startActivity(CustomViewActivity.intent(this, this.event_id, url, ""));
        }
    }

    private void resetNotificationFlags() {
        SplashActivity.has_url_notification = false;
        SplashActivity.has_panel_notification = false;
        SplashActivity.has_guest_notification = false;
        SplashActivity.has_vendor_notification = false;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {}

    @Override
    public void onDrawerOpened(View drawerView) {}

    @Override
    public void onDrawerClosed(View drawerView) {}

    @Override
    public void onDrawerStateChanged(int newState) {}
}
