/*
 * Shows the ticket-purchase web page for one event inside an in-app WebView. Callers build the
 * launch intent with intent(), which stores the event id under "eventId". onCreate reads that id
 * back, looks up the event's style, and loads the purchase page for the style's slug. The header
 * back button and backClicked both just finish the activity, and every onCreate records one
 * purchase page view through Tracking.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.DetailViewActivity;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.utils.Tracking;
import com.velnotra.saltlakecomiccon.views.DetailHeaderView;

public class PurchaseDetailActivity extends DetailViewActivity {
	
	EventStyle style;
	String event_id;
	DetailHeaderView detailHeader;
	WebView purchaseWebView;
	MainApplication mainApplication;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase);
		
		// The key must match the one written in intent(), or the style lookup gets no id.
		this.event_id = getIntent().getStringExtra("eventId");
		this.style = EventStyleStore.getInstance(this).getEventStyleById(event_id);
		detailHeader = (DetailHeaderView) findViewById(R.id.headerView);
		setupHeader("Purchase");
		
		
		detailHeader.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			
			@Override 
			public void onClick(View view) {
				finish();
				
			}
		});
		
		purchaseWebView = (WebView) findViewById(R.id.purchaseWebView);
		// The loaded page gets database storage, content access, JavaScript and DOM storage, so
		// scripts and local storage on the purchase page can run here.
		purchaseWebView.getSettings().setDatabaseEnabled(true);
		purchaseWebView.getSettings().setAllowContentAccess(true);
		purchaseWebView.getSettings().setJavaScriptEnabled(true);
		purchaseWebView.getSettings().setDomStorageEnabled(true);
		purchaseWebView.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	
		        //keep every link inside this WebView instead of handing it to an outside browser
		        return false;
		    }
		});
		// The page address ends in style.slug, so the lookup above must have found a style for
		// event_id.
		purchaseWebView.loadUrl("https://purchase.growtix.com/e/" + style.slug);

		//increment page view counter
		this.mainApplication = (MainApplication) getApplication();
		// Tracking takes the application's current event id, not event_id from the intent, so the
		// two can differ when the intent names another event.
		new Tracking().trackActionWithSection(mainApplication.current_event_id, mainApplication.user_id, "purchase", "index", "");
	}
	
	@Override
	public void backClicked() {
		finish();
		
	}

	/**
	 * Use this rather than a bare Intent so that the "eventId" extra onCreate reads is always set.
	 */
	public static Intent intent(Context context, String eventId) {
		Intent intent = new Intent(context,PurchaseDetailActivity.class);
		intent.putExtra("eventId",eventId);
		return intent;
	}

	@Override
	public String getTrackingName() {
		return "Purchase";
	}

}
