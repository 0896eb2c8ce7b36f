/*
 * Fills a compact schedule entry view with an item's thumbnail, upper-cased title, date-and-time
 * line and location, and remembers the item's ID. The constructor inflates the layout, looks up
 * the child views and shows a configured placeholder icon. useWithItem then shows either a remote
 * image loaded through Picasso or the application's logo bitmap, and sets the texts. Both branches
 * first cancel any pending Picasso request on the image view, so the same view can be reused for
 * another item without an earlier download landing on it.
 */
package com.velnotra.saltlakecomiccon.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.squareup.picasso.Picasso;

public class ScheduleItemBlurbView extends LinearLayout {
    private ImageView imageView;
    private TextView nameText;
    private TextView timeText;
    private TextView locationText;
    private String scheduleItemID;

    public ScheduleItemBlurbView(Context context) {
        this(context, null);
    }

    public ScheduleItemBlurbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View root = View.inflate(context, R.layout.view_schedule_blurb, this);
        // In the layout editor the constructor stops after inflation, so the child-view fields
        // stay null there.
        if(isInEditMode())
        {
            return;
        }
        imageView = (ImageView)root.findViewById(R.id.scheduleItemThumb);
        nameText = (TextView)root.findViewById(R.id.scheduleEntryName);
        timeText = (TextView)root.findViewById(R.id.timeText);
        locationText = (TextView)root.findViewById(R.id.locationText);

        imageView.setImageResource(EventConfiguration.getInstance(context).getPlaceholderIcon(context));
    }

    public void useWithItem(Context context, ScheduleItem scheduleItem) {
        useWithItem(context,scheduleItem, false);
    }

    public void useWithItem(Context context, ScheduleItem scheduleItem, boolean imageOnly) {

        // Items with an image path load it remotely; all others fall back to the logo bitmap.
        if(scheduleItem.getFullImagePath() != null) {
            Picasso.with(context).cancelRequest(imageView);
            // The application's logo bitmap serves as the placeholder while the download runs.
            Bitmap bmp = ((MainApplication) context.getApplicationContext()).logo_image;
            BitmapDrawable drawable = new BitmapDrawable(bmp);

            //This needs to add in the image root URL
            String imageURL = scheduleItem.getFullImagePath();

            String prefix = EventConfiguration.getInstance(context).getImageRootURL();
            // The item holds a path relative to the configured image root, so the two are joined
            // before loading.
            imageURL = prefix + imageURL;

            // A plain "http:" root is rewritten, so the image is fetched over HTTPS.
            imageURL = imageURL.replaceFirst("^http:", "https:");

            // The image is resized to 150 by 150 pixels and center-cropped to fill the thumbnail.
            Picasso.with(context).load(imageURL).placeholder(drawable).resize(150,150).centerCrop().into(imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);


        } else {
            Picasso.with(context).cancelRequest(imageView);
            Bitmap bmp = ((MainApplication) context.getApplicationContext()).logo_image;
            // If the logo has not been loaded, the view keeps whatever image it showed last.
            if(bmp != null)
            {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setImageBitmap(bmp);
            }
        }

        nameText.setText(scheduleItem.getTitle().toUpperCase());
        String timeString = scheduleItem.getStartDateString();
        timeString += " @ ";
        // Only an empty end time drops the range: a start of 10:00 and an end of 11:00 give "date
        // @ 10:00-11:00", while an empty end gives "date @ 10:00".
        if(!"".equals(scheduleItem.getEndTime()))
        {
            timeString += scheduleItem.getStartTime();
            timeString += "-";
            timeString += scheduleItem.getEndTime();
        }
        else
        {
            timeString += scheduleItem.getStartTime();
        }
        timeText.setText(timeString);
        locationText.setText(scheduleItem.getLocationName());

        // The ID is kept so a caller can later ask, through getScheduleItemID, which item this
        // view shows.
        scheduleItemID = scheduleItem.getID();


    }


    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Replacing the field leaves the layout untouched; later useWithItem and setShowImage calls
     * act on the new view.
     */
    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public TextView getNameText() {
        return nameText;
    }

    public void setNameText(TextView nameText) {
        this.nameText = nameText;
    }

    public TextView getTimeText() {
        return timeText;
    }

    public void setTimeText(TextView timeText) {
        this.timeText = timeText;
    }

    public TextView getLocationText() {
        return locationText;
    }

    public void setLocationText(TextView locationText) {
        this.locationText = locationText;
    }

    public String getScheduleItemID() {
        return scheduleItemID;
    }

    public void setScheduleItemID(String scheduleItemID) {
        this.scheduleItemID = scheduleItemID;
    }

    public void setShowImage(boolean show)
    {
        if(show)
        {
            this.imageView.setVisibility(View.VISIBLE);
        }
        else
        {
            // GONE also frees the image's space in the layout, which INVISIBLE would not.
            this.imageView.setVisibility(View.GONE);
        }
    }
}
