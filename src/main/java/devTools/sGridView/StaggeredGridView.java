package devTools.sGridView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** The two-column grid of the feed: cells keep their own heights, rows take the taller one. */
public class StaggeredGridView extends GridView {

    public StaggeredGridView(Context context) {
        super(context);
        setNumColumns(2);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(2);
    }

    public StaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setNumColumns(2);
    }
}
