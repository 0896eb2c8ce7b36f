/*
 * Binds EventInfo entries into item_event_info rows showing name and date, with an optional image.
 * The image is fetched with Picasso from a fixed media base URL followed by the entry's image_url.
 * Entries without one get a transparent image.
 */
package com.velnotra.saltlakecomiccon.listadapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.EventInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EventInfoAdapter extends ArrayAdapter<EventInfo> {
    public EventInfoAdapter(Context context, ArrayList<EventInfo> events) {
        super(context, 0, events);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        EventInfo event = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_event_info, parent, false);
        }
        // Lookup view for data population
        TextView event_name = (TextView) convertView.findViewById(R.id.eventName);
        TextView event_date = (TextView) convertView.findViewById(R.id.event_date);
        // Populate the data into the template view using the data object


        ImageView img= (ImageView) convertView.findViewById(R.id.image);

        event_name.setText(event.name);
        event_date.setText(event.date);

        // With no image, any pending Picasso load for this recycled view is cancelled, so it
        // cannot fill the row with another entry's picture.
        if(event.image_url == null){
            Picasso.with(getContext()).cancelRequest(img);
            img.setImageResource(android.R.color.transparent);
        }else{
            // Clears the previous row's picture while the new one loads; Picasso's into also
            // replaces any earlier request for this view.
            img.setImageResource(android.R.color.transparent);
            // Logs the full image URL under the tag MAINACTIVITY. image_url is appended directly
            // after the base, which ends in "small", so a value such as "/a.jpg" gives a path
            // ending in "small/a.jpg".
            Log.i("MAINACTIVITY","http://appcache.example/attachments/media/small" + event.image_url);
            Picasso.with(getContext()).load("http://appcache.example/attachments/media/small" + event.image_url).into(img);
        }

        return convertView;
    }
}
