/*
 * A dashboard header with a logo, a colored square and a scrollable column of six option labels.
 * Tapping a label selects it and then reports its option constant to the listener, and tapping the
 * logo or the square reports menuClicked. A selection, whether from a tap or from
 * selectOption(int), clears every label's background and tints the square with the option's color.
 * It also replays the logo and square animations, highlights the chosen label and scrolls it
 * toward the middle. The constructor selects HOME_OPTION before any listener can exist, so that
 * first selection notifies nobody. setDashHeaderViewListener must be called before the user can
 * tap, because onClick calls the listener directly.
 */
package com.velnotra.saltlakecomiccon.views;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;

public class DashHeaderView extends LinearLayout implements View.OnClickListener {

    /**
     * The option constants are both the values sent to the listener and the input to selectOption.
     * They are compared for equality and never used as indices.
     */
    public static final int HOME_OPTION = 0;
    public static final int PANEL_OPTION = 1;
    public static final int GUEST_OPTION = 2;
    public static final int VENDOR_OPTION = 3;
    public static final int SOCIAL_OPTION = 4;
    public static final int MAP_OPTION = 5;

    private View rootView;
    private View headerImage;
    private View headerSquare;
    private TextView homeText;
    private TextView panelText;
    private TextView guestText;
    private TextView vendorText;
    private TextView socialText;
    private TextView mapText;
    private ScrollView optionScrollView;

    private DashHeaderViewListener dashHeaderViewListener;

    public DashHeaderView(Context context) {
        this(context, null);

    }

