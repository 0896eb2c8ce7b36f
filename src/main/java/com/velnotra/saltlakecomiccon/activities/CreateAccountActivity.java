/*
 * Sign-up screen that collects name, email and password and posts them to the create_account
 * endpoint through the shared JSONNetworkLoader. On success it stores the returned user and opens
 * the springboard for the event passed in. The activity registers as the loader's listener in
 * onResume and unregisters in onPause. Results are told apart by request ID. Each onResume also
 * records a create_account view event through Tracking.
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

public class CreateAccountActivity extends AppCompatActivity implements View.OnClickListener, JSONNetworkListener {

    private static final String TAG = "CREATE_TAG";
    /**
     * Request ID sent with the post and compared in both callbacks to pick out this screen's
     * reply.
     */
    private static final String REQUEST_ID_GROWTIX_CREATE = "REQUEST_ID_GROWTIX_CREATE";

    Context context;
    MainApplication mainApplication;
    /**
     * Event ID from the "eventId" extra, forwarded to SpringBoardActivity after a successful
     * sign-up.
     */
    String event_id ;
    private Button cancelButton;
    private Button createButton;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        context = this;
        event_id = getIntent().getStringExtra("eventId");

        cancelButton = (Button)findViewById(R.id.create_cancel);
        cancelButton.setOnClickListener(this);
        createButton = (Button)findViewById(R.id.create_account);
        createButton.setOnClickListener(this);

        mainApplication = (MainApplication) this.getApplication();

    }

    /**
     * Returns true whenever the system reports any active network; it does not check whether that
     * network is connected or whether the server is reachable.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null;
    }

    @Override
    public void onClick(View v) {
        // Two separate checks, so a click on any other view does nothing.
        if (v == cancelButton){
            finish();
        }
        if (v == createButton){
            tryCreate();
        }
    }

    public void tryCreate(){
        // With no active network the user gets an alert and nothing is sent.
        if( !isNetworkAvailable(this) ) {
            showAlertDialog("No Internet Connection","Please check your network and try again.");
            return;
        }

        // The toast appears before the password check, so a mismatch shows both the toast and the
        // alert.
        showLoadingDialog();
        TextView first_name = (TextView) findViewById(R.id.first_name);
        TextView last_name = (TextView) findViewById(R.id.last_name);
        TextView email = (TextView) findViewById(R.id.email);
        TextView password = (TextView) findViewById(R.id.password);
        TextView confirm = (TextView) findViewById(R.id.confirm_password);

        // The raw texts are compared, but the password sent below is trimmed, so typing "secret1 "
        // in both fields passes and "secret1" is sent.
        if (!password.getText().toString().equals(confirm.getText().toString())){
            showAlertDialog("Passwords do not match","Please verify and try again.");
            return;
        }

        // These map keys are the form field names posted to the endpoint; every value except the
        // password check above is sent unvalidated.
        Map<String, String> params = new HashMap<String, String>();
        params.put("first_name", first_name.getText().toString().trim());
        params.put("last_name", last_name.getText().toString().trim());
        params.put("email_address", email.getText().toString().trim());
        params.put("password", password.getText().toString().trim());

        // TAG is passed as the container tag, the same value getContainerTag returns, and the
        // reply comes back through JSONLoaded or JSONError.
        JSONNetworkLoader.getInstance().executePost(TAG, REQUEST_ID_GROWTIX_CREATE, "https://purchase.ticketshop.example/consumer_app/create_account", params);

    }

    @Override
    public void onPause() {
        super.onPause();
        JSONNetworkLoader.getInstance().unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on every resume pairs with the unregister in onPause.
        JSONNetworkLoader.getInstance().registerListener(this);

        /** track view event create_account/view **/
        Tracking tracking = new Tracking();
        // Logs a create_account view with the current event and user IDs and an empty extra value.
        tracking.trackActionWithSection(mainApplication.current_event_id, mainApplication.user_id, "create_account", "view","");
    }

    private void showLoadingDialog(){
        Toast toast = Toast.makeText(this, "Attempting to log in", Toast.LENGTH_LONG);
        toast.show();
    }


    /**
     * create an OK only dialog with given title and message
     * @param title dialog title
     * @param message dialog message
     */
    protected void showAlertDialog( String title, String message ) {

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    // No action is needed; the dialog closes when the button is pressed.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void JSONLoaded(String requestId, Object o) {
        /** Account creation succeeded **/
        if (requestId.equals(REQUEST_ID_GROWTIX_CREATE)){

            // The reply must be a map whose "User" entry is a map holding id, first_name,
            // last_name, email_address and token as strings.
            Map<String, Object> results = (Map<String, Object>)o;
            Map<String, Object> userData = (Map<String, Object>)results.get("User");

            mainApplication.user_id = (String)userData.get("id");
            // The new ID is saved as the previous user first, then the stored user is loaded from
            // disk, overwritten field by field with the server values and saved back.
            UserStore.setPreviousUserID(mainApplication.user_id, context);
            UserStore.getInstance(context).loadUserFromDisk(context);
            User user = UserStore.getInstance(this).getUser();
            user.setId((String)userData.get("id"));
            user.setFirstName((String)userData.get("first_name"));
            user.setLastName((String)userData.get("last_name"));
            user.setEmail((String)userData.get("email_address"));
            user.setToken((String)userData.get("token"));
            UserStore.getInstance(this).saveUser(this);

            // The application keeps the store's user object, so later edits through either
            // reference affect the same object.
            mainApplication.user = UserStore.getInstance(this).getUser();
            // This screen is not finished, so it stays on the back stack under the springboard.
            startActivity(SpringBoardActivity.intent(this,event_id));


        }
    }

    @Override
    public void JSONError(String requestId, String errorDescription) {
        /** Account creation failed **/
        if (requestId.equals(REQUEST_ID_GROWTIX_CREATE)) {
            // The same message is shown for every failure, whatever errorDescription contains.
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle("Account Creation Failed:")
                    .setMessage("Please ensure that account does not exist and your password is at least 6 characters.")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("OK", null).show();
        }
    }

    @Override
    public String getContainerTag() {
        return TAG;
    }


    /**
     * This is a convenience method to get an Intent to this Activity.
     * @param context The current context that can launch this activity.
     * @param eventId Current Event ID
     * @return The particular Intent to launch this Activity.
     */
    public static Intent intent(Context context, String eventId) {
        // Key must match the "eventId" extra read in onCreate.
        Intent intent = new Intent(context, CreateAccountActivity.class);
        intent.putExtra("eventId",eventId);
        return intent;
    }
}
