/*
 * Shows either a URL or an HTML string from the launching intent in a WebView, with a close button
 * that finishes the activity. WEB_URL takes precedence over WEB_HTML, and with neither extra the
 * activity finishes. On pause the page is replaced by a different asset URL, and pageReplaced
 * tells onResume to reload the original content from the same intent extras.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnotra.saltlakecomiccon.R;

public class BeaconWebViewActivity extends ActionBarActivity {

    /**
     * Extra keys callers use to pass the page; set exactly one of them.
     */
    public static final String WEB_URL = "WEB_URL";
    public static final String WEB_HTML = "WEB_HTML";

    private WebView webView;
    private boolean pageReplaced;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beacon_web);

        webView = (WebView)findViewById(R.id.beaconWebView);

        // getExtras() must be non-null, so the activity has to be started with at least one extra.
        String url = getIntent().getExtras().getString(WEB_URL);
        String html = getIntent().getExtras().getString(WEB_HTML);
        if( url != null) {
            webView.loadUrl(url);
        }else if( html != null) {
            // JavaScript is enabled only for the HTML branch; a URL load keeps the WebView
            // default.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

            // Every link followed from the HTML page is handed to another app through ACTION_VIEW,
            // and returning true stops the WebView from navigating itself.
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    Uri uri = Uri.parse(url);
                    Intent q = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(q);
                    return true;
                }

            });


        } else {
            // not provided with url to load, so close.
            finish();
        }

        // finish() does not return, so this listener is still attached before the activity closes
        // when no content was given.
        findViewById(R.id.beaconCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Swaps the loaded page for an asset file URL, which unloads the current content while the
        // activity is not visible.
        webView.loadUrl("file:///android_asset/nonexistent.html");
        pageReplaced = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the given page again in place of the missing asset that onPause left.
        if (pageReplaced) {
            String url = getIntent().getExtras().getString(WEB_URL);
            if (url != null) {
                webView.loadUrl(url);
            } else {
                webView.loadDataWithBaseURL(null, getIntent().getExtras().getString(WEB_HTML), "text/html", "utf-8", null);
            }
        }
    }
}
