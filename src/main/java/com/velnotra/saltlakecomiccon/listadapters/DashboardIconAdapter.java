/*
 * Builds dashboard grid cells from DashboardButton items, styled by one EventStyle given at
 * construction. Each cell shows the button name and an icon. The icon is a custom image loaded
 * with Picasso from the button's URL when one is set, otherwise a bundled drawable found by name.
 * When the style enables an icon background, the icon is wrapped in a LayerDrawable with the
 * style's secondary color beneath it. The icon field is reassigned on every getView call, so it
 * points at the most recently bound cell.
 */
package com.velnotra.saltlakecomiccon.listadapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.DashboardButton;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class DashboardIconAdapter extends ArrayAdapter<DashboardButton> {

    /**
     * Shared across getView calls; the Picasso callback in getView captures row_icon instead, so
     * it keeps the cell it was made for.
     */
    ImageView icon;
    EventStyle style;
    public DashboardIconAdapter(Context context, List<DashboardButton> dashboard_buttons, EventStyle event_style) {
        super(context, 0, dashboard_buttons);
        this.style = event_style;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        DashboardButton dashboard_button = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // The layout is chosen only when a view is inflated and recycled views keep theirs,
            // which stays consistent because the adapter's style does not change.
            if(style.rounded_icons){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.grid_item_dashboard_rounded, parent, false);
            }else {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.grid_item_dashboard, parent, false);
            }
        }

        TextView title = (TextView) convertView.findViewById(R.id.title);
        icon = (ImageView) convertView.findViewById(R.id.icon);

        // A value of 0 leaves the layout's own text color, since 0 as a color would be fully
        // transparent.
        if(style.textColor !=0) {
            title.setTextColor(style.textColor);
        }
        title.setText(dashboard_button.name);

        //Check if there is a custom icon
        if(dashboard_button.custom_icon != null && !dashboard_button.custom_icon.equals("")){

            // Custom icon URLs are loaded over https. Picasso loads
            // asynchronously, so getDrawable below may still be null; the callback then puts the
            // background layer under the image on this row's view once it arrives.
            final ImageView row_icon = icon;
            // A URL beginning with "http:" has that prefix swapped for "https:". One beginning
            // with "https:" is unchanged, because the pattern needs a colon straight after "http".
            Picasso.with(getContext()).load(dashboard_button.custom_icon.replaceFirst("^http:","https:")).into(icon, new Callback() {
                @Override
                public void onSuccess() {
                    // Layers the secondary color under the image Picasso has just set, only when
                    // the style enables the background.
                    if(style.icon_background) {
                        row_icon.setImageDrawable(new LayerDrawable(new Drawable[] {new ColorDrawable(style.secondaryColor), row_icon.getDrawable()}));
                    }
                }

                @Override
                public void onError() {
                }
            });

            // The background layer is only applied here when a drawable is already present at this
            // point and the callback, which runs at once for an image in the memory cache, has not
            // layered it.
            if(icon.getDrawable() != null && !(icon.getDrawable() instanceof LayerDrawable)){
                Drawable[] layers = new Drawable[2];
                ColorDrawable color_background = new ColorDrawable(style.secondaryColor);
                Drawable icon_drawable = icon.getDrawable();
                layers[0] = color_background;
                layers[1] = icon_drawable;
                LayerDrawable layerDrawable = new LayerDrawable(layers);
                if(style.icon_background) {
                    icon.setImageDrawable(layerDrawable);
                } else {
                    icon.setImageDrawable(icon_drawable);
                }
            }

        } else {

            //Check if there is a built-in icon
                int id = getContext().getResources().getIdentifier("@drawable/set_1_" + dashboard_button.icon_id , "drawable", getContext().getPackageName());

            long maxMemory = Runtime.getRuntime().maxMemory()/1048576;
            double freeMemory = Runtime.getRuntime().freeMemory()/1048576;

            if(freeMemory < 1){

            }else if(freeMemory == 1){

            }else{

            }

                icon.setImageResource(id);

                Drawable[] layers = new Drawable[2];
                ColorDrawable color_background = new ColorDrawable(style.secondaryColor);
                // After setImageResource the view holds the resource's drawable, which becomes the
                // top layer.
                Drawable icon_drawable = icon.getDrawable();
                layers[0] = color_background;
                layers[1] = icon_drawable;
                LayerDrawable layerDrawable = new LayerDrawable(layers);
            if(style.icon_background) {
                icon.setImageDrawable(layerDrawable);
            } else {
                icon.setImageDrawable(icon_drawable);
            }
        }
            return convertView;
        }

        /**
         * Picasso Target. When a bitmap arrives, it posts work to a Handler bound to the calling
         * thread's Looper. That work sets the bitmap on whatever view the icon field holds when it
         * runs, and layers the secondary color under it when icon_background is set.
         */
        private Target local_target = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        icon.setImageBitmap(bitmap);

                        Drawable[] layers = new Drawable[2];
                        ColorDrawable color_background = new ColorDrawable(style.secondaryColor);
                        Drawable icon_drawable = icon.getDrawable();
                        layers[0] = color_background;
                        layers[1] = icon_drawable;
                        LayerDrawable layerDrawable = new LayerDrawable(layers);
                        if(style.icon_background) {
                            icon.setImageDrawable(layerDrawable);
                        } else {
                            icon.setImageDrawable(icon_drawable);
                        }
                    }
                });
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
}
