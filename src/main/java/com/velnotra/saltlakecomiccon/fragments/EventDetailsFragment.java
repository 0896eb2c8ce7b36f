package com.velnotra.saltlakecomiccon.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.adapters.FaqAdapter;
import com.velnotra.saltlakecomiccon.store.DataStore;

/**
 * Switches between two tabs, one showing the event's info HTML in a WebView and one showing an
 * expandable FAQ list. onCreateView binds the views, loads the HTML once, restores the saved tab
 * and then calls setupViews to show it. A click on either tab button changes currentTab, which
 * onSaveInstanceState writes under "currentTab" so that it survives recreation.
 */
public class EventDetailsFragment extends Fragment implements View.OnClickListener {
    /**
     * Tab ids stored in currentTab and in the saved state; any value other than TAB_INFO shows the
     * FAQ tab.
     */
    private static final int TAB_INFO = 0;
    private static final int TAB_FAQ = 1;

    private TextView generalInfoButton;
    private TextView faqButton;
    private WebView infoWebView;
    private ExpandableListView faqListView;

    /**
     * Starts on the info tab unless a saved state says otherwise.
     */
    private int currentTab = TAB_INFO;

    private FaqAdapter faqAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_event_details, container, false);
        this.generalInfoButton = (TextView) linearLayout.findViewById(R.id.generalInfoButton);
        this.faqButton = (TextView) linearLayout.findViewById(R.id.faqButton);
        this.infoWebView = (WebView) linearLayout.findViewById(R.id.infoWebView);
        this.faqListView = (ExpandableListView) linearLayout.findViewById(R.id.faqListView);

        this.generalInfoButton.setOnClickListener(this);
        this.faqButton.setOnClickListener(this);

        this.faqAdapter = new FaqAdapter(getActivity());

        this.faqListView.setAdapter(this.faqAdapter);

        setupInfoWebView();

        // The tab is restored before setupViews runs, so the restored tab is the one that first
        // appears.
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("currentTab", TAB_INFO);
        }

        setupViews();

        return linearLayout;
    }

    /**
     * Wraps the stored info HTML in a page with white 14px light text on a transparent body, so
     * the fragment's own background shows through the WebView.
     */
    private void setupInfoWebView() {
        String infoHTML = DataStore.getInstance(getActivity()).getInfoHTML();
        // A missing info string renders as an empty page rather than the text "null" being
        // concatenated into it.
        if (infoHTML == null) {
            infoHTML = "";
        }
        String htmlContent =
            "<html style=\"background-color:transparent\">"
                + "<head></head>"
                + "<body style=\"color:white; "
                + "font-family:HelveticaNeue-Light; "
                + "font-weight: lighter; "
                + "font-size:14px;"
                + "background-color:transparent;"
                + "\">"
                + infoHTML
                + "</body>"
                + "</html>";

        // The view's own background must also be transparent, or the transparent HTML would sit on
        // the WebView's default fill.
        this.infoWebView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = this.infoWebView.getSettings();
        webSettings.setJavaScriptEnabled(false);
        // With a null base URL, relative links and image paths in the HTML have nothing to resolve
        // against.
        this.infoWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("currentTab", this.currentTab);
    }

    /**
     * Shows one content view, hides the other, and swaps highlight colors so the active button
     * uses the highlight pair and the other uses the off pair.
     */
    private void setupViews() {
        if (this.currentTab == TAB_INFO) {
            this.infoWebView.setVisibility(View.VISIBLE);
            this.faqListView.setVisibility(View.GONE);
            this.generalInfoButton.setBackgroundColor(getResources().getColor(R.color.highlight_color));
            this.generalInfoButton.setTextColor(getActivity().getResources().getColor(R.color.highlight_text_color));
            this.faqButton.setBackgroundColor(getResources().getColor(R.color.highlight_off_color));
            this.faqButton.setTextColor(getActivity().getResources().getColor(R.color.highlight_off_text_color));
        } else {
            this.infoWebView.setVisibility(View.GONE);
            this.faqListView.setVisibility(View.VISIBLE);
            this.generalInfoButton.setBackgroundColor(getResources().getColor(R.color.highlight_off_color));
            this.generalInfoButton.setTextColor(getActivity().getResources().getColor(R.color.highlight_off_text_color));
            this.faqButton.setBackgroundColor(getResources().getColor(R.color.highlight_color));
            this.faqButton.setTextColor(getActivity().getResources().getColor(R.color.highlight_text_color));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the FAQ button selects the FAQ tab; a click from any other view falls back to the
        // info tab.
        if (v == this.faqButton) {
            this.currentTab = TAB_FAQ;
        } else {
            this.currentTab = TAB_INFO;
        }

        setupViews();
    }
}
