/*
 * Exercises the rewards store screen against a sample event, with a signed-in user whose balance
 * and completed goal are first set on the server through the points helper. Each test builds
 * StoreActivity, waits for its asynchronous loads to land, then checks the balance label and the
 * reward list adapter. The first test follows the redeem button to the view intent it starts. The
 * second makes one server path fail at a time to show that the balance and the rewards load
 * independently of each other.
 */
package com.velnotra.saltlakecomiccon.activities;

import static com.velnotra.saltlakecomiccon.ScreenSteps.await;
import static com.velnotra.saltlakecomiccon.ScreenSteps.sampleEvent;
import static com.velnotra.saltlakecomiccon.ScreenSteps.settle;
import static com.velnotra.saltlakecomiccon.ScreenSteps.text;
import static com.velnotra.saltlakecomiccon.activities.LoginTest.points;
import static com.velnotra.saltlakecomiccon.activities.LoginTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.RewardProduct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void loadSampleEvent() throws Exception {
        // Runs before each test so every screen reads the same event data.
        sampleEvent(context);
    }

    @Test
    public void showsTheBalanceAndRewardsAndOpensTheRedeemPageWithTheUsersKey() throws Exception {
        signIn(context, "9301", "Sid", "Store");
        // The last two path segments set this user's server balance to 120 and completed goal to
        // 3, and both are checked below.
        points("add_points/9301/77/key/120/3");
        Activity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        ListView products = store.findViewById(R.id.reward_product_table);
        // The label and the adapter arrive asynchronously in no fixed order, so the wait covers
        // both before any count is read.
        await(() -> text(store, R.id.total_points).equals("120 Points") && products.getAdapter() != null);
        assertEquals(3, products.getAdapter().getCount());
        RewardProduct first = (RewardProduct) products.getAdapter().getItem(0);
        assertEquals("Con Sticker Pack 50", first.name + " " + first.cost);
        // Loading the points also fills the application-wide completed goals, which shows the
        // server's answer reached shared state.
        assertEquals("[3]", MainApplication.getInstance().completed_goals.toString());

        store.findViewById(R.id.store_button).performClick();
        // Robolectric records started activities instead of launching them, so the redeem button's
        // intent can be inspected here.
        Intent redeem = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, redeem.getAction());
        // The expected key is computed with the app's own MD5 helper over the user id, a fixed key
        // string and the id again, so the check follows that helper rather than a hard-coded hash.
        String key = MainApplication.getInstance().MD5("9301SECRET_KEY_PLACEHOLDER9301");
        assertEquals("https://purchase.rewards.example/share_rewards/sample_event?key=" + key + "&user_id=9301", redeem.getDataString());
    }

    @Test
    public void aServerErrorOnTheRewardsOrThePointsLeavesTheRestOfTheStore() throws Exception {
        signIn(context, "9302", "Sid", "Store");
        points("add_points/9302/77/key/120/3");
        // Only the rewards list request fails here: the balance must still show, and after
        // settling the list never gets an adapter.
        server.StandInServer.failing.add("/point_affiliates");
        Activity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        await(() -> text(store, R.id.total_points).equals("120 Points"));
        // Settling lets late callbacks run, so the null adapter means the failed request gave up
        // rather than was still pending.
        settle();
        assertNull(((ListView) store.findViewById(R.id.reward_product_table)).getAdapter());

        // The failing set lasts across activities within a test, so without clearing it both
        // requests would fail in the second half.
        server.StandInServer.failing.clear();
        // Now only the points request fails: the rewards must still load all three products and
        // the balance label must still read 120.
        server.StandInServer.failing.add("/consumer_app/get_points");
        Activity again = Robolectric.buildActivity(StoreActivity.class).setup().get();
        ListView products = again.findViewById(R.id.reward_product_table);
        await(() -> products.getAdapter() != null);
        settle();
        assertEquals(3, products.getAdapter().getCount());
        assertEquals("120 Points", text(again, R.id.total_points));
    }
}
