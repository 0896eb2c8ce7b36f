/*
 * Fills a grid with guest photos and names from a list given at construction. Cells are recycled
 * with a view holder kept in each view's tag. Each binding loads the guest's image with Picasso,
 * showing the app's logo bitmap until it arrives, and colors the name strip from the current
 * event's style.
 */
package com.velnotra.saltlakecomiccon.listadapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.model.Guest;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GuestGridAdapter extends BaseAdapter{

    private Context context;
    /**
     * Read directly by getCount, getItem and getView, so the adapter reports the list's contents
     * at the time it is asked.
     */
    private List<Guest> guests;

    public GuestGridAdapter(Context context, List<Guest> guests){
        this.context = context;
        this.guests = guests;
    }

    @Override
    public int getCount() {
        return guests.size();
    }

    @Override
    public Object getItem(int i) {
        return guests.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every position reports id 0, so item ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        final GuestGridItemViewHolder holder;

        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_guest, parent, false);
            holder = new GuestGridItemViewHolder(convertView);

            // needed for ViewHolder pattern
            convertView.setTag(holder);
        } else {
            // Recycled cells already carry their holder, so the findViewById lookups run only on
            // inflation.
            holder = (GuestGridItemViewHolder) convertView.getTag();
        }


        Bitmap b = MainApplication.getInstance().logo_image;
        // Wraps the shared logo in a drawable, using the system Resources, to serve as the
        // placeholder.
        BitmapDrawable d  = new BitmapDrawable(Resources.getSystem(), b);

        Guest guest = guests.get(i);
        // fit waits until the ImageView is measured and scales the image to its bounds; centerCrop
        // fills those bounds and crops the overflow.
        Picasso.with(context).load(guest.getImageUrl()).placeholder(d).fit().centerCrop().into(holder.image);
        // The name is shown as "first last"; for example "Ada" and "Lee" give "Ada Lee".
        holder.guestName.setText(guest.getFirstName() + " " + guest.getLastName());

        // The style is looked up again for every cell using the current event ID, and its primary
        // color, when a style is stored, sets the name background.
        String eventID = DataStore.getCurrentEventID();

        EventStyle style  = EventStyleStore.getInstance(context).getEventStyleById(eventID);

        // With no stored style the background is left as it is, which in a recycled cell is the
        // color set for its previous guest.
        if(style != null) {
            holder.guestName.setBackgroundColor(style.primaryColor);
        }

        return convertView;
    }

    /**
     * Caches a cell's two child views so each binding can skip the lookups.
     */
    private class GuestGridItemViewHolder {
        TextView guestName;
        ImageView image;
        public GuestGridItemViewHolder(View itemView) {
            this.image = (ImageView) itemView.findViewById(R.id.guestGridImage);
            this.guestName = (TextView) itemView.findViewById(R.id.guestGridName);
        }


    }
}
