/*
 * Builds SocialFragmentActivity on event data loaded before each test. It checks the posts feed
 * and the social link buttons, then the error state when the feed cannot load. Feed loading is
 * asynchronous, so checks wait with ScreenSteps.await. Clicks are checked through the action and
 * data URI of the next started intent.
 */
package com.velnotra.saltlakecomiccon.activities;

import static com.velnotra.saltlakecomiccon.ScreenSteps.await;
import static com.velnotra.saltlakecomiccon.ScreenSteps.nextStarted;
import static com.velnotra.saltlakecomiccon.ScreenSteps.storedData;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.dashboard.SocialFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The event's Facebook posts and social links. */
@RunWith(RobolectricTestRunner.class)
public class SocialFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void loadEvent() throws Exception {
        storedData(context, false);
    }

    @Test
    public void postsAndLinksOpen() throws Exception {
        SocialFragmentActivity social = Robolectric.buildActivity(SocialFragmentActivity.class).setup().get();
        ListView posts = social.findViewById(R.id.buzzListView);
        // Both the adapter count and the laid-out child rows must reach two, because getChildAt
        // returns only rows that have been created.
        await(() -> posts.getCount() == 2 && posts.getChildCount() == 2);
        View first = posts.getChildAt(0);
        assertEquals("Doors open at 10 AM! Grab your badge at the east entrance.", ((TextView) first.findViewById(R.id.storyText)).getText().toString());
        // The post time is shown relative to now, so only its " ago" ending is stable enough to
        // check.
        assertEquals(true, ((TextView) first.findViewById(R.id.storyTime)).getText().toString().endsWith(" ago"));
        // Post images load separately from the text, so the first row's image is awaited on its
        // own.
        await(() -> ((ImageView) first.findViewById(R.id.storyImage)).getDrawable() != null);
        // The second post's image view is gone, and the spinner is hidden once the feed is shown.
        assertEquals(View.GONE, posts.getChildAt(1).findViewById(R.id.storyImage).getVisibility());
        assertEquals(View.GONE, social.findViewById(R.id.spinner).getVisibility());

        // Clicking the first post opens that post's own page by URL.
        posts.performItemClick(first, 0, 0);
        assertEquals("https://www.facebook.com/saltlakecomiccon/posts/90001", nextStarted().getDataString());
        // buttons and links are matched by index. Each click must start an ACTION_VIEW intent
        // whose data is the matching link.
        int[] buttons = {R.id.flickrButton, R.id.youtubeButton, R.id.twitterButton, R.id.instagramButton};
        String[] links = {"https://www.flickr.com/photos/saltlakecomiccon/sets/", "http://www.youtube.com/saltlakecomiccon",
                "https://twitter.com/saltlakecomiccon", "http://instagram.com/saltlakecomiccon"};
        for (int i = 0; i < buttons.length; i++) {
            social.findViewById(buttons[i]).performClick();
            Intent out = nextStarted();
            assertEquals(Intent.ACTION_VIEW + " " + links[i], out.getAction() + " " + out.getDataString());
        }
    }

    @Test
    public void failedFeedShowsTheError() throws Exception {
        // With the server stopped the feed fails: the error container becomes visible and the
        // spinner is hidden.
        server.StandInServer.stop();
        SocialFragmentActivity social = Robolectric.buildActivity(SocialFragmentActivity.class).setup().get();
        await(() -> social.findViewById(R.id.errorContainer).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, social.findViewById(R.id.spinner).getVisibility());
    }
}
