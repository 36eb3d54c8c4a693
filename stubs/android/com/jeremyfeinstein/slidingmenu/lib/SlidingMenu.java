// Stand-in for the jfeinstein "SlidingMenu" library, which is not served as a jar: an
// overlay laid over the activity's content with a left and a right menu that are shown or
// hidden at once (no sliding, no swipe). While no menu shows, it lets every touch through
// to the content below; while one shows, a tap outside that menu closes it. It is not that
// library.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    private static final float MENU_WIDTH_FRACTION = 0.8f;
    private static final int SCRIM_COLOR = 0x66000000;
    /** Lifts the overlay above raised siblings (such as buttons) for drawing and touches. */
    private static final float OVERLAY_ELEVATION_DP = 100;

    private View menu;
    private View secondaryMenu;

    public SlidingMenu(Context context) {
        super(context);
        init();
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOutlineProvider(null); // no shadow
        setTranslationZ(OVERLAY_ELEVATION_DP * getResources().getDisplayMetrics().density);
    }

    /** Adds this overlay as the last, full-size child of the activity's content frame. */
    public void attachToActivity(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        menu = replace(menu, view, Gravity.START);
    }

    public void setSecondaryMenu(View view) {
        secondaryMenu = replace(secondaryMenu, view, Gravity.END);
    }

    public View getMenu() {
        return menu;
    }

    public View getSecondaryMenu() {
        return secondaryMenu;
    }

    public void showMenu(boolean animate) {
        show(menu, true);
        show(secondaryMenu, false);
    }

    public void showSecondaryMenu(boolean animate) {
        show(menu, false);
        show(secondaryMenu, true);
    }

    public void showContent(boolean animate) {
        show(menu, false);
        show(secondaryMenu, false);
    }

    public boolean isMenuShowing() {
        return isShown(menu) || isShown(secondaryMenu);
    }

    public void toggle(boolean animate) {
        if (isMenuShowing()) {
            showContent(animate);
        } else {
            showMenu(animate);
        }
    }

    private View replace(View old, View view, int gravity) {
        if (old != null) {
            removeView(old);
        }
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.setVisibility(GONE);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
        }
        updateScrim();
        return view;
    }

    private void show(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? VISIBLE : GONE);
        }
        updateScrim();
    }

    private static boolean isShown(View view) {
        return view != null && view.getVisibility() == VISIBLE;
    }

    private void updateScrim() {
        setBackgroundColor(isMenuShowing() ? SCRIM_COLOR : Color.TRANSPARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int menuWidth = Math.round(MeasureSpec.getSize(widthMeasureSpec) * MENU_WIDTH_FRACTION);
        for (View view : new View[] {menu, secondaryMenu}) {
            if (view != null) {
                view.getLayoutParams().width = menuWidth;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** With no menu showing, the touch is refused so the views below receive it. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return isMenuShowing() && super.dispatchTouchEvent(ev);
    }

    /** Reached by touches the shown menu did not take; a tap outside the menu closes it. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isMenuShowing()) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            View shown = isShown(menu) ? menu : secondaryMenu;
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            boolean inside = x >= shown.getLeft() && x < shown.getRight()
                    && y >= shown.getTop() && y < shown.getBottom();
            if (!inside) {
                showContent(true);
            }
        }
        return true;
    }
}
