/*
 * Drives the shared renderer the way GLSurfaceView would: the surface is created and sized once,
 * then frames are drawn. The static Settings are changed between frames, and RecordingGLES20 reads
 * back which shader, texture and uniforms each frame used. requestReset is needed before new
 * settings such as the shader or texture take effect.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The renderer driven as GLSurfaceView drives it, on the settings that the screen and the engine
 * load.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class SpinRendererTest {
    private SpinRenderer renderer;

    @Before
    public void startSurface() {
        // Each test starts from the same Settings, because the values are static and other tests
        // change them.
        Settings.bitmap = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.ultraviolet);
        Settings.complicatedEnabled = false;
        Settings.speed = 50;
        Settings.brightness = 50;
        Settings.touchEnabled = false;
        renderer = SpinRenderer.getInstance(RuntimeEnvironment.getApplication());
        renderer.onSurfaceCreated(null, null);
        // onSurfaceCreated comes before onSurfaceChanged, matching the order GLSurfaceView uses.
        renderer.onSurfaceChanged(null, 1080, 1920);
    }

    private float uniform(String name) {
        return RecordingGLES20.uniforms.get(name);
    }

    @Test
    public void framesDrawTheStoredSettingsAndRebuildAfterReset() {
        renderer.onDrawFrame(null);
        assertEquals(PlainFragmentShader.source, RecordingGLES20.fragmentSource);
        assertNotEquals(0, RecordingGLES20.boundTexture);
        // Brightness 50 gives u_value 0.6.
        assertEquals(0.6f, uniform("u_value"), 1e-6f);

        Settings.bitmap = null;
        Settings.complicatedEnabled = true;
        Settings.brightness = 100;
        Settings.speed = 0;
        // The renderer picks up the new shader and texture only after requestReset.
        renderer.requestReset();
        renderer.onDrawFrame(null);
        assertEquals(ComplicatedFragmentShader.source, RecordingGLES20.fragmentSource);
        // With no bitmap, the last texture bound is 0.
        assertEquals(0, RecordingGLES20.boundTexture);
        assertEquals(1.0f, uniform("u_value"), 1e-6f);
        float angle = uniform("u_rotateMatrix");
        renderer.onDrawFrame(null);
        // A zero delta means that at speed 0 the angle must stay exactly the same from frame to
        // frame.
        assertEquals("speed 0 stands still", angle, uniform("u_rotateMatrix"), 0f);

        Settings.speed = 100;
        renderer.requestReset();
        renderer.onDrawFrame(null);
        angle = uniform("u_rotateMatrix");
        renderer.onDrawFrame(null);
        assertTrue(uniform("u_rotateMatrix") > angle);
    }

    /** How far one frame after a drag across the screen moves the picture along s, 0..1. */
    private float scrollAfterDrag() {
        renderer.onDrawFrame(null);
        float before = uniform("u_time01s");
        // The drag runs 500 px to the right at y=900, close to half of the 1080-wide surface.
        renderer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 900, 0));
        renderer.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 600, 900, 0));
        renderer.onDrawFrame(null);
        // Adding 1 before taking the remainder keeps the difference in [0, 1) when u_time01s
        // wraps: 0.9 before and 0.2 after give (0.2−0.9+1)%1 = 0.3.
        return (uniform("u_time01s") - before + 1) % 1;
    }

    @Test
    public void touchDragPushesThePictureOnlyWithTouchOn() {
        // With touch off, the picture moves less than 0.05 in one frame. With touch on, the same
        // drag moves it more than 0.4.
        assertTrue(scrollAfterDrag() < 0.05f);
        Settings.touchEnabled = true;
        assertTrue(scrollAfterDrag() > 0.4f);
    }
}
