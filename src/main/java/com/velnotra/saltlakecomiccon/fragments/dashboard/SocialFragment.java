/*
 * Shows a list of social stories fetched over the network, plus buttons that open the event's
 * social pages in a browser. onCreateView builds the views and starts the load through
 * loadStories. loadStories shows the spinner and asks the shared JSONNetworkLoader for the store's
 * request URL. The result comes back through JSONLoaded or JSONError, and both hide the spinner.
 * The fragment is the loader's listener only between onResume and onPause, and the story data
 * lives in the FacebookStore singleton, which parses responses and supplies the items the adapter
 * shows.
 */
package com.velnotra.saltlakecomiccon.fragments.dashboard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.kr4.simplenetworking.JSONNetworkLoader;
import com.kr4.simplenetworking.listener.JSONNetworkListener;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.adapters.StoryAdapter;
import com.velnotra.saltlakecomiccon.model.EventInformation;
import com.velnotra.saltlakecomiccon.model.StoryItem;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.store.FacebookStore;
import com.velnotra.saltlakecomiccon.store.StoryItemStore;

import java.lang.reflect.Type;
import java.util.Map;

public class SocialFragment extends Fragment implements JSONNetworkListener, AdapterView.OnItemClickListener , View.OnClickListener{
    public final static String TAG = "SOCIAL_FRAGMENT";

    private ListView storyListView;
    private ProgressBar spinner;
    private View errorContainer;
    private StoryItemStore facebookStore;
    private StoryAdapter storyAdapter;
    private int selectedTab;
    private TextView flickrButton;
    private TextView youtubeButton;
    private TextView twitterButton;
    private TextView instagramButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social, container, false);

        storyListView = (ListView)view.findViewById(R.id.buzzListView);
        spinner = (ProgressBar)view.findViewById(R.id.spinner);
        errorContainer = view.findViewById(R.id.errorContainer);

        flickrButton = (TextView) view.findViewById(R.id.flickrButton);
        youtubeButton = (TextView) view.findViewById(R.id.youtubeButton);
        twitterButton = (TextView) view.findViewById(R.id.twitterButton);
        instagramButton = (TextView) view.findViewById(R.id.instagramButton);

        flickrButton.setOnClickListener(this);
        youtubeButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);

        storyAdapter = new StoryAdapter(getActivity());
        storyListView.setAdapter(storyAdapter);
        storyListView.setOnItemClickListener(this);

        // Held as a StoryItemStore, so the load and display code uses only that type's request ID,
        // URL, parsing and item list.
        facebookStore = FacebookStore.getInstance(getActivity());

        // Starts the network load as soon as the views exist; the spinner stays visible until a
        // result or an error arrives.
        showSelectedStore();
        EventInformation event = EventConfiguration.getInstance(getActivity()).getSelectedEvent();
        // A social button is hidden when the selected event has no URL for that network, so only
        // the networks the event defines are offered.
        if(event.getFlickrURL() == null){
            flickrButton.setVisibility(View.GONE);
        }
        if(event.getYoutubeURL() == null){
            youtubeButton.setVisibility(View.GONE);
        }
        if(event.getTwitterURL() == null){
            twitterButton.setVisibility(View.GONE);
        }
        if(event.getInstagramURL() == null){
            instagramButton.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onClick(View view) {

        // Buttons are matched by identity against the four fields set in onCreateView; any other
        // view is ignored.
        if(view == flickrButton){
            startBrowserIntentWithURL(EventConfiguration.getInstance(getActivity()).getFlickrLink());
        }else if(view == youtubeButton){
            startBrowserIntentWithURL(EventConfiguration.getInstance(getActivity()).getYoutubeLink());
        }else if(view == twitterButton){
            startBrowserIntentWithURL(EventConfiguration.getInstance(getActivity()).getTwitterLink());
        }else if(view == instagramButton){
            startBrowserIntentWithURL(EventConfiguration.getInstance(getActivity()).getInstagramLink());
        }
    }

    /**
     * Opens url with an ACTION_VIEW intent, so the system picks an app that handles the URI's
     * scheme.
     */
    private void startBrowserIntentWithURL(String url){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    private void showSelectedStore(){
        loadStories();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with registerListener in onResume, so the fragment is a loader listener only
        // while it is resumed.
        JSONNetworkLoader.getInstance().unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        JSONNetworkLoader.getInstance().registerListener(this);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("selectedTab", selectedTab);
        super.onSaveInstanceState(outState);
    }

    private void loadStories(){
        showLoadingView();

        // The anonymous TypeToken subclass keeps the generic type, so the loader is given
        // Map<String, Object> rather than a raw Map.
        Type myObjectTypeToken = new TypeToken<Map<String, Object>>(){}.getType();
        // TAG identifies this fragment's request as its container tag, and the store supplies the
        // request ID and URL.
        JSONNetworkLoader.getInstance().executeGet(getContainerTag(), facebookStore.getRequestID(), facebookStore.getRequestURL(), myObjectTypeToken);
    }

    private void showStories(){
        storyListView.setVisibility(View.VISIBLE);
        errorContainer.setVisibility(View.GONE);
        // The adapter receives whatever list the store holds at this moment, including items kept
        // from an earlier load.
        storyAdapter.setStoryItems(facebookStore.getStoryItems());

    }

    private void showErrorView(){
        storyListView.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);
    }

    private void showLoadingView(){
        spinner.setVisibility(View.VISIBLE);
    }

    private void hideLoadingView(){
        spinner.setVisibility(View.GONE);
    }
    @Override
    public void JSONLoaded(String listenerTag, Object object) {
        hideLoadingView();
        facebookStore.readStoriesFromNetworkResponse(object);

        showStories();

    }

    @Override
    public void JSONError(String listenerTag, String errorMessage) {
        hideLoadingView();
        // On error, stories the store already holds, for example from an earlier successful load,
        // are still shown. The error view appears only when the store's list is null or has zero
        // items.
        if(facebookStore.getStoryItems() == null || facebookStore.getStoryItems().size() == 0){
            showErrorView();
        }else{
            showStories();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        StoryItem story = (StoryItem)adapterView.getItemAtPosition(i);

        String url = story.getStoryURL();
        // Only a non-null URL with visible characters is opened; for example "   " trims to "" and
        // the tap does nothing.
        if(url != null && !url.trim().equals("")){
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(myIntent);
        }
    }

    @Override
    public String getContainerTag() {
        return TAG;
    }


}
