// Stand-in for the markupartist "Android-PullToRefresh" list widget, which is not served as
// a jar: a ListView with a plain text header row (adapter position 0, not an item). Tapping
// the header, or pulling the list down from the top past a threshold and releasing, starts
// a refresh. It is not that library.
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final String PULL_TEXT = "Tirez pour actualiser";
    private static final String LOADING_TEXT = "Chargement...";
    private static final float PULL_THRESHOLD_DP = 80;

    private TextView header;
    private OnRefreshListener listener;
    private boolean refreshing;
    /** Y where the current pull started at the top of the list, or NaN when there is none. */
    private float pullStartY = Float.NaN;

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        int padding = dp(16);
        header = new TextView(context);
        header.setText(PULL_TEXT);
        header.setGravity(Gravity.CENTER);
        header.setPadding(padding, padding, padding, padding);
        header.setOnClickListener(v -> refresh());
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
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
            listener.onRefresh();
        }
    }

    // A touch that starts on the (clickable) header reaches the list only through
    // onInterceptTouchEvent; any other touch reaches onTouchEvent. Both feed trackPull.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackPull(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackPull(ev);
        return super.onTouchEvent(ev);
    }

    private void trackPull(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pullStartY = isAtTop() ? ev.getY() : Float.NaN;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Float.isNaN(pullStartY) && isAtTop()) {
                    pullStartY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!Float.isNaN(pullStartY) && isAtTop() && ev.getY() - pullStartY > dp(PULL_THRESHOLD_DP)) {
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

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
