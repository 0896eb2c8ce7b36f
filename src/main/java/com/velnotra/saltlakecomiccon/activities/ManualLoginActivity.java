/*
 * Signs a user in with an email and password typed on screen, then opens the event's springboard.
 * A tap on the login button checks for an active network and posts the trimmed credentials through
 * the shared JSONNetworkLoader. The reply comes back through JSONLoaded or JSONError, and this
 * activity is registered as a listener only between onResume and onPause. On success, the reply's
 * User map is copied into the UserStore's user, saved, and placed on MainApplication along with
 * its id. The event id arrives in the launching intent and is passed on to tracking and to the
 * next screen.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.kr4.simplenetworking.JSONNetworkLoader;
import com.kr4.simplenetworking.listener.JSONNetworkListener;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.User;
import com.velnotra.saltlakecomiccon.store.UserStore;
import com.velnotra.saltlakecomiccon.utils.Tracking;

import java.util.HashMap;
import java.util.Map;

public class ManualLoginActivity extends AppCompatActivity implements View.OnClickListener, JSONNetworkListener {

    /**
     * Request id checked in JSONLoaded and JSONError, so only replies to this login are handled.
     */
    private static final String REQUEST_ID_GROWTIX_LOGIN = "REQUEST_ID_GROWTIX_LOGIN";
    private static final String TAG = "LOGIN_TAG";
    private Button cancelButton;
    private Button loginButton;
    Context context = this;
    TextView email;
    TextView password;
    String event_id;
    MainApplication mainApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_login);
        // The key must match the "eventId" extra written by intent(); the value is null if the
        // activity was launched without it.
        event_id = getIntent().getStringExtra("eventId");
        cancelButton = (Button)findViewById(R.id.manual_cancel);
        cancelButton.setOnClickListener(this);

        loginButton = (Button)findViewById(R.id.manual_login);
        loginButton.setOnClickListener(this);

        email = (TextView) findViewById(R.id.manual_email);
        password = (TextView) findViewById(R.id.manual_password);

        mainApplication = (MainApplication) getApplication();
    }


    /**
     * Treats the device as online whenever an active network is reported, without checking whether
     * it is actually connected.
     */
    public boolean isNetworkAvailable(Context c) {
        ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nwInfo = cm.getActiveNetworkInfo();
        if (nwInfo != null) {
            return true;
        } else  {
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        if (view == cancelButton) {
            finish();
        }
        if (view == loginButton) {
            tryLogin();

        }
    }

    public void tryLogin(){
        // Without a network the method stops after the alert, so no toast is shown and no request
        // is sent.
        if (!isNetworkAvailable(this)) {
            showAlertDialog("No Internet Connection", "Please check your network and try again.");
            return;
        }
        showLoadingDialog();

        HashMap<String, String> postData = new HashMap<String, String>() {{
            put("email_address", ManualLoginActivity.this.email.getText().toString());
            put("password", ManualLoginActivity.this.password.getText().toString());
        }};
        Map<String, String> urlParams = new HashMap<String, String>();
        // Trimming keeps stray spaces around the typed email or password out of the request.
        urlParams.put("email_address", email.getText().toString().trim());
        urlParams.put("password", password.getText().toString().trim());
        String REQUEST_URL = "https://purchase.growtix.com/consumer_app/authenticate";
        // The reply arrives asynchronously in JSONLoaded or JSONError, identified by
        // REQUEST_ID_GROWTIX_LOGIN.
        JSONNetworkLoader.getInstance().executePost(TAG, REQUEST_ID_GROWTIX_LOGIN, REQUEST_URL, urlParams);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so callbacks stop reaching this activity while
        // it is off screen.
        JSONNetworkLoader.getInstance().unregisterListener(this);
    }

    @Override
    public void onResume() {
        Tracking tracking = new Tracking();
        // Records a "login"/"view" action each time the screen comes to the front, using whatever
        // user id the application holds at that moment.
        tracking.trackActionWithSection(event_id, mainApplication.user_id, "login", "view", "");

        super.onResume();
        JSONNetworkLoader.getInstance().registerListener(this);
    }

    private void showLoadingDialog() {
        Toast.makeText(this, "Attempting to log in", Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a one-button alert; the OK handler is empty, so tapping it only closes the dialog.
     */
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
    public void JSONLoaded(String requestId, Object json) {
        if (requestId.equals(REQUEST_ID_GROWTIX_LOGIN)) {
            //handle contents of Response
            Log.i("GROWTIXDEBUG", "Login response received");
            // Expects the reply to be a map holding a "User" map of strings; if the "User" key is
            // missing, user is null and the next line throws.
            Map<String,Map> response = (Map) json;

            Map<String, String> user = response.get("User");
            mainApplication.user_id = user.get("id");

            // The previous user ID is stored before the store reloads from disk. The loaded user
            // then has its id, names, email and token overwritten with this reply's values before
            // it is saved.
            UserStore.setPreviousUserID(mainApplication.user_id, context);
            UserStore.getInstance(context).loadUserFromDisk(context);

            //grab user
            User mUser = UserStore.getInstance(this).getUser();
            mUser.setId(user.get("id"));
            mUser.setFirstName(user.get("first_name"));
            mUser.setLastName(user.get("last_name"));
            mUser.setEmail(user.get("email_address"));
            mUser.setToken(user.get("token"));

            //persist user
            UserStore.getInstance(this).saveUser(this);
            mainApplication.user = UserStore.getInstance(this).getUser();
            Intent intent = SpringBoardActivity.intent(this, event_id);
            // This screen is not finished here, so it stays on the back stack below the
            // springboard.
            startActivity(intent);
        }
    }

    @Override
    public void JSONError(String requestId, String error) {
        // Every error on the login request shows the same message, whatever the error text says.
        if (requestId.equals(REQUEST_ID_GROWTIX_LOGIN)) {
            android.support.v7.app.AlertDialog.Builder dlgAlert = new android.support.v7.app.AlertDialog.Builder(this);
            dlgAlert.setTitle("Login Failed:")
                    .setMessage("Please check your email address and password.")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("OK", null)
                    .show();

        }
    }

    @Override
    public String getContainerTag() {
        // Returns the same TAG that tryLogin passes to executePost.
        return TAG;
    }

    /**
     * Builds the launch intent with the event id under the "eventId" key that onCreate reads.
     */
    public static Intent intent(Context context, String event_id){
        Intent intent = new Intent(context, ManualLoginActivity.class);
        intent.putExtra("eventId", event_id);
        return intent;
    }
}
