/*
 * Replacement for the pull-to-refresh list of the "costum" PullToRefresh library (an Eclipse library
 * project, not served by any registry): a ListView with exactly one header row. Pulling the list down
 * from its top past a threshold and releasing it (or tapping the header) calls
 * OnRefreshListener.onRefresh() once; the header shows a busy state until onRefreshComplete().
 * The header row is not selectable, so it gives no item click; adapter rows start at position 1.
 */
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int IDLE = 0, PULLING = 1, RELEASE_TO_REFRESH = 2, REFRESHING = 3;

    private OnRefreshListener onRefreshListener;
    private final FrameLayout header;
    private final ProgressBar headerProgress;
    private final int threshold;
    private int state = IDLE;
    private float downY = -1;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        header = new FrameLayout(context);
        headerProgress = new ProgressBar(context);
        headerProgress.setVisibility(View.GONE);
        header.addView(headerProgress, new FrameLayout.LayoutParams(threshold / 2, threshold / 2, Gravity.CENTER));
        header.setMinimumHeight(1);
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state != REFRESHING)
                    startRefresh();
            }
        });
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /** Ends the busy state of the header; harmless when no refresh runs. */
    public void onRefreshComplete() {
        state = IDLE;
        headerProgress.setVisibility(View.GONE);
        setHeaderHeight(0);
    }

    private void startRefresh() {
        state = REFRESHING;
        headerProgress.setVisibility(View.VISIBLE);
        setHeaderHeight(threshold);
        if (onRefreshListener != null)
            onRefreshListener.onRefresh();
    }

    private void setHeaderHeight(int height) {
        header.setPadding(0, height, 0, 0);
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = atTop() && state != REFRESHING ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY < 0 && atTop() && state != REFRESHING)
                    downY = ev.getY();
                if (downY >= 0 && state != REFRESHING) {
                    int pulled = (int) ((ev.getY() - downY) / 2);
                    if (pulled > 0) {
                        state = pulled >= threshold ? RELEASE_TO_REFRESH : PULLING;
                        setHeaderHeight(pulled);
                    } else if (state != IDLE) {
                        state = IDLE;
                        setHeaderHeight(0);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                if (state == RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefresh();
                } else if (state == PULLING || state == RELEASE_TO_REFRESH) {
                    state = IDLE;
                    setHeaderHeight(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
