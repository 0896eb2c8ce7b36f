/*
 * Pages a list of image file names for a ViewPager, creating a zoomable TouchImageView per page
 * that Picasso fills from the remote media root, with a loading placeholder and a failure image.
 */
package com.velnotra.saltlakecomiccon.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.kr4.kr4lib.views.TouchImageView;
import com.velnotra.saltlakecomiccon.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One zoomable page per map file, loaded from the "big" media root.
 */
public class PhotoGalleryPagerAdapter extends PagerAdapter {

    private Context context;
    private List<String> fileNames;

    public PhotoGalleryPagerAdapter(Context context, List<String> fileNames) {
        this.context = context;
        this.fileNames = fileNames;
    }

    @Override
    public int getCount() {
        // The list is kept as given, so its size is the page count.
        return fileNames.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is made for each page; pages are not recycled.
        TouchImageView imageView = new TouchImageView(context);
        Picasso.with(context)
                .load("http://appcache.example/attachments/media/big" + fileNames.get(position))
                .placeholder(R.drawable.loadingimage)
                .error(R.drawable.downloadfail)
                .into(imageView);
        // The view fills the pager page and is removed again in destroyItem.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The view itself is the page key, which is why isViewFromObject compares by identity.
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
