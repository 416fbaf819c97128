package com.market;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * A spinner's setSelection as on a device: the selection listener hears of it at the next layout,
 * with the selected row's view. (Robolectric's own shadow calls the listener at once, with no view.)
 */
@Implements(AbsSpinner.class)
public class SpinnerSelectsOnLayout extends ShadowAbsSpinner {

    @RealObject
    private AbsSpinner realSpinner;

    @Implementation
    @Override
    protected void setSelection(int position) {
        reflector(SpinnerReflector.class, realSpinner).setSelection(position);
    }

    @ForType(AbsSpinner.class)
    interface SpinnerReflector {
        @Direct
        void setSelection(int position);
    }
}
