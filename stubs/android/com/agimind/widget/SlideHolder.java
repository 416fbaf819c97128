/*
 * Small working replacement of the SlideHolder widget (a slide-out menu container; the library
 * is not served). Its first child is the menu pane, its second the content. Opening shows the
 * menu and slides the content aside by the menu's width; closing slides it back and hides the
 * menu. The listener hears each finished open or close.
 */
package com.agimind.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlideHolder extends FrameLayout {

    public interface OnSlideListener {
        void onSlideCompleted(boolean opened);
    }

    /** The slide of a full menu width takes this many milliseconds at speed 1. */
    private static final int BASE_DURATION = 600;

    private boolean opened = false;
    private float speed = 1f;
    private OnSlideListener onSlideListener;

    public SlideHolder(Context context) {
        super(context);
    }

    public SlideHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideHolder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View menu = getMenu();
        if (menu != null) {
            menu.setVisibility(View.INVISIBLE);
        }
    }

    /** This replacement has no swipe gesture: the menu moves only through toggle, open and close. */
    public void setAllowInterceptTouch(boolean allow) {
    }

    public void setSpeed(float speed) {
        if (speed > 0) {
            this.speed = speed;
        }
    }

    public void setOnSlideListener(OnSlideListener listener) {
        onSlideListener = listener;
    }

    public void toggle() {
        if (opened) {
            close();
        } else {
            open();
        }
    }

    public void open() {
        if (opened) {
            return;
        }
        opened = true;
        View menu = getMenu();
        if (menu != null) {
            menu.setVisibility(View.VISIBLE);
        }
        slideContent(menu == null ? 0 : menu.getWidth());
    }

    public void close() {
        if (!opened) {
            return;
        }
        opened = false;
        slideContent(0);
    }

    private View getMenu() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View getContent() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private void slideContent(float toX) {
        View content = getContent();
        final boolean openedNow = opened;
        Runnable done = new Runnable() {
            @Override
            public void run() {
                if (!openedNow) {
                    View menu = getMenu();
                    if (menu != null) {
                        menu.setVisibility(View.INVISIBLE);
                    }
                }
                if (onSlideListener != null) {
                    onSlideListener.onSlideCompleted(openedNow);
                }
            }
        };
        if (content == null) {
            done.run();
            return;
        }
        content.animate().cancel();
        content.animate().translationX(toX).setDuration((long) (BASE_DURATION / speed)).withEndAction(done).start();
    }
}
