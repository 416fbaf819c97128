/*
 * Reports to a listener whenever the last grid item is on screen, by installing one scroll
 * listener from every constructor and checking the visible range on each scroll callback. The
 * listener can be set or replaced at any time; nothing is reported while it is null. Because the
 * check runs on every scroll callback, the listener may be called several times while the end
 * stays visible.
 */
package devTools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

/** A GridView that tells its listener when the last item has come into view. */
public class myGridView extends GridView {

    public interface OnReachEndScrollListener {
        void onReachEndScroll();
    }

    private OnReachEndScrollListener reachEndListener;

    public myGridView(Context context) {
        super(context);
        init();
    }

    public myGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public myGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // AbsListView keeps a single scroll listener, so a later setOnScrollListener call on this
        // view replaces this one and ends the end-of-list reports.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: firstVisibleItem 18 plus visibleItemCount 6 reaches totalItemCount 24,
                // so it fires. The count check keeps an empty grid (0 + 0 >= 0) from firing.
                if (reachEndListener != null && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    reachEndListener.onReachEndScroll();
                }
            }
        });
    }

    public void setOnReachEndScrollListener(OnReachEndScrollListener l) {
        reachEndListener = l;
    }
}