    public DashHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    private void setupView(Context context) {

        // Because this view is passed as the root, the inflated layout is attached to it and the
        // returned rootView is this view itself.
        rootView = View.inflate(context, R.layout.view_dash_header, this);

        headerImage = rootView.findViewById(R.id.headerImage);
        headerSquare = rootView.findViewById(R.id.headerSquare);
        homeText = (TextView)rootView.findViewById(R.id.homeButton);
        panelText = (TextView)rootView.findViewById(R.id.panelButton);
        guestText = (TextView)rootView.findViewById(R.id.guestButton);
        vendorText = (TextView)rootView.findViewById(R.id.vendorButton);
        socialText = (TextView)rootView.findViewById(R.id.socialButton);
        mapText = (TextView)rootView.findViewById(R.id.mapButton);
        optionScrollView = (ScrollView)rootView.findViewById(R.id.optionScrollView);

        homeText.setOnClickListener(this);
        panelText.setOnClickListener(this);
        guestText.setOnClickListener(this);
        vendorText.setOnClickListener(this);
        socialText.setOnClickListener(this);
        mapText.setOnClickListener(this);
        headerImage.setOnClickListener(this);
        headerSquare.setOnClickListener(this);

        // Runs during construction, so the home label starts highlighted and the animations play
        // when the view is created.
        selectOption(HOME_OPTION);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Compares by identity with the stored views, so clicks from any other view do nothing. The
     * highlight is applied before the listener hears of the choice.
     */
    public void onClick(View view) {
        if (view == homeText) {
            selectOption(view, HOME_OPTION);
            dashHeaderViewListener.optionSelected(HOME_OPTION);
        } else if (view == panelText) {
            selectOption(view, PANEL_OPTION);
            dashHeaderViewListener.optionSelected(PANEL_OPTION);
        } else if (view == guestText) {
            selectOption(view, GUEST_OPTION);
            dashHeaderViewListener.optionSelected(GUEST_OPTION);
        } else if (view == vendorText) {
            selectOption(view, VENDOR_OPTION);
            dashHeaderViewListener.optionSelected(VENDOR_OPTION);
        } else if (view == socialText) {
            selectOption(view, SOCIAL_OPTION);
            dashHeaderViewListener.optionSelected(SOCIAL_OPTION);
        } else if (view == mapText) {
            selectOption(view, MAP_OPTION);
            dashHeaderViewListener.optionSelected(MAP_OPTION);
        } else if (view == headerImage || view == headerSquare) {
            dashHeaderViewListener.menuClicked();
        }
    }

    /**
     * An unknown option keeps homeText as the highlighted view, but the private overload then
     * tints the square with background_color. For example, selectOption(9) highlights home with
     * the neutral square color.
     */
    public void selectOption(int option) {
        View viewToBeSelected = homeText;
        if (option == HOME_OPTION) {
            viewToBeSelected = homeText;
        } else if (option == PANEL_OPTION) {
            viewToBeSelected = panelText;
        } else if (option == GUEST_OPTION) {
            viewToBeSelected = guestText;
        } else if (option == VENDOR_OPTION) {
            viewToBeSelected = vendorText;
        } else if (option == SOCIAL_OPTION) {
            viewToBeSelected = socialText;
        } else if (option == MAP_OPTION) {
            viewToBeSelected = mapText;
        }
        selectOption(viewToBeSelected, option);
    }

    /**
     * The labels are reset before highlightView sets the selected background, so only one label
     * ends up highlighted.
     */
    private void selectOption(View view, int option) {


        resetButtonBackgroundColors();
        int backgroundColorId;

        if (option == HOME_OPTION) {
            backgroundColorId = R.color.home_transparent;
        } else if (option == PANEL_OPTION) {
            backgroundColorId = R.color.schedule_transparent;
        } else if (option == GUEST_OPTION) {
            backgroundColorId = R.color.guest_transparent;
        } else if (option == VENDOR_OPTION) {
            backgroundColorId = R.color.vendor_transparent;
        } else if (option == SOCIAL_OPTION) {
            backgroundColorId = R.color.social_transparent;
        } else if (option == MAP_OPTION) {
            backgroundColorId = R.color.map_transparent;
        } else {
            backgroundColorId = R.color.background_color;
        }

        changeColor(backgroundColorId);

        pulsateLogo();

        highlightView(optionScrollView, view);
    }

    private void resetButtonBackgroundColors() {
        homeText.setBackgroundResource(R.color.transparent);
        panelText.setBackgroundResource(R.color.transparent);
        guestText.setBackgroundResource(R.color.transparent);
        vendorText.setBackgroundResource(R.color.transparent);
        socialText.setBackgroundResource(R.color.transparent);
        mapText.setBackgroundResource(R.color.transparent);
    }

    private void pulsateLogo() {

        // The animations are loaded again on every selection. Starting an animation on a view
        // replaces one that is still running, so fast repeated taps restart it.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.pulsate);
        headerImage.startAnimation(animation);

        animation = AnimationUtils.loadAnimation(getContext(), R.anim.tumble_in_left);
        headerSquare.startAnimation(animation);
    }

    private void changeColor(int resId) {


        headerSquare.setBackgroundResource(resId);
    }

    public void setDashHeaderViewListener(DashHeaderViewListener dashHeaderViewListener) {
        this.dashHeaderViewListener = dashHeaderViewListener;
    }

    /**
     * The highlight color is set at once, but the scroll is posted so that it runs after pending
     * layout, when the view's top and bottom and the scroll height are known. For example, top
     * 300, bottom 360 and scroll height 200 give mid 330 and scroll to 230. A label at top 0 and
     * bottom 60 gives -70, which is clamped to 0.
     */
    private final void highlightView(final ScrollView scroll, final View view) {

        view.setBackgroundResource(R.color.dash_header_option_selected_background);

        new Handler().post(new Runnable() {

            public void run() {
                // scroll so the selected option sits in the middle of the scroll view
                double mid = (view.getTop() + view.getBottom()) / 2.0;
                double pixel = mid - scroll.getHeight() / 2.0;
                if (pixel < 0) {
                    pixel = 0;
                }
                scroll.smoothScrollTo(0, (int) pixel);
            }
        });
    }

    public interface DashHeaderViewListener {
        public void optionSelected(int dashHeaderViewOption);
        public void menuClicked();
    }

}
