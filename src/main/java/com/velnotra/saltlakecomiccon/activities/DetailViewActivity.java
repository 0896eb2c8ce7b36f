/*
 * Base class for detail screens that share a styled header. onCreate reads the current event ID
 * and that event's style before the subclass inflates its layout. setupHeader then applies the
 * style's name and primary color to the header view, and registers this activity as its click
 * listener when an event is selected. Subclasses call setupHeader after setContentView, handle
 * backClicked, provide a tracking name, and have the menu key swallowed.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.EventInformation;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.views.DetailHeaderView;

/**
 * Provides common behavior for the detail view activity.
 *
 */
public abstract class DetailViewActivity extends ActionBarActivity implements DetailHeaderView.HeaderClickListener {

    EventStyle style;
    String event_id;

    protected DetailHeaderView detailHeaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Event ID and style are fixed at creation; style can be null, and each use below checks
        // for that.
        event_id = DataStore.getCurrentEventID();

        style = EventStyleStore.getInstance(getApplicationContext()).getEventStyleById(event_id);

        super.onCreate(savedInstanceState);

        // Subclasses such as FindOrderActivity set their layout after this call, so both
        // setupHeader variants look the header up again.
        detailHeaderView = (DetailHeaderView)findViewById(R.id.headerView);
    }


    protected void setupHeader() {
        EventInformation event = EventConfiguration.getInstance(this).getSelectedEvent();
        detailHeaderView = (DetailHeaderView) findViewById(R.id.headerView);
        // Header clicks are routed here only when an event is selected and the header exists.
        if (event != null && detailHeaderView != null) {
            detailHeaderView.setHeaderClickListener(this);
        }

        if(((detailHeaderView.findViewById(R.id.headerTitle)).toString()) == "" && style != null) {
            detailHeaderView.setTitle(style.name);
        }

        // With a style, its name becomes the title, replacing whatever the header showed.
        if ( style != null ) {
            detailHeaderView.setTitle(style.name);
        }
        if (style!= null) { detailHeaderView.findViewById(R.id.detailHeaderRoot).setBackgroundColor(style.primaryColor); }

        detailHeaderView.findViewById(R.id.backButton).setBackgroundResource(android.R.color.transparent);

        // With the event menu disabled, the back drawable is cleared and the header's color and
        // back button background are applied once more.
        if ( !EventConfiguration.getInstance(this).isEnableEventMenu() ) {
            detailHeaderView.setBackDrawable(null);
            if (style!= null) { detailHeaderView.findViewById(R.id.detailHeaderRoot).setBackgroundColor(style.primaryColor); }
            detailHeaderView.findViewById(R.id.backButton).setBackgroundResource(android.R.color.transparent);
        }
    }

    /**
     * Unlike setupHeader(), the caller's title always wins over the style name, and the final
     * setTitle applies it even when no event is selected.
     */
    protected void setupHeader(String customTitle){
        EventInformation event = EventConfiguration.getInstance(this).getSelectedEvent();
        detailHeaderView = (DetailHeaderView) findViewById(R.id.headerView);
        if (event != null && detailHeaderView != null) {
            detailHeaderView.setHeaderClickListener(this);
            detailHeaderView.setTitle(customTitle);
        }

        if (style!= null) { detailHeaderView.findViewById(R.id.detailHeaderRoot).setBackgroundColor(style.primaryColor); }
        detailHeaderView.findViewById(R.id.backButton).setBackgroundResource(android.R.color.transparent);

        detailHeaderView.setTitle(customTitle);
    }


    /**
     * Called when the header's back button is clicked.
     */
    public abstract void backClicked();

    /**
     * @return String name used for tracking this screen
     */
    public abstract String getTrackingName();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Returning true consumes the menu key, so no options menu opens on any subclass.
        if(keyCode == KeyEvent.KEYCODE_MENU){
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }



}
