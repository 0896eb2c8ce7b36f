/*
 * Lets the user pick schedule categories, see their point balance, and open promo code entry,
 * help, the store and logout. onCreate fills a grid from the stored schedule tags, marks those
 * already in the user's genres, and starts a Retrofit request that refreshes the point total and
 * completed goals in MainApplication and UserStore. Tapping a category toggles both its selection
 * and its Firebase topic subscription at once. Save persists the list locally, then posts it
 * through JSONNetworkLoader; the reply reaches JSONLoaded or JSONError, which are registered
 * between onResume and onPause.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.firebase.messaging.FirebaseMessaging;
import com.kr4.simplenetworking.JSONNetworkLoader;
import com.kr4.simplenetworking.listener.JSONNetworkListener;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.adapters.CategoryListAdapter;
import com.velnotra.saltlakecomiccon.api.GoalsAPI;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.UserStore;
import com.velnotra.saltlakecomiccon.utils.Goals;
import com.velnotra.saltlakecomiccon.utils.Tracking;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Acts as its own click, grid-item and network listener, so each callback first checks which view
 * or request id it was called for before acting.
 */
public class UserSettingsActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, JSONNetworkListener {

    private GridView gridView;

    private Button skipLoginButton;
    Button saveButton;
    Button LogOut;
    Button HowTo;
    Button Store;
    Button Promo;

    TextView pointView;

    private ArrayList<String> categories;
    private CategoryListAdapter adapter;
    /**
     * When the user has genres, this is the same list object as user.genres, so each toggle
     * changes the user in memory even before Save.
     */
    private ArrayList<String> selectedCategories;

    MainApplication mainApplication;
    String event_id;

    Context context;

    /**
     * The same tag is returned by getContainerTag and passed to executePost when saving.
     */
    final private static String TAG = "PREF_TAG";
    private static final String REQUEST_ID_LOAD_SETTINGS = "REQUEST_ID_GROWTIX_PREF_LOAD";
    private static final String REQUEST_ID_GROWTIX_PREF = "REQUEST_ID_GROWTIX_PREF";
    private static final String BASE_URL = "http://purchase.eventshop.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_settings);

        mainApplication = (MainApplication)getApplication();
        context = this;

        // Read from the application, not from the "eventId" extra that intent() sets; it becomes
        // the suffix of every topic name and is sent with the points request.
        event_id = mainApplication.current_event_id;

        LogOut = (Button) findViewById(R.id.genre_logout);
        LogOut.setOnClickListener(this);

        Promo = (Button) findViewById(R.id.promo);
        Promo.setOnClickListener(this);

        saveButton = (Button)findViewById(R.id.save_genres);
        saveButton.setOnClickListener(this);

        HowTo = (Button) findViewById(R.id.how_to);
        HowTo.setOnClickListener(this);

        Store = (Button) findViewById(R.id.store);
        Store.setOnClickListener(this);

        pointView = (TextView) findViewById(R.id.point_view);

        // Shows the cached total until the network reply arrives: for example, 15 gives "15
        // Points", while 0 or a negative value gives "No Points".
        if (MainApplication.getInstance().point_total > 0){
            pointView.setText(MainApplication.getInstance().point_total + " Points");
        }else{
            pointView.setText("No Points");
        }

        if (mainApplication.user != null) {
            if ((mainApplication.user.firstName != null) && (mainApplication.user.lastName != null)) {
                ((TextView) findViewById(R.id.genre_name)).setText(mainApplication.user.firstName + " " + mainApplication.user.lastName);
            } else {
                ((TextView) findViewById(R.id.genre_name)).setText("Anonymous");
            }
        }
        gridView = (GridView) findViewById(R.id.genre_grid);

        // A missing user or null genres list falls back to an empty selection, so later
        // contains/add/remove calls never see null.
        categories = DataStore.getInstance(this).getScheduleTags();
        selectedCategories = null;
        if (mainApplication.user != null) {
            selectedCategories = mainApplication.user.genres;
        }
        if ( selectedCategories == null ) {
            selectedCategories = new ArrayList<String>();
        }

        adapter = new CategoryListAdapter(this);
        adapter.setData(categories,selectedCategories);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        // With a Facebook id, the small profile picture from the Graph API is loaded into
        // pictureTarget; otherwise the bundled profile image is shown.
        if (mainApplication.user != null && mainApplication.user.fb_id != null){
            Picasso.with(this)
                    .load("http://graph.facebook.com/" + mainApplication.user.fb_id + "/picture?type=small")
                    .into(pictureTarget);
        }else{
            ((ImageView)findViewById(R.id.genre_image)).setImageResource(R.drawable.profile);
        }

