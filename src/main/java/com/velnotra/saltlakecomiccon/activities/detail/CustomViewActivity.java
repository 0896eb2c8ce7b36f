/*
 * Shows a web page inside the app under a header tinted with the current event's primary colour.
 * The static intent() factory packs the event id, page URL and title into the extras that onCreate
 * reads back, so callers should build their Intent through it. The WebView has JavaScript, DOM
 * storage and database storage enabled, and its client keeps link navigation inside the view
 * rather than handing it to another app.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.DetailViewActivity;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.views.DetailHeaderView;

public class CustomViewActivity extends DetailViewActivity {

    private ProgressBar spinner;
    WebView customWebView;
    String customURL;
    String customTitle;
    String event_id;

    EventStyle style;

    DetailHeaderView detailHeader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_view);


        // The event id picks the EventStyle whose primaryColor tints the header, so it must
        // resolve to a style or the colour call throws.
        event_id = getIntent().getStringExtra("eventId");
        style = EventStyleStore.getInstance(this).getEventStyleById(event_id);

        detailHeader = (DetailHeaderView)findViewById(R.id.headerView);

        customTitle = getIntent().getStringExtra("customTitle");
        customURL = getIntent().getStringExtra("customURL");
        detailHeader.setBackgroundColor(style.primaryColor);
        setupHeader(customTitle);

        // The header's own back button only closes this screen, the same as backClicked().
        detailHeader.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        customWebView = (WebView)findViewById(R.id.customWebView);
        customWebView.getSettings().setDatabaseEnabled(true);
        customWebView.getSettings().setAllowContentAccess(true);
        customWebView.getSettings().setJavaScriptEnabled(true);
        customWebView.getSettings().setDomStorageEnabled(true);

        // Returning false lets the WebView load each clicked link itself, so following links keeps
        // the user in this screen.
        customWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {

                return false;
            }
        });


        customWebView.loadUrl(customURL);
    }

    private void showLoadingView() {
        spinner.setVisibility(View.VISIBLE);
    }

    private void hideLoadingView() {
        spinner.setVisibility(View.GONE);
    }


    @Override
    public String getTrackingName() {
        return "CustomView";
    }

    @Override
    public void backClicked() {
        finish();
    }

    /**
     * The extra keys here must match the ones onCreate reads ("eventId", "customURL",
     * "customTitle"), or the page loads with null values.
     */
    public static Intent intent(Context context, String eventId, String url, String title){
        Intent intent = new Intent(context, CustomViewActivity.class);
        intent.putExtra("eventId", eventId);
        intent.putExtra("customURL", url);
        intent.putExtra("customTitle", title);
        return intent;
    }

}
