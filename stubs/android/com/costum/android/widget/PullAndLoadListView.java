/*
 * Replacement for the pull-and-load list of the "costum" PullToRefresh library (an Eclipse library
 * project, not served by any registry): the pull-to-refresh list plus a progress footer. When the
 * user scrolls the list so that its last row shows, OnLoadMoreListener.onLoadMore() is called once
 * and the footer shows until onLoadMoreComplete() hides it and re-arms the list. The first layout
 * alone never loads more: only a scroll by the user does.
 */
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class PullAndLoadListView extends PullToRefreshListView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private OnScrollListener outerScrollListener;
    private final ProgressBar footerProgress;
    private boolean loadingMore = false;
    private boolean userScrolled = false;

    public PullAndLoadListView(Context context) {
        this(context, null);
    }

    public PullAndLoadListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PullAndLoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FrameLayout footer = new FrameLayout(context);
        int size = (int) (30 * context.getResources().getDisplayMetrics().density);
        footerProgress = new ProgressBar(context);
        footerProgress.setVisibility(View.GONE);
        footer.addView(footerProgress, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        addFooterView(footer, null, false);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE)
                    userScrolled = true;
                if (outerScrollListener != null)
                    outerScrollListener.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (outerScrollListener != null)
                    outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                if (userScrolled && !loadingMore && onLoadMoreListener != null && visibleItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    userScrolled = false;
                    loadingMore = true;
                    footerProgress.setVisibility(View.VISIBLE);
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        outerScrollListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /** Hides the footer and re-arms loading; harmless when nothing is loading. */
    public void onLoadMoreComplete() {
        loadingMore = false;
        footerProgress.setVisibility(View.GONE);
    }
}
