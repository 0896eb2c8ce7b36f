/*
 * Drives the FAQ and info screen, the news list and the dashboard home list through Robolectric,
 * on event data that ScreenSteps.storedData loads before each test. Each test then checks what a
 * screen shows or which activity it starts next. WebView content is read back from the Robolectric
 * shadow through the page helper. Started intents are taken from ScreenSteps.nextStarted and built
 * in turn, so a click and the screen it opens are checked in the same test.
 */
package com.velnotra.saltlakecomiccon.activities;

import static com.velnotra.saltlakecomiccon.ScreenSteps.nextStarted;
import static com.velnotra.saltlakecomiccon.ScreenSteps.storedData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.dashboard.DashboardActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.FAQFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.detail.FAQDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.FeatureDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.GuestDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.NewsDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScheduleItemDetailActivity;
import com.velnotra.saltlakecomiccon.store.DataStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** FAQ and info, news stories and home banners, on the stand-in server's event data. */
@RunWith(RobolectricTestRunner.class)
public class FaqAndNewsTest {
    /**
     * The application context from Robolectric; DataStore lookups and the hand-built intents below
     * all use it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so each one starts from the same freshly loaded event.
     */
    @Before
    public void loadEvent() throws Exception {
        storedData(context, false);
    }

    private static String page(WebView web) {
        // A WebView fed with loadData keeps its page in getLastLoadData, and one fed with
        // loadDataWithBaseURL keeps it in the other record, so the helper takes whichever was
        // used. If neither was called, the second lookup is null and reading its data throws
        // NullPointerException.
        return shadowOf(web).getLastLoadData() == null ? shadowOf(web).getLastLoadDataWithBaseURL().data : shadowOf(web).getLastLoadData().data;
    }

    @Test
    public void infoAndFaqQuestionsOpenTheirAnswers() {
        FAQFragmentActivity faq = Robolectric.buildActivity(FAQFragmentActivity.class).setup().get();
        assertTrue(page(faq.findViewById(R.id.infoWebView)).contains("the exhibit hall closes at 7 PM"));

        // The FAQ button switches the screen from the info page to the question list.
        faq.findViewById(R.id.faqButton).performClick();
        ExpandableListView list = faq.findViewById(R.id.faqListView);
        // The loaded data holds three FAQ groups. Clicking group 0 expands it in place rather than
        // opening another screen.
        assertEquals(3, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Idling the main looper runs the queued UI work, so the expanded child row exists before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isGroupExpanded(0));
        // With group 0 expanded, its answer is the child at list position 1, directly under the
        // group row at 0.
        assertEquals("10 AM on Thursday, Friday and Saturday.", ((TextView) list.getChildAt(1).findViewById(R.id.textRowText)).getText().toString());

        // Builds the detail screen directly from the second FAQ object in DataStore under the
        // "FAQ" extra, instead of going through a list click.
        Intent one = new Intent(context, FAQDetailActivity.class).putExtra("FAQ", DataStore.getInstance(context).getFaqList().get(1));
        TextView question = Robolectric.buildActivity(FAQDetailActivity.class, one).setup().get().findViewById(R.id.faqQuestion);
        assertEquals("Are costume props allowed?", question.getText().toString());
    }

    @Test
    public void newsStoriesOpen() {
        FAQFragmentActivity faq = Robolectric.buildActivity(FAQFragmentActivity.class).setup().get();
        // The news list sits inside newsFrame but reuses the faqListView id, so it is looked up
        // within that frame to avoid matching the FAQ list.
        ListView news = faq.findViewById(R.id.newsFrame).findViewById(R.id.faqListView);
        // performItemClick with a null view still fires the list's item listener for position 0.
        // The intent that listener starts is then replayed to build FeatureDetailActivity, so the
        // story checked is the one the click chose.
        news.performItemClick(null, 0, 0);
        FeatureDetailActivity feature = Robolectric.buildActivity(FeatureDetailActivity.class, nextStarted()).setup().get();
        assertTrue(page(feature.findViewById(R.id.featureContent)).contains("<h3>Badge pickup opens Wednesday</h3><p>Skip the lines"));

        // NewsDetailActivity is opened by index: newsItemIndex 1 selects the second news item.
        Intent second = new Intent(context, NewsDetailActivity.class).putExtra("newsItemIndex", 1);
        assertTrue(page(Robolectric.buildActivity(NewsDetailActivity.class, second).setup().get().findViewById(R.id.newsWebView)).contains("Sign up at the cosplay desk"));
    }

    @Test
    public void homeBannersOpenAnnouncementGuestAndPanel() {
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dash.findViewById(R.id.homeButton).performClick();
        // The home list is filled after the home button switches tabs. Idling the looper lets that
        // work finish before the count of four is checked.
        shadowOf(Looper.getMainLooper()).idle();
        ListView home = dash.findViewById(R.id.homeListView);
        assertEquals(4, home.getCount());

        home.performItemClick(null, 0, 0);
        FeatureDetailActivity feature = Robolectric.buildActivity(FeatureDetailActivity.class, nextStarted()).setup().get();
        assertTrue(page(feature.findViewById(R.id.featureContent)).contains("<h3>Badge pickup opens Wednesday</h3>"));
        // Position 2 is a guest banner and position 3 a panel. Each starts a detail screen keyed
        // by a string ID extra.
        home.performItemClick(null, 2, 2);
        Intent guest = nextStarted();
        // Class name and ID are joined into one string, so a wrong screen or a wrong ID both show
        // in the failure message.
        assertEquals(GuestDetailActivity.class.getName() + " 1", guest.getComponent().getClassName() + " " + guest.getStringExtra("guestID"));
        home.performItemClick(null, 3, 3);
        Intent panel = nextStarted();
        assertEquals(ScheduleItemDetailActivity.class.getName() + " 102", panel.getComponent().getClassName() + " " + panel.getStringExtra("scheduleItemID"));
    }
}
