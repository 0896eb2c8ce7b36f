/*
 * Inflates its row layout into itself once, during construction, and keeps the three child views.
 * useWithEvent then fills those views from an event and records the event's ID. getEventID is null
 * until useWithEvent has run.
 */
package com.velnotra.saltlakecomiccon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.EventInformation;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;

/**
 * One event in the event-info row layout: name, date and the event's icon; keeps the event ID for
 * clicks.
 */
public class EventInfoBlurb extends LinearLayout {
    private ImageView imageView;
    private TextView nameText;
    private TextView dateText;
    private String eventID;

    public EventInfoBlurb(Context context) {
        this(context, null);
    }

    public EventInfoBlurb(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root attaches the inflated views as children of this LinearLayout,
        // and the returned root is this view itself.
        View root = View.inflate(context, R.layout.item_event_info, this);
        imageView = (ImageView)root.findViewById(R.id.image);
        nameText = (TextView)root.findViewById(R.id.eventName);
        dateText = (TextView)root.findViewById(R.id.event_date);
    }

    public void useWithEvent(Context context, EventInformation event) {
        nameText.setText(event.getName());
        dateText.setText(event.getDate());
        // The icon is a drawable resource looked up by event ID in the shared event configuration,
        // so nothing is fetched here.
        imageView.setImageResource(EventConfiguration.getInstance(context).getPlaceholderIcon(context, event.getEventID()));
        eventID = event.getEventID();
    }

    public String getEventID() {
        return eventID;
    }
}
