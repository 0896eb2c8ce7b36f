/*
 * Base list row that shows one title string and, optionally, a right-hand accessory image. getView
 * asks needNewView whether the convert view can be reused; if not, it inflates the layout from
 * getLayoutID and caches the title and accessory views in a ViewHolder tag. It then binds the
 * title and accessory visibility on every call. Subclasses override only needNewView and
 * getLayoutID, so they change the layout and the reuse test but share this binding.
 */
package com.velnotra.saltlakecomiccon.listrows.text;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.R;

public class TextRow implements ListRow {
    protected String title;
    protected boolean showRightAccessory;

    public TextRow(String title){
        this(title, false);
    }

    public TextRow(String title, boolean showRightAccessory){
        this.title = title;
        this.showRightAccessory = showRightAccessory;
    }

    @Override
    public View getView(Activity activity, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convert view, or one whose tag fails the reuse test, gets a newly inflated layout
        // whose looked-up views are stored as the tag.
        if (needNewView(convertView)) {
            // Item is not yet present in the convertView

            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(getLayoutID(), null);
            holder = new ViewHolder();
            holder.titleText = convertView.findViewById(R.id.textRowText);
            holder.accessory = convertView.findViewById(R.id.accessoryImage);
            convertView.setTag(holder);
        }
        else {
            // The reuse path expects the tag to be a ViewHolder, as set on the inflation path.
            holder = (ViewHolder)convertView.getTag();
        }
        holder.titleText.setText(title);
        // Layouts without the accessoryImage id leave the holder field null, so visibility is only
        // touched when the image exists. Setting GONE in the other case stops a reused view from
        // keeping an earlier row's visible accessory.
        if (holder.accessory != null && showRightAccessory) {
            holder.accessory.setVisibility(View.VISIBLE);
        }else if (holder.accessory != null)
        {
            holder.accessory.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public String getSortName() {
        // Sorting uses the raw title, which is null if the row was built with a null title.
        return title;
    }

    public boolean needNewView(View convertView)
    {
        boolean needView = true;
        if (convertView != null) {
            needView = !(convertView.getTag() instanceof TextRow);
        }
        return needView;
    }

    public int getLayoutID()
    {
        return R.layout.listrow_text;
    }

    final class ViewHolder {
        TextView titleText;
        ImageView accessory;
    }
}
