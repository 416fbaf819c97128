/*
 * Adds no behaviour of its own: each constructor passes its arguments straight to
 * HorizontalScrollView, so the strip scrolls exactly as the platform class does.
 */
package ui.objects;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/** The swipeable strip over the near-me map. */
public class myHorizontalScrollView extends HorizontalScrollView {

    public myHorizontalScrollView(Context context) {
        super(context);
    }

    public myHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public myHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
