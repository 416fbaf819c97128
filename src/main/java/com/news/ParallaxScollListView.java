package com.news;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with a zooming header picture: pulling down past the top stretches the header image up to
 * ratio times its laid-out height, and on release it springs back. While the header scrolls away,
 * the business icon, its name and the shade behind them move up at half its speed.
 */
public class ParallaxScollListView extends ListView implements AbsListView.OnScrollListener {

    private ImageView mImageView;
    private ImageView mIconView;
    private TextView mNameView;
    private LinearLayout mShadeView;
    /** Laid-out height of the header image; 0 until setViewsBounds runs. */
    private int mImageViewHeight = 0;
    private int mDrawableMaxHeight = -1;

    public ParallaxScollListView(Context context) {
        super(context);
        init();
    }

    public ParallaxScollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ParallaxScollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOverScrollMode(OVER_SCROLL_NEVER);
        setOnScrollListener(this);
    }

    public void setParallaxImageView(ImageView imageView) {
        mImageView = imageView;
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public void setParallaxIconView(ImageView icon, TextView name, LinearLayout shade) {
        mIconView = icon;
        mNameView = name;
        mShadeView = shade;
    }

    /**
     * Takes the header image's current height as its resting height; the image may stretch to
     * ratio times that. Call it once the header is laid out.
     */
    public void setViewsBounds(double ratio) {
        if (mImageView == null) {
            return;
        }
        if (mImageViewHeight <= 0) {
            mImageViewHeight = mImageView.getHeight();
        }
        if (mImageViewHeight > 0) {
            mDrawableMaxHeight = (int) (mImageViewHeight * ratio);
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
            int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // deltaY < 0 is a pull down at the top: the header image grows, up to its maximum.
        if (mImageView != null && mDrawableMaxHeight > 0 && isTouchEvent && deltaY < 0) {
            ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
            int height = Math.min(mImageView.getHeight() - deltaY / 2, mDrawableMaxHeight);
            if (height > mImageViewHeight) {
                lp.height = height;
                mImageView.requestLayout();
            }
            return true;
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            springBack();
        }
        return super.onTouchEvent(ev);
    }

    /** Brings a stretched header image back to its resting height. */
    private void springBack() {
        if (mImageView == null || mImageViewHeight <= 0 || mImageView.getHeight() <= mImageViewHeight) {
            return;
        }
        final int from = mImageView.getHeight();
        Animation back = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                mImageView.getLayoutParams().height = from - (int) ((from - mImageViewHeight) * interpolatedTime);
                mImageView.requestLayout();
            }
        };
        back.setDuration(300);
        back.setInterpolator(new DecelerateInterpolator());
        mImageView.startAnimation(back);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The header is the first child while it is on screen; its top goes negative as it leaves.
        View header = getChildCount() > 0 && firstVisibleItem == 0 ? getChildAt(0) : null;
        if (header == null || header.getHeight() == 0) {
            return;
        }
        if (mShadeView != null) {
            mShadeView.setTranslationY(header.getTop() / 2f);
        }
        if (mIconView != null) {
            mIconView.setTranslationY(header.getTop() / 2f);
        }
        if (mNameView != null) {
            mNameView.setTranslationY(header.getTop() / 2f);
        }
    }
}
