/*
 * Exercises email sign-in, account creation, Facebook login through LoginManager, logout and guest
 * entry, against the sample event set up before each test. Screens are built with Robolectric, and
 * success is judged by the next activity started on the application shadow. Logins answer
 * asynchronously, so tests wait with ScreenSteps.await until the springboard is started. The
 * public static helpers are shared with other tests. signIn writes the same in-memory and stored
 * user state a login leaves, and points and balanceIs query the points endpoint.
 */
package com.velnotra.saltlakecomiccon.activities;

import static com.velnotra.saltlakecomiccon.ScreenSteps.await;
import static com.velnotra.saltlakecomiccon.ScreenSteps.sampleEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.store.UserStore;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The MainApplication singleton; the tests read and clear its user, user_id and guest fields
     * directly.
     */
    private final MainApplication app = MainApplication.getInstance();

    /** The stand-in server up, and the sample event's style and data read as LoadShowData leaves them. */
    @Before
    public void loadSampleEvent() throws Exception {
        sampleEvent(context);
    }

    /** A user signed in as the login screens leave one. */
    public static void signIn(Context context, String id, String first, String last) {
        // The id is written to the application field, the persisted previous-user id and the
        // UserStore user so all three agree. The names go only on the UserStore user.
        MainApplication.getInstance().user_id = id;
        UserStore.setPreviousUserID(id, context);
        UserStore.getInstance(context).getUser().setId(id);
        UserStore.getInstance(context).getUser().setFirstName(first);
        UserStore.getInstance(context).getUser().setLastName(last);
    }

    /** A points request as the app sends it (the key is taken unchecked), e.g. "add_points/ID/77/key/10/3"; its answer. */
    public static String points(String path) throws Exception {
        // The path is appended to the consumer_app base. The whole body is read as UTF-8, and
        // try-with-resources closes the stream even when reading fails. Network and HTTP errors
        // propagate as exceptions.
        try (InputStream in = new URL("http://points-api.example/consumer_app/" + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    public static boolean balanceIs(String id, int points) {
        try {
            // Only the start of the JSON reply is compared. For id 9001 and 120 points it requests
            // get_points/9001/77/key and expects text beginning {"balance":"120". The balance must
            // be quoted, and later fields are ignored.
            return points("get_points/" + id + "/77/key").startsWith("{\"balance\":\"" + points + "\"");
        } catch (Exception e) {
            // Wrapping the checked exception lets callers use balanceIs without declaring throws,
            // while a failed request still fails the test with its cause.
            throw new IllegalStateException(e);
        }
    }

    public static String nextStarted() {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call consumes
        // one started activity. Null means nothing further was started.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The title and message of the alert the screen shows, which is then closed. */
    private static String alert() throws Exception {
        // The alert appears only after the asynchronous login answer, so the helper waits for a
        // showing dialog. Dismissing it makes the next call wait for a new dialog instead of
        // seeing this one again.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.dismiss();
        // Title and message are joined with one space, so the tests compare both in a single
        // string.
        return shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage();
    }

    private static void type(Activity screen, int[] fields, String... values) {
        // fields and values are paired by index. values needs at least as many entries as fields,
        // and any extra values are ignored.
        for (int i = 0; i < fields.length; i++) ((TextView) screen.findViewById(fields[i])).setText(values[i]);
    }

    private LoginActivity loginScreen() {
        // Every login screen here is opened for event "77".
        return Robolectric.buildActivity(LoginActivity.class, LoginActivity.intent(context, "77")).setup().get();
    }

    @Test
    public void emailLoginTakesOnlyTheRightPasswordAndTheNextStartSignsInAgain() throws Exception {
        Activity login = Robolectric.buildActivity(ManualLoginActivity.class, ManualLoginActivity.intent(context, "77")).setup().get();
        int[] fields = {R.id.manual_email, R.id.manual_password};
        // A click with both fields empty must already be refused with the failure alert.
        login.findViewById(R.id.manual_login).performClick();
        assertEquals("Login Failed: Please check your email address and password.", alert());
        // Both attempts pad the email with the same spaces, so only the password differs between
        // the rejected and the accepted login.
        type(login, fields, " fan@example.com ", "secret2");
        login.findViewById(R.id.manual_login).performClick();
        assertEquals("Login Failed: Please check your email address and password.", alert());
        type(login, fields, " fan@example.com ", "secret1");
        login.findViewById(R.id.manual_login).performClick();
        // nextStarted consumes one intent per poll, so the wait ends on the poll that takes the
        // springboard intent.
        await(() -> SpringBoardActivity.class.getName().equals(nextStarted()));
        // Kept so the restored user id can be compared after the simulated restart.
        String id = app.user_id;
        assertEquals("Pat Fan", app.user.firstName + " " + app.user.lastName);

        // a new process: no user in memory, only the files
        app.user = null;
        app.user_id = null;
        // Clearing UserStore's private static instance by reflection forces the next getInstance
        // to rebuild the user from stored files, as a fresh process would.
        Field store = UserStore.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
        // With a stored previous-user id, merely building the login screen goes straight to the
        // springboard and restores user_id and the user's name.
        loginScreen();
        assertEquals(SpringBoardActivity.class.getName(), nextStarted());
        assertEquals(id, app.user_id);
        assertEquals("Pat", app.user.firstName);
    }

    @Test
    public void aNewAccountIsCreatedAndSignedIn() throws Exception {
        Activity create = Robolectric.buildActivity(CreateAccountActivity.class, CreateAccountActivity.intent(context, "77")).setup().get();
        type(create, new int[] {R.id.first_name, R.id.last_name, R.id.email, R.id.password, R.id.confirm_password},
                "Robin", "Reader", "robin.login@example.com", "hunter22", "hunter22");
        create.findViewById(R.id.create_account).performClick();
        await(() -> SpringBoardActivity.class.getName().equals(nextStarted()));
        assertEquals("Robin Reader", app.user.firstName + " " + app.user.lastName);
        // The persisted previous-user id must equal the in-memory id of the new account.
        assertEquals(app.user_id, UserStore.getPreviousUserID(context));

        // The fields still hold the same email, so a second create must be refused with an alert
        // titled Account Creation Failed.
        create.findViewById(R.id.create_account).performClick();
        assertTrue(alert().startsWith("Account Creation Failed:"));
    }

    @Test
    public void facebookSignsInTheSdkAccount() throws Exception {
        // Presets the account the login flow returns. After the button click, its id becomes both
        // the stored previous-user id and fb_id, and its names and email fill the user.
        LoginManager.setAccount(new JSONObject().put("id", "4242").put("name", "Sam Social").put("first_name", "Sam").put("last_name", "Social").put("email", "sam@example.com"));
        loginScreen().findViewById(R.id.login_button).performClick();
        await(() -> SpringBoardActivity.class.getName().equals(nextStarted()));
        assertEquals("4242", UserStore.getPreviousUserID(context));
        assertEquals("4242 Sam|Social sam@example.com", app.user.fb_id + " " + app.user.firstName + "|" + app.user.lastName + " " + app.user.email);
    }

    @Test
    public void logoutFromTheDrawerAndFromTheSettingsForgetsTheUserAndAGuestGoesOn() throws Exception {
        signIn(context, "9001", "Lou", "Out");
        Robolectric.buildActivity(SpringBoardActivity.class, SpringBoardActivity.intent(context, "77")).setup().get()
                .findViewById(R.id.unload_button).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted());
        assertNull(UserStore.getPreviousUserID(context));
        assertNull(app.user);

        signIn(context, "9001", "Lou", "Out");
        // The settings screen's genre_logout button logs out as well, clearing the stored id and
        // user_id.
        Robolectric.buildActivity(UserSettingsActivity.class).setup().get().findViewById(R.id.genre_logout).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted());
        assertNull(UserStore.getPreviousUserID(context));
        assertNull(app.user_id);

        // After both logouts, guest login starts the springboard with the guest flag set and no
        // user object.
        loginScreen().findViewById(R.id.guest_login).performClick();
        assertEquals(SpringBoardActivity.class.getName(), nextStarted());
        assertTrue(app.guest);
        assertNull(app.user);
    }
}
