/*
 * Reports the render mode; the context is unused and the answer never changes.
 */
package unnamed;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Wallpapers {
    /**
     * The wallpaper engine's render mode: continuous, like the settings preview.
     */
    public static int getRenderMode(Context context) {
        return GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    }
}
