/*
 * Binds reward goals into rows of the item_event_info layout, reusing its name and date views for
 * the goal's name and description. Every row shows the shared logo bitmap from MainApplication,
 * faded for goals not yet completed and fully opaque for completed ones.
 */
package com.velnotra.saltlakecomiccon.listadapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.Goal;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AppRewardAdapter extends ArrayAdapter<Goal> {
    public AppRewardAdapter(Context context, ArrayList<Goal> goals) {
        super(context, 0, goals);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Goal goal = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_event_info, parent, false);
        }
        // Lookup view for data population
        TextView event_name = (TextView) convertView.findViewById(R.id.eventName);
        TextView event_date = (TextView) convertView.findViewById(R.id.event_date);
        // Populate the data into the template view using the data object

        ImageView img= (ImageView) convertView.findViewById(R.id.image);

        Bitmap b = MainApplication.getInstance().logo_image;



        event_name.setText(goal.name);
        event_date.setText(goal.description);
        // Cancels any Picasso load still aimed at this recycled ImageView, so that load cannot
        // later replace the logo.
        Picasso.with(getContext()).cancelRequest(img);

        img.setImageBitmap(b);

        // Completed goals are held as strings, so the numeric id is converted first; for example
        // id 12 is looked up as "12".
        Boolean completed = (MainApplication.getInstance().completed_goals.contains(String.valueOf(goal.id)));
        if (completed == false) {
                // Alpha runs on a 0 to 255 scale: 32 is about one eighth opacity, and 255 is fully
                // opaque.
                img.setAlpha(32);
        } else {
                img.setAlpha(255);
        }

        return convertView;
    }
}
