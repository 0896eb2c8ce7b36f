/*
 * Robolectric tests of Goals, the reward checks. Each test loads the sample event through
 * ScreenSteps.sampleEvent, signs a user in with LoginTest.signIn and triggers a goal. It then
 * looks at the next activity started, at MainApplication's point_total and completed_goals, and at
 * the points held for that user. A completed goal shows as a ConfettiActivity whose message names
 * the goal and its points; no started activity means nothing was given. Some tests add rewards to
 * the sample map with addGoal and load it again, to check how goals of one type, and promo codes
 * still open, affect each other.
 */
package com.velnotra.saltlakecomiccon.utils;

import static com.velnotra.saltlakecomiccon.ScreenSteps.await;
import static com.velnotra.saltlakecomiccon.ScreenSteps.nextStarted;
import static com.velnotra.saltlakecomiccon.ScreenSteps.sampleEvent;
import static com.velnotra.saltlakecomiccon.activities.LoginTest.balanceIs;
import static com.velnotra.saltlakecomiccon.activities.LoginTest.signIn;
import static com.velnotra.saltlakecomiccon.ScreenSteps.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.activities.ConfettiActivity;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.receivers.CustomURL;
import com.velnotra.saltlakecomiccon.store.DataStore;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoalsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void loadSampleEvent() throws Exception {
        sampleEvent(context);
    }

    /** As the schedule's add button does: the item saved, then the goal checked. */
    private void addToMySchedule(ScheduleItem item) {
        // processGoalWithType(4) runs after each save, so once the third item is saved, the
        // three-item plan goal is met on that call.
        DataStore.getInstance(context).addOrRemoveItemInMySchedule(item, context);
        new Goals().processGoalWithType(4);
    }

    @Test
    public void thePlanGoalWaitsForThreeSavedItemsAndIsGivenOnce() throws Exception {
        // Each test signs in with an account number none of the others use, so the balance
        // balanceIs reads belongs to this test alone.
        signIn(context, "9401", "Gil", "Goal");
        List<ScheduleItem> firstDay = DataStore.getInstance(context).getFullSchedule().get(0).getItems();
        addToMySchedule(firstDay.get(0));
        addToMySchedule(firstDay.get(1));
        // Two saved items complete nothing, so no activity has been started.
        assertNull(nextStarted());

        addToMySchedule(firstDay.get(2));
        Intent confetti = nextStarted();
        assertEquals(ConfettiActivity.class.getName(), confetti.getComponent().getClassName());
        // The message is "Goal Complete!", the goal's name and "You earned N points!", on three
        // lines.
        assertEquals("Goal Complete!\nPlan Your Con\nYou earned 50 points!", confetti.getStringExtra("message"));
        // The points reach the server for account 9401 asynchronously, so the test waits until
        // that balance reads 50.
        await(() -> balanceIs("9401", 50));

        // A fourth item still meets the same goal, but the goal is not given a second time: no
        // confetti, and the total stays 50.
        addToMySchedule(firstDay.get(3));
        assertNull(nextStarted());
        assertEquals(50, MainApplication.getInstance().point_total);
    }

    /** The sample event with one more reward, added after those it has. */
    private static void addGoal(Map<String, Object> event, String id, String type, String name, String points, String key, String value) {
        // key and value let one helper add either a meta setting for a plan goal or a code for a
        // promo goal.
        Map<String, Object> goal = new HashMap<>();
        goal.put("id", id);
        goal.put("type", type);
        goal.put("name", name);
        goal.put("points", points);
        goal.put(key, value);
        ((List) event.get("AppReward")).add(Collections.singletonMap("AppReward", goal));
    }

    @Test
    public void aPlanGoalIsGivenWhenMetThoughAnotherOfItsTypeIsNot() throws Exception {
        Map<String, Object> event = read("eventMobileCacheNew77.html");
        List rewards = (List) event.get("AppReward");
        addGoal(event, "8", "4", "Master Planner", "80", "meta", "5");
        // Master Planner is moved from the end to the front, so one unmet goal of type 4 comes
        // before Plan Your Con and Grand Planner comes after it; both have meta counts above the
        // three items saved here.
        rewards.add(0, rewards.remove(rewards.size() - 1)); // before Plan Your Con (3 items)
        addGoal(event, "9", "4", "Grand Planner", "90", "meta", "6"); // and one after it
        sampleEvent(context, event);
        signIn(context, "9404", "Pia", "Plan");
        List<ScheduleItem> firstDay = DataStore.getInstance(context).getFullSchedule().get(0).getItems();
        addToMySchedule(firstDay.get(0));
        addToMySchedule(firstDay.get(1));
        assertNull(nextStarted());

        addToMySchedule(firstDay.get(2));
        // Only Plan Your Con is given, for 50 points, with unmet goals of its type both before and
        // after it.
        assertEquals("Goal Complete!\nPlan Your Con\nYou earned 50 points!", nextStarted().getStringExtra("message"));
        assertEquals(50, MainApplication.getInstance().point_total);
    }

    @Test
    public void aCompletedPromoCodeIsNotGivenAgainWhileAnotherIsOpen() throws Exception {
        Map<String, Object> event = read("eventMobileCacheNew77.html");
        // A second promo goal stays open for the whole test, with a code that is never entered.
        addGoal(event, "7", "9", "Second Code", "40", "value", "FANX2027");
        sampleEvent(context, event);
        signIn(context, "9405", "Cody", "Code");
        // The sample's own code completes goal 4 and returns true.
        assertTrue(new Goals().processPromoCode("SLCC2027"));
        assertEquals(ConfettiActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Entering that code again, here in lower case, returns false and gives nothing; the 100
        // points and the single completed goal "4" come from the first entry only.
        assertFalse(new Goals().processPromoCode("slcc2027"));
        assertNull(nextStarted());
        assertEquals(100, MainApplication.getInstance().point_total);
        assertEquals(Collections.singletonList("4"), MainApplication.getInstance().completed_goals);
    }

    @Test
    public void aPointsServerErrorLeavesTheTotalsAsTheyAre() throws Exception {
        signIn(context, "9406", "Eve", "Error");
        // A local total is set first, so any change made by the failed request would show.
        MainApplication.getInstance().point_total = 30;
        // The points path is made to fail for the length of this test.
        server.StandInServer.failing.add("/consumer_app/get_points");
        try {
            new Goals().getPointsAndCompleted();
            // Waits up to 200 × 50 ms = 10 s for the request's answer to be posted to the main
            // looper, which then stops being idle.
            for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(50);
            assertFalse("the answer arrived", shadowOf(Looper.getMainLooper()).isIdle());
            // Running the posted work handles the error, after which the total must still be 30.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(30, MainApplication.getInstance().point_total);
        } finally {
            // Cleared in finally so later tests get normal answers from that path even when an
            // assertion here fails.
            server.StandInServer.failing.clear();
        }
    }

    @Test
    public void theCustomUrlLinkFinishesTheGoalOfItsType() throws Exception {
        signIn(context, "9402", "Lin", "Link");
        // The link has scheme saltlakecomiccon, host goal and a string extra named type set to 7.
        Intent link = Intent.parseUri("intent://goal#Intent;scheme=saltlakecomiccon;S.type=7;end", Intent.URI_INTENT_SCHEME);
        // The manifest must route such a link to CustomURL.
        assertEquals(CustomURL.class.getName(), context.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // setup takes the activity through create, start and resume.
        Activity opened = Robolectric.buildActivity(CustomURL.class, link).setup().get();
        // The activity finishes itself once the link is handled rather than staying on screen.
        assertTrue(opened.isFinishing());
        // Type 7 completes the Critic goal, worth 10 points.
        assertEquals("Goal Complete!\nCritic\nYou earned 10 points!", nextStarted().getStringExtra("message"));
        await(() -> balanceIs("9402", 10));
    }
}
