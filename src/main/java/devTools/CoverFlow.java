/*
 * Transforms each Gallery child by its distance from the gallery's centre, measured in child
 * widths. Because static transformations are enabled, Gallery calls getChildStaticTransformation
 * for every child it draws and applies the matrix that method returns.
 */
package devTools;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/** A Gallery whose side items turn around the Y axis and recede, the centre one flat and largest. */
public class CoverFlow extends Gallery {

    private static final int MAX_ROTATION = 60;
    private static final int MAX_DEPTH = 120;

    /**
     * A single Camera is used for all children. The save and restore around its use keep one
     * child's rotation from adding onto the next.
     */
    private final Camera camera = new Camera();

    public CoverFlow(Context context) {
        super(context);
        setStaticTransformationsEnabled(true);
    }

    public CoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setStaticTransformationsEnabled(true);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        int centre = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
        int childCentre = child.getLeft() + child.getWidth() / 2;
        // Example: a child 200 wide, centred at 600 in a gallery whose centre is 400, gives an
        // offset of -1. It is turned -60 degrees and pushed 120 back. A centred child gets 0 and
        // stays flat. A child of zero width counts as centred.
        float offset = child.getWidth() == 0 ? 0 : (float) (centre - childCentre) / child.getWidth();
        offset = Math.max(-1f, Math.min(1f, offset));
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.translate(0, 0, MAX_DEPTH * Math.abs(offset));
        camera.rotateY(MAX_ROTATION * offset);
        camera.getMatrix(matrix);
        camera.restore();
        // Shifting by half the size before the camera matrix and back after it makes the turn
        // happen about the child's centre, not its top-left corner.
        matrix.preTranslate(-child.getWidth() / 2f, -child.getHeight() / 2f);
        matrix.postTranslate(child.getWidth() / 2f, child.getHeight() / 2f);
        return true;
    }
}
