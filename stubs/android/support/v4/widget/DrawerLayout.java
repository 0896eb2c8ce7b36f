// Stands in for support-v4's DrawerLayout: the first child is the content, a child with layout_gravity start/left is the drawer shown over it.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends FrameLayout {
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;

    private final List<DrawerListener> listeners = new ArrayList<DrawerListener>();

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View drawer = findDrawer(Gravity.LEFT);
        if (drawer != null) {
            // The drawer is hidden with GONE, unlike support-v4, which slides it in from the edge.
            drawer.setVisibility(GONE);
        }
    }

    public void setDrawerLockMode(int lockMode) {
        // drawers here open only from code, never by a swipe, so there is nothing to lock
    }

    public void addDrawerListener(DrawerListener listener) {
        listeners.add(listener);
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && drawer.getVisibility() == VISIBLE;
    }

    /**
     * Opens at once and calls only onDrawerOpened; support-v4 animates the slide and also reports
     * onDrawerSlide and onDrawerStateChanged.
     */
    public void openDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer != null && drawer.getVisibility() != VISIBLE) {
            drawer.setVisibility(VISIBLE);
            for (DrawerListener listener : listeners) {
                listener.onDrawerOpened(drawer);
            }
        }
    }

    public void closeDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer != null && drawer.getVisibility() == VISIBLE) {
            drawer.setVisibility(GONE);
            for (DrawerListener listener : listeners) {
                listener.onDrawerClosed(drawer);
            }
        }
    }

    private View findDrawer(int gravity) {
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childGravity = ((LayoutParams) child.getLayoutParams()).gravity;
            if ((Gravity.getAbsoluteGravity(childGravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) == side) {
                return child;
            }
        }
        return null;
    }
}
