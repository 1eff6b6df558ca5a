/*
 * Desaturates a copy of a drawable through a zero-saturation colour matrix.
 */
package unnamed;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

public class DrawableTools {
    /**
     * A gray copy of the drawable, at its bounds; the original keeps its colours.
     */
    public static Drawable toGrayscale(Drawable drawable) {
        // mutate gives the copy its own state, so the colour filter does not reach drawables
        // sharing the constant state.
        Drawable gray = drawable.getConstantState().newDrawable().mutate();
        gray.setBounds(drawable.getBounds());
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        gray.setColorFilter(new ColorMatrixColorFilter(matrix));
        return gray;
    }
}
