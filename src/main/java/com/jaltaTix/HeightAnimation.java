package com.jaltaTix;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's height, in pixels, from startHeight to endHeight (the accordion rows of the
 * create-app categories).
 */
public class HeightAnimation extends Animation {

    private final View view;
    private final int startHeight;
    private final int endHeight;

    public HeightAnimation(View view, int startHeight, int endHeight) {
        this.view = view;
        this.startHeight = startHeight;
        this.endHeight = endHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        view.getLayoutParams().height = startHeight + (int) ((endHeight - startHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
