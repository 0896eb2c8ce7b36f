package com.velnotra.saltlakecomiccon.adapters;

import android.app.Activity;

import java.util.List;

/**
 * Category grid for exhibit tags; the selected list stays the caller's own.
 */
public class TagAdapter extends CategoryListAdapter {

    public TagAdapter(Activity activity, List<String> tags, List<String> selected) {
        super(activity);
        // Both lists go to the base class as given, without being copied here.
        setData(tags, selected);
    }
}
