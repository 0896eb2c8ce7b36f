/*
 * Lets the user sign in with Facebook, go to manual login, create an account, or continue as a
 * guest, and then opens the springboard for the current event. The event id comes from
 * MainApplication.current_event_id rather than from this activity's intent. A Facebook login
 * fetches the profile through a Graph request, merges it into the stored user, and records the
 * Facebook id as the previous user id. When a previous user id is stored, onCreate goes straight
 * on to the springboard. Login results reach the Facebook callback only because onActivityResult
 * forwards them to callbackManager.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.User;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.store.UserStore;

import java.util.Arrays;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Receives the results that onActivityResult forwards, and routes them to the LoginButton
     * callback.
     */
    private CallbackManager callbackManager;
    private static final String EMAIL = "email";
    private static final String SHOW_WARNING = "SHOW_WARNING";
    private SharedPreferences settings;
    public static final String PREFS_NAME = "GTPREFS";
    Context context;
    String event_id;
    User user;

    private LoginButton loginButton;

    private Button manualLoginButton;
    private Button skipLoginButton;
    private Button createAccountButton;

    MainApplication mainApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializes the Facebook SDK before setContentView inflates the layout that holds the
        // LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());

        context = this;

        setContentView(R.layout.activity_login);
        callbackManager = CallbackManager.Factory.create();
        this.mainApplication = (MainApplication) getApplication();

        // Set by LoadShowData before it launches this screen.
        this.event_id = this.mainApplication.current_event_id;
        this.settings = PreferenceManager.getDefaultSharedPreferences(this);

        loginButton = (LoginButton) findViewById(R.id.login_button);
        loginButton.setReadPermissions(Arrays.asList(
                "email", "public_profile"));

        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(final LoginResult loginResult) {

                // Asks for the logged-in user's profile with the fields listed in the parameters
                // below. The callback runs once executeAsync completes.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // On a Graph error the user only sees a toast and stays on this
                                // screen.
                                if (response.getError() != null) {
                                    System.out.println("ERROR");
                                    Toast.makeText(context, "Facebook login failed. Please try again.", Toast.LENGTH_LONG).show();
                                } else {
                                    // The Facebook id serves as user_id, previous user id, token
                                    // and fb_id.
                                    mainApplication.user_id = object.optString("id");
                                    // Once this is stored, the next onCreate takes the
                                    // returning-user path and skips the buttons.
                                    UserStore.setPreviousUserID(mainApplication.user_id, context);
                                    // Loads the stored user first so that fields not set below
                                    // keep their saved values. optString returns "" when a field
                                    // is absent, so a missing email becomes an empty string.
                                    UserStore.getInstance(context).loadUserFromDisk(context);
                                    User fbUser = UserStore.getInstance(getApplicationContext()).getUser();
                                    fbUser.setId(object.optString("id"));
                                    fbUser.setFirstName(object.optString("first_name"));
                                    fbUser.setLastName(object.optString("last_name"));
                                    fbUser.setEmail(object.optString("email"));
                                    fbUser.setToken(object.optString("id"));
                                    fbUser.setFb_id(object.optString("id"));
                                    UserStore.getInstance(getApplicationContext()).saveUser(getApplicationContext());
                                    mainApplication.user = UserStore.getInstance(getApplicationContext()).getUser();
                                    // Opens the springboard after 500 ms. This activity is not
                                    // finished, so Back returns here.
                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            startActivity(SpringBoardActivity.intent(getApplicationContext(), event_id));
                                        }
                                    }, 500);
                                }
                            }
                        });

                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,gender,first_name,last_name");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.i("APPDEBUG", "CANCEL!!");
            }

            @Override
            public void onError(FacebookException e) {
                Log.i("APPDEBUG", "FAIL!!");
            }
        });

        this.context = this;

        // Returning user: the stored user is loaded and the springboard opens at once. The rest of
        // onCreate still runs and builds the screen behind it.
        if (UserStore.getPreviousUserID(this.context) != null) {
            MainApplication.getInstance().user_id = UserStore.getPreviousUserID(this.context);
            UserStore.getInstance(this.context).loadUserFromDisk(this.context);
            startActivity(SpringBoardActivity.intent(this, event_id));
        }

        // Requires a cached style for event_id; getEventStyleById returning null here would fail.
        // LoadShowData stores the style before it opens this screen.
        if (EventStyleStore.getInstance(this).getEventStyleById(this.event_id).incentive_text != null) {
            TextView incentiveTextView = (TextView) findViewById(R.id.incentive_text);
            incentiveTextView.setText(EventStyleStore.getInstance(this).getEventStyleById(this.event_id).incentive_text);
        }

        this.skipLoginButton = (Button) findViewById(R.id.guest_login);
        this.skipLoginButton.setOnClickListener(this);

        this.manualLoginButton = (Button) findViewById(R.id.manual_login);
        this.manualLoginButton.setOnClickListener(this);

        this.createAccountButton = (Button) findViewById(R.id.create_account);
        this.createAccountButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {

        super.onResume();

    }

    /**
     * Picks the action by comparing the clicked view with each button. Guest mode sets guest to
     * true and clears user_id and user; manual login and account creation set guest to false.
     */
    @Override
    public void onClick(View v) {
        if (v == this.skipLoginButton) {
            this.mainApplication.guest = true;

            this.mainApplication.user_id = null;
            this.mainApplication.user = null;
            Log.i("APPDEBUG", "LAUNCH AS GUEST");
            startActivity(SpringBoardActivity.intent(this, event_id));
        }
        if (v == this.manualLoginButton) {
            this.mainApplication.guest = false;
            startActivity(ManualLoginActivity.intent(this, event_id));
        }
        if (v == this.createAccountButton) {
            this.mainApplication.guest = false;
            startActivity(CreateAccountActivity.intent(this, event_id));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
        outState.putString("eventId", this.event_id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding, the LoginButton callback would never receive the login result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static Intent intent(Context context, String eventId) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("eventId", eventId);
        return intent;
    }

}
