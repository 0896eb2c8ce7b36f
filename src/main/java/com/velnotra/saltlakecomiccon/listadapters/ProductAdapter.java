package com.velnotra.saltlakecomiccon.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.RewardProduct;

import java.util.ArrayList;

/**
 * Shows reward products in the event-info row layout, with the name line used for the product name
 * and the date line for the cost.
 */
public class ProductAdapter extends ArrayAdapter<RewardProduct> {
    public ProductAdapter(Context context, ArrayList<RewardProduct> products) {
        super(context, 0, products);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        RewardProduct prod = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_event_info, parent, false);
        }
        // Lookup view for data population
        TextView prod_name = (TextView) convertView.findViewById(R.id.eventName);
        TextView prod_cost = (TextView) convertView.findViewById(R.id.event_date);
        // Populate the data into the template view using the data object


        ImageView img= (ImageView) convertView.findViewById(R.id.image);

        // The image is hidden on every bind, recycled views included, because products have no
        // picture.
        img.setVisibility(View.GONE);

        prod_name.setText(prod.name);
        prod_cost.setText("Points: " + prod.cost);
        // Return the completed view to render on screen

        return convertView;
    }
}
