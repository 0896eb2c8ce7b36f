/*
 * Plain holder for the text and image views of one schedule row: name, time, location, add/remove
 * label and icon, and find-on-map label. It has no logic of its own, only package-visible fields
 * with matching getters and setters, so code in this package can fill them directly or through the
 * accessors.
 */
package com.velnotra.saltlakecomiccon.views;

import android.widget.ImageView;
import android.widget.TextView;

public class ScheduleItemViewHolder {
    /**
     * The class never fills these fields itself; each one stays null until a caller sets it.
     */
    TextView nameText;
    TextView timeText;
    TextView locationText;
    TextView addRemoveText;
    ImageView addRemoveImage;
    TextView findOnMapText;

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

    public TextView getAddRemoveText() {
        return addRemoveText;
    }

    public void setAddRemoveText(TextView addRemoveText) {
        this.addRemoveText = addRemoveText;
    }

    public ImageView getAddRemoveImage() {
        return addRemoveImage;
    }

    public void setAddRemoveImage(ImageView addRemoveImage) {
        this.addRemoveImage = addRemoveImage;
    }

    public TextView getFindOnMapText() {
        return findOnMapText;
    }

    public void setFindOnMapText(TextView findOnMapText) {
        this.findOnMapText = findOnMapText;
    }
}
