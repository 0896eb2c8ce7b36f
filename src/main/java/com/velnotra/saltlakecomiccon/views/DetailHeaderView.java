/*
 * A detail-screen header with an optional back button and a title, colored according to a type
 * string. The constructor reads the headerTitle, backDrawable and headerType XML attributes.
 * setupView then inflates the layout, wires the back click, applies the title and type, and shows
 * the back button only when a drawable was given. The type is turned into resource names at
 * runtime, so a new type needs only matching color and drawable resources. Back clicks go to a
 * listener that is held weakly.
 */
package com.velnotra.saltlakecomiccon.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;

import java.lang.ref.WeakReference;

public class DetailHeaderView extends LinearLayout implements View.OnClickListener {

    private View detailHeaderRoot;
    private View backButton;
    private ImageView backImage;
    private TextView headerTitle;

    private WeakReference<HeaderClickListener> headerClickListener;

    private Drawable backDrawable;
    private String title;
    private String headerType;

    public DetailHeaderView(Context context) {
        this(context, null);
    }

    public DetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            // Reads the attributes with no default style. The finally block recycles the
            // TypedArray even if reading one of them throws.
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.DetailHeaderView,
                    0, 0);
            try {
                title = a.getString(R.styleable.DetailHeaderView_headerTitle);
                backDrawable = a.getDrawable(R.styleable.DetailHeaderView_backDrawable);
                headerType = a.getString(R.styleable.DetailHeaderView_headerType);

                // When attributes are present, a missing title becomes "" and getTitle does not
                // return null. A header created without attrs keeps a null title.
                if (title == null) {
                    title = "";
                }

            } finally {
                a.recycle();
            }
        }

        setupView(context);

    }

    private void setupView(Context context) {

        View rootView = View.inflate(context, R.layout.view_detail_header, this);

        // In a layout editor preview, setup stops after inflation and every child field stays
        // null.
        if (rootView.isInEditMode()) {
            return;
        }

        detailHeaderRoot = rootView.findViewById(R.id.detailHeaderRoot);

        backButton = detailHeaderRoot.findViewById(R.id.backButton);
        backImage = (ImageView)detailHeaderRoot.findViewById(R.id.backImage);
        headerTitle = (TextView)detailHeaderRoot.findViewById(R.id.headerTitle);

        backButton.setOnClickListener(this);
        if (title != null) {
            headerTitle.setText(title);
        }

        if (headerType != null) {
            setupViewForType(headerType);
        }

        // Also runs when no drawable was given. In that case the back button is hidden with
        // INVISIBLE, so it still takes up its space in the layout.
        setBackDrawable(backDrawable);

    }

    /**
     * Looks up "<type>_transparent" as a color and "<type>_button_background" as a drawable by
     * name. getIdentifier returns 0 for a missing name, so a type with no matching resources
     * leaves the backgrounds unchanged, while "guest" would use guest_transparent.
     */
    private void setupViewForType(String headerType) {

        int backgroundColorResId = getResources().getIdentifier(headerType + "_transparent", "color", getContext().getPackageName());
        int buttonBackgroundResId = getResources().getIdentifier(headerType + "_button_background", "drawable", getContext().getPackageName());

        if (backgroundColorResId > 0 && detailHeaderRoot != null) {
            detailHeaderRoot.setBackgroundResource(backgroundColorResId);
        }

        if (buttonBackgroundResId > 0 && backButton != null) {
            backButton.setBackgroundResource(buttonBackgroundResId);
        }
    }

    /**
     * Clicks are ignored when no listener is set, when the listener has been garbage-collected, or
     * when the back button is invisible.
     */
    public void onClick(View v) {
        if (headerClickListener == null || headerClickListener.get() == null) {
            return;
        }

        if (v == backButton && backButton.getVisibility() == VISIBLE) {
            headerClickListener.get().backClicked();
        }
    }

    /**
     * Only a weak reference is kept, so the header does not keep the listener alive. The caller
     * must hold the listener strongly elsewhere, or back clicks silently stop.
     */
    public void setHeaderClickListener(HeaderClickListener headerClickListener) {
        this.headerClickListener = new WeakReference<>(headerClickListener);
    }

    public void setBackDrawable(Drawable backDrawable) {
        if (backDrawable == null) {
            backButton.setVisibility(INVISIBLE);
        } else {
            backButton.setVisibility(VISIBLE);
            backImage.setImageDrawable(backDrawable);
        }
    }

    public String getTitle() {
        return title;
    }

    /**
     * Also makes the title visible, in case the layout had hidden it.
     */
    public void setTitle(String title) {
        this.title = title;
        headerTitle.setText(title);
        headerTitle.setVisibility(VISIBLE);
    }

    public void setHeaderType(String headerType) {
        this.headerType = headerType;
        setupViewForType(headerType);
    }

    public interface HeaderClickListener {
        void backClicked();
    }
}
