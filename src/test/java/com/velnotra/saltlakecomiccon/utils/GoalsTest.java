package com.velnotra.saltlakecomiccon.utils;

import static com.velnotra.saltlakecomiccon.ScreenSteps.await;
import static com.velnotra.saltlakecomiccon.ScreenSteps.nextStarted;
import static com.velnotra.saltlakecomiccon.ScreenSteps.sampleEvent;
import static com.velnotra.saltlakecomiccon.activities.LoginTest.balanceIs;
import static com.velnotra.saltlakecomiccon.activities.LoginTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.activities.ConfettiActivity;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.receivers.CustomURL;
import com.velnotra.saltlakecomiccon.store.DataStore;

import java.util.List;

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
        DataStore.getInstance(context).addOrRemoveItemInMySchedule(item, context);
        new Goals().processGoalWithType(4);
    }

    @Test
    public void thePlanGoalWaitsForThreeSavedItemsAndIsGivenOnce() throws Exception {
        signIn(context, "9401", "Gil", "Goal");
        List<ScheduleItem> firstDay = DataStore.getInstance(context).getFullSchedule().get(0).getItems();
        addToMySchedule(firstDay.get(0));
        addToMySchedule(firstDay.get(1));
        assertNull(nextStarted());

        addToMySchedule(firstDay.get(2));
        Intent confetti = nextStarted();
        assertEquals(ConfettiActivity.class.getName(), confetti.getComponent().getClassName());
        assertEquals("Goal Complete!\nPlan Your Con\nYou earned 50 points!", confetti.getStringExtra("message"));
        await(() -> balanceIs("9401", 50));

        addToMySchedule(firstDay.get(3));
        assertNull(nextStarted());
        assertEquals(50, MainApplication.getInstance().point_total);
    }

    @Test
    public void theCustomUrlLinkFinishesTheGoalOfItsType() throws Exception {
        signIn(context, "9402", "Lin", "Link");
        Intent link = Intent.parseUri("intent://goal#Intent;scheme=saltlakecomiccon;S.type=7;end", Intent.URI_INTENT_SCHEME);
        assertEquals(CustomURL.class.getName(), context.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Activity opened = Robolectric.buildActivity(CustomURL.class, link).setup().get();
        assertTrue(opened.isFinishing());
        assertEquals("Goal Complete!\nCritic\nYou earned 10 points!", nextStarted().getStringExtra("message"));
        await(() -> balanceIs("9402", 10));
    }
}
