// Stand-in for the handmark "Android-PullToRefresh" library, which is not served as a jar:
// a vertical LinearLayout with a plain text header above the view made by
// createRefreshableView. Tapping the header, or pulling down past a threshold while the
// inner view is at its top and releasing, starts a refresh. It is not that library.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public static interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final String PULL_TEXT = "Tirez pour actualiser";
    private static final String LOADING_TEXT = "Chargement...";
    private static final float PULL_THRESHOLD_DP = 80;

    private TextView header;
    private T refreshableView;
    private OnRefreshListener<T> listener;
    private boolean refreshing;
    /** Y where the current pull started with the inner view at its top, or NaN. */
    private float pullStartY = Float.NaN;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        int padding = dp(16);
        header = new TextView(context);
        header.setText(PULL_TEXT);
        header.setGravity(Gravity.CENTER);
        header.setPadding(padding, padding, padding, padding);
        header.setOnClickListener(v -> refresh());
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setText(PULL_TEXT);
    }

    private void refresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        header.setText(LOADING_TEXT);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    // Watches every touch on its way to the children without taking it from them (the inner
    // list asks its parent not to intercept once it scrolls, so interception would miss it).
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        trackPull(ev);
        return super.dispatchTouchEvent(ev);
    }

    private void trackPull(MotionEvent ev) {
        boolean atTop = !refreshableView.canScrollVertically(-1);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pullStartY = atTop ? ev.getY() : Float.NaN;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Float.isNaN(pullStartY) && atTop) {
                    pullStartY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!Float.isNaN(pullStartY) && atTop && ev.getY() - pullStartY > dp(PULL_THRESHOLD_DP)) {
                    refresh();
                }
                pullStartY = Float.NaN;
                break;
            case MotionEvent.ACTION_CANCEL:
                pullStartY = Float.NaN;
                break;
            default:
                break;
        }
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
