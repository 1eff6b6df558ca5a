/*
 * Shadows GLES20 for Robolectric so that tests can read back what the renderer sent to GL. All
 * state is static and is never reset, so values carry over from one draw, renderer or test to the
 * next. Uniform locations are positions in one shared name list. The same name therefore always
 * gets the same location, whatever program asks, and the uniform setters can map a location back
 * to its name.
 */
package unnamed;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GLES20 for tests: keeps the last fragment shader source, the texture last bound, each float
 * uniform's last value, and for u_rotateMatrix its angle.
 */
@Implements(GLES20.class)
public class RecordingGLES20 extends ShadowGLES20 {
    public static String fragmentSource;
    public static int boundTexture;
    public static final Map<String, Float> uniforms = new HashMap<>();
    private static final List<String> names = new ArrayList<>();

    @Implementation
    protected static void glShaderSource(int shader, String source) {
        // Only the fragment shader source is kept, and it is told apart from others by containing
        // "gl_FragColor".
        if (source.contains("gl_FragColor")) {
            fragmentSource = source;
        }
    }

    @Implementation
    protected static void glBindTexture(int target, int texture) {
        boundTexture = texture;
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        if (!names.contains(name)) {
            names.add(name);
        }
        // A name gets its location the first time it is asked for, and the same index every time
        // after.
        return names.indexOf(name);
    }

    @Implementation
    protected static void glUniform1f(int location, float value) {
        uniforms.put(names.get(location), value);
    }

    @Implementation
    protected static void glUniformMatrix2fv(int location, int count, boolean transpose, float[] value, int offset) {
        // atan2 of the first two matrix values gives the rotation angle, as in [cos a, sin a, …]
        // for a=0.5, which yields 0.4794/0.8776 → 0.5. Angles read back wrap into (−π, π].
        uniforms.put(names.get(location), (float) Math.atan2(value[offset + 1], value[offset]));
    }
}
