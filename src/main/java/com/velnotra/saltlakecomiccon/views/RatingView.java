/*
 * A five-star rating picker. Each star sends its tap to onClick, which maps the star to a value
 * from 1 to 5 and calls setRating to redraw. It then notifies the listener, passing this view so
 * the listener can read getRating. Calling setRating from code updates the stars without notifying
 * anyone. The rating starts at 0, and the stars keep their inflated images until setRating is
 * first called.
 */
package com.velnotra.saltlakecomiccon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnotra.saltlakecomiccon.R;

import java.lang.ref.WeakReference;

public class RatingView extends LinearLayout implements View.OnClickListener {

    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;
    private ImageView[] stars;

    private int rating;
    private WeakReference<OnRatingChangedListener> listener;

    public RatingView(Context context) {
        super(context);
        setupView(context);
    }

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    private void setupView(Context context) {
        View rootView = View.inflate(context, R.layout.view_rating, this);
        star1 = (ImageView) rootView.findViewById(R.id.star1);
        star2 = (ImageView) rootView.findViewById(R.id.star2);
        star3 = (ImageView) rootView.findViewById(R.id.star3);
        star4 = (ImageView) rootView.findViewById(R.id.star4);
        star5 = (ImageView) rootView.findViewById(R.id.star5);

        // The array order is the fill order: the star at index i is shown as active when the
        // rating is greater than i.
        stars = new ImageView[] {
            star1, star2, star3, star4, star5
        };

        for (ImageView star : stars) {
            star.setOnClickListener(this);
        }
    }

    public void onClick(View v) {

        if (v == star1) {
            setRating(1);
        } else if (v == star2) {
            setRating(2);
        } else if (v == star3) {
            setRating(3);
        } else if (v == star4) {
            setRating(4);
        } else if (v == star5) {
            setRating(5);
        }

        // The listener is held weakly, and one that has been collected is skipped without error.
        if (listener != null && listener.get() != null) {
            listener.get().ratingChanged(this);
        }
    }

    public int getRating() {
        return rating;
    }

    /**
     * The value is not clamped: 0 or less shows every star empty, and anything above 5 shows all
     * five filled while the given value is still stored. For example, a rating of 3 makes indices
     * 0 to 2 active and indices 3 and 4 plain.
     */
    public void setRating(int rating) {
        this.rating = rating;

        for (int i = 0; i < stars.length; i ++) {
            if (rating > i) {
                stars[i].setImageResource(R.drawable.rate_star_active);
            } else {
                stars[i].setImageResource(R.drawable.rate_star);
            }
        }
    }

    public void setOnRatingChangeListener(OnRatingChangedListener listener) {
        this.listener = new WeakReference<>(listener);
    }



    public interface OnRatingChangedListener {
        void ratingChanged(RatingView ratingView);
    }


}
