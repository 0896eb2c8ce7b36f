/*
 * Shows a feature article: the title and HTML body from the intent extras are formatted into an
 * HTML template and rendered in a transparent WebView. The feature image is loaded with Picasso
 * only after the first layout pass, because the resize needs the view's measured width.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.DetailViewActivity;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.squareup.picasso.Picasso;

public class FeatureDetailActivity extends DetailViewActivity {

	private WebView featureContent;
	private ImageView featureImage;
	private String content;
	private String imagePath;
	private String titleText;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feature_detail);

		featureContent = (WebView)findViewById(R.id.featureContent);
		featureImage = (ImageView)findViewById(R.id.featureImage);

		content = getIntent().getStringExtra("content");
		// imagePath stays null when the extra is absent. Otherwise its first "https:" is replaced
		// by "http:".
		if (getIntent().getStringExtra("imagePath") != null) {
			imagePath = getIntent().getStringExtra("imagePath").replaceFirst("https:", "http:");
		}
		titleText = getIntent().getStringExtra("titleText");
		
		setWebViewContent();

		// Waits for layout so featureImage.getWidth() is known, then removes the listener so the
		// image loads only once. The older removeGlobalOnLayoutListener name is used below Jelly
		// Bean.
		featureImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					featureImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					featureImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}

				loadImage();
			}
		});

		setupHeader("FEATURES");
	}
	
	private void setWebViewContent(){
		// A transparent background plus a software layer lets the screen's background show through
		// the page. onPageFinished applies both again once the page has loaded.
		featureContent.setBackgroundColor(Color.TRANSPARENT);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			featureContent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		featureContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url)   {
            	featureContent.setBackgroundColor(Color.TRANSPARENT);

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					featureContent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
            }
		});
		
		// The first %s puts the title in an h3 and the second inserts the content as raw HTML,
		// with white body text. A null title or content is formatted as the text "null".
		String baseHtml = "<html>" +
							"<head>" +
							"<style type=\"text/css\">" +
							"body {font-family: \"Helvetica Neue\"; font-size: 13px;}" +
							"</style>" +
							"<title></title>" +
							"</head>" +
							"<body text=\"#FFFFFF\">" +
							"<h3>%s</h3>" + 
							"%s" +
							"</body>" +
							"</html>";
		
		featureContent.loadData(String.format(baseHtml, titleText, content), "text/html", "utf-8");
	}

	private void loadImage(){
		String url;
		if(imagePath == null){
			url = null;
		}else{
			url = EventConfiguration.getInstance(this).getImageRootURL() + imagePath;
		}

		// Passing 0 as the height tells Picasso to scale the image to the view's width while
		// keeping its aspect ratio.
		Picasso.with(this).
				load(url).
				resize(featureImage.getWidth(), 0).
				into(featureImage);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public String getTrackingName() {
		return "FeatureDetail";
	}

	@Override
	public void backClicked() {
		finish();
	}

}
