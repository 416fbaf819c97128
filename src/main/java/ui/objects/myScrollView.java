/*
 * Touch events and scroll changes share two fields, a finger-down flag and the last sampled scroll
 * position, and both schedule one runnable that samples the position every 100 ms. The runnable
 * reposts itself while the position still moves and calls the listener once it stays the same.
 */
package ui.objects;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener when scrolling, a fling included, has fully stopped:
 * after the finger is lifted and the position has stayed the same for a moment, also when the
 * touch did not scroll at all.
 */
public class myScrollView extends ScrollView {

    public interface OnEndScrollListener {
        void onEndScroll();
    }

    /**
     * Milliseconds between samples; a stop is reported at least this long after the last movement.
     */
    private static final int CHECK_DELAY = 100;

    private OnEndScrollListener endScrollListener;
    private boolean touching = false;
    private int lastY = -1;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (touching) {
                return;
            }
            // During a fling each onScrollChanged reposts the check, so it usually first runs 100
            // ms after the last move. If the position moved from 300 to 450 since the last sample,
            // it records 450 and tries again.
            if (getScrollY() == lastY) {
                if (endScrollListener != null) endScrollListener.onEndScroll();
            } else {
                lastY = getScrollY();
                postDelayed(this, CHECK_DELAY);
            }
        }
    };

    public myScrollView(Context context) {
        super(context);
    }

    public myScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public myScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnEndScrollListener(OnEndScrollListener l) {
        endScrollListener = l;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
            // Cancels a pending check, so a finger put down mid-fling suppresses the report until
            // it is lifted.
            removeCallbacks(check);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            // Recording the position at lift lets a touch that never scrolled match on its first
            // check and still report.
            lastY = getScrollY();
            removeCallbacks(check);
            postDelayed(check, CHECK_DELAY);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Changes while a finger is down are ignored; the lift starts the checking.
        if (!touching) {
            removeCallbacks(check);
            lastY = t;
            postDelayed(check, CHECK_DELAY);
        }
    }
}
