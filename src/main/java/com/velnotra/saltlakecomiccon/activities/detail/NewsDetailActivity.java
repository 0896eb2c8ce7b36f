/*
 * Shows one news story, chosen by its position in DataStore's news list, as HTML inside a
 * transparent WebView with JavaScript turned off. It logs a "news" "view" action and swallows the
 * menu key.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.StoryItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.utils.Tracking;

public class NewsDetailActivity extends ActionBarActivity {

	MainApplication mainApplication;

	private int newsItemIndex;
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().hide();
		// Defaults to 0, the first story, and must be within the bounds of the news list, or get()
		// throws.
		newsItemIndex = getIntent().getIntExtra("newsItemIndex", 0);
		
		DataStore dataStore = DataStore.getInstance(this);
		
		StoryItem item = dataStore.getNews().get(newsItemIndex);
		
		setContentView(R.layout.activity_news_detail);
		webView = (WebView)findViewById(R.id.newsWebView);
		
		String baseHtml =	"<html style=\"background-color:transparent\">" + 
								"<head></head>" + 
								"<body style=\"color:white; font-family:HelveticaNeue-Light; font-weight: lighter; font-size:14px;background-color:transparent;\">" + 
									"%s" +
								"</body>" + 
							"</html>";
		String newsContent = item.getContent();
		// A null story body becomes an empty string, so the page shows nothing rather than the
		// text "null".
		if(newsContent == null){
			newsContent = "";
		}
		baseHtml = String.format(baseHtml, newsContent);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.getSettings().setJavaScriptEnabled(false);
		// No base URL is given, so the content has no origin to resolve relative links against.
		webView.loadDataWithBaseURL(null, baseHtml, "text/html", "utf-8", null);

		mainApplication = (MainApplication)getApplication();
		new Tracking().trackActionWithSection(
				mainApplication.current_event_id,
				mainApplication.user_id,
				"news",
				"view",
				item.getId());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	    // Returning true consumes the menu key so it has no effect; every other key gets the
	    // default handling.
	    switch(keyCode) { 
	    case KeyEvent.KEYCODE_MENU: 
	        return true; 
	    default: 
	        return super.onKeyDown(keyCode, event); 
	    } 
	}
}