        //get points

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        String user = MainApplication.getInstance().user_id;
        // The request signature is an MD5 of the user id on both sides of a fixed string, built
        // the same way for every points call.
        String security = MainApplication.getInstance().MD5(user + "SECRET_KEY_PLACEHOLDER"+user);

        GoalsAPI.GetPoints getPoints = retrofit.create(GoalsAPI.GetPoints.class);

        // Runs asynchronously; the view and stores below are updated only when the response
        // returns.
        getPoints.getPoints(user,event_id,security).enqueue(new Callback<Map<String, Object>>() {
            @Override
            public void onResponse(Response<Map<String, Object>> response, Retrofit retrofit) {
                Map<String, Object> map = response.body();
                // A null body, such as from an unsuccessful response, leaves the points and goals
                // as they were.
                if (map == null) {
                    return;
                }
                // A missing balance counts as "0"; a present one is cast to String and must parse
                // as an integer.
                String points = "0";
                if (map.get("balance") != null)
                {
                    points = (String)map.get("balance");
                }

                ArrayList complete = (ArrayList)map.get("complete");

                // The new total replaces the cached one and is shown with the same Points/No
                // Points rule as onCreate.
                MainApplication.getInstance().point_total = Integer.parseInt(points);

                if (MainApplication.getInstance().point_total > 0){
                    pointView.setText(MainApplication.getInstance().point_total + " Points");
                }else{
                    pointView.setText("No Points");
                }


                // The list is replaced rather than appended to, so only goals in this reply remain
                // marked complete.
                MainApplication.getInstance().completed_goals = new ArrayList<>();

                for (int i = 0; complete != null && i<complete.size();i++)
                {
                    Map map2 = (Map)complete.get(i);
                    // Each id is parsed and turned back into a string, which normalises it: "007"
                    // is stored as "7".
                    int goal = Integer.parseInt((String)map2.get("id"));
                    MainApplication.getInstance().completed_goals.add(String.valueOf(goal));
                }
                // Points and completed goals are copied onto the stored user and then written out,
                // so they persist beyond this session.
                UserStore.getInstance(MainApplication.getInstance().getApplicationContext()).getUser().points = Integer.parseInt(points);
                UserStore.getInstance(MainApplication.getInstance()).getUser().completed = MainApplication.getInstance().completed_goals;
                UserStore.getInstance(MainApplication.getInstance()).saveUser(MainApplication.getInstance());
            }

            @Override
            public void onFailure(Throwable t) {
                Log.i("POINTSDEBUG","FAILED TO DOWNLOAD POINT TOTALS - " + t.getMessage());
            }
        });
    }
    /**
     * Returns true whenever the system reports active network info; the check does not call
     * isConnected.
     */
    public boolean isNetworkAvailable(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String tag = categories.get(position);

        // Toggling also drives push subscriptions. Tag "Comic Books" with event "12" maps to topic
        // "Comic_Books_12", with spaces turned into underscores.
        if (selectedCategories.contains(tag)) {
            selectedCategories.remove(tag);

            String topic = tag.replace(" ", "_") + "_" + event_id;
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);

        } else {
            selectedCategories.add(tag);
            FirebaseMessaging.getInstance().subscribeToTopic(tag.replace(" ", "_") + "_" + event_id);
        }

        // Passes the same lists again so the grid redraws with the new selection state.
        adapter.setData(categories, selectedCategories);
    }

    @Override
    public void onClick(View v) {
        if (v == saveButton){
            // Stops before any local change when there is no network, so the stored genres stay as
            // they were.
            if (!isNetworkAvailable(this)) {

                showAlertDialog("No Internet Connection", "Please check your network and try again.");
                return;
            }
            showLoadingDialog();

            Map<String, Object> values = new HashMap<>();
            // user_id is sent as null when no user is loaded; genres is the live selection list.
            values.put("user_id", mainApplication.user != null ? mainApplication.user.id : null);
            values.put("event_id", mainApplication.current_event_id);
            values.put("genres", selectedCategories);
            if (mainApplication.user != null) {
                mainApplication.user.genres = selectedCategories;
            }
            // Saved locally before the post, so the choice is kept even if the request fails.
            UserStore.getInstance(this).saveUser(this);

            String apiUrl = "http://purchase.eventshop.example/consumer_app/savePrefs";
            JSONNetworkLoader.getInstance().executePost(TAG, REQUEST_ID_GROWTIX_PREF, apiUrl, values);
        }

        // Saves the current genres, clears the remembered user id, signs out of Facebook and opens
        // the login screen.
        if (v == LogOut){
            if (mainApplication.user != null) {
                mainApplication.user.genres = selectedCategories;
            }
            UserStore.getInstance(context).saveUser(context);
            UserStore.clearPreviousUserID(context);

            LoginManager.getInstance().logOut();
            startActivity(new Intent(this,LoginActivity.class));
        }
        if (v == HowTo){
            startActivity(new Intent(this, HowToActivity.class));
        }
        if (v == Store){
            startActivity(new Intent(this, StoreActivity.class));
        }
        if (v == Promo){
            final EditText promoCodeInput = new EditText(this);

            promoCodeInput.setHint("");

            new AlertDialog.Builder(this)
                    .setTitle("Promo Code")
                    .setMessage("Please enter your promo code")
                    .setView(promoCodeInput)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String code = promoCodeInput.getText().toString();
                            dialog.dismiss();

                            Goals goals = new Goals();

                            // Only a rejected code shows feedback here; an accepted one closes the
                            // dialog silently.
                            if (!goals.processPromoCode(code)) {

                                AlertDialog.Builder builder;

                                // Lollipop and later get the Material alert theme; older versions
                                // use the default dialog theme.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
                                } else {
                                    builder = new AlertDialog.Builder(context);
                                }
                                builder.setTitle("Sorry")
                                        .setMessage("That promo code is not valid or has been used.")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                            }

                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).show();


        }
    }

    @Override
    public void onPause(){
        super.onPause();

        // Unregistering here and registering in onResume limits JSONLoaded/JSONError calls to
        // while this screen is in the foreground.
        JSONNetworkLoader.getInstance().unregisterListener(this);
    }

    @Override
    public void onResume(){
        super.onResume();

        JSONNetworkLoader.getInstance().registerListener(this);

        Tracking tracking = new Tracking();

        // Records a view of the preferences screen for the current event and user each time it
        // resumes.
        tracking.trackActionWithSection(mainApplication.current_event_id, mainApplication.user_id, "user_preferences", "view", "");

        // Refreshes the label, since the point total may have changed on another screen.
        if (MainApplication.getInstance().point_total > 0){
            pointView.setText(MainApplication.getInstance().point_total + " Points");
        }else{
            pointView.setText("No Points");
        }
    }

    @Override
    public String getContainerTag() {
        return TAG;
    }

    private void showLoadingDialog(){
        // Shows a long toast, not a dialog; nothing hides it when saving ends.
        Toast.makeText(this, "Saving settings", Toast.LENGTH_LONG).show();
    }

    protected void showAlertDialog(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void JSONLoaded(String requestId, Object object) {
        // Success and error are handled the same way: save the user, process goal type 2, and
        // close the screen.
        if(requestId.equals(REQUEST_ID_GROWTIX_PREF)){
            UserStore.getInstance(this).saveUser(this);

            Goals goals = new Goals();

            goals.processGoalWithType(2);

            finish();
        }

    }

    @Override
    public void JSONError(String requestId, String errorMessage) {
        // Mirrors JSONLoaded, so a failed post still closes the screen with the local save and
        // goal processing done.
        if(requestId.equals(REQUEST_ID_GROWTIX_PREF)){
            UserStore.getInstance(this).saveUser(this);

            Goals goals = new Goals();

            goals.processGoalWithType(2);

            finish();
        }
    }

    /**
     * Builds a launch intent carrying the event id under "eventId".
     */
    public static Intent intent(Context context, String eventId) {
        Intent intent = new Intent(context, UserSettingsActivity.class);
        intent.putExtra("eventId", eventId);
        return intent;
    }

    /**
     * Kept in a field because Picasso holds targets weakly; a local target could be
     * garbage-collected before the bitmap arrives.
     */
    final Target pictureTarget = new Target() {
        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            // Sets the bitmap on the UI thread, since only that thread may touch views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ImageView) (UserSettingsActivity.this.findViewById(R.id.genre_image))).setImageBitmap(bitmap);
                }
            });
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }
    };

}
