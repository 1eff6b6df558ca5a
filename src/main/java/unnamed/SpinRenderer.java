/*
 * Draws one textured full-screen quad with OpenGL ES 2.0 and animates it by feeding the shader two
 * scroll values in [0, 1] and a slowly turning 2x2 rotation each frame. onSurfaceCreated records
 * the render thread. onSurfaceChanged sizes the projection and the quad and then builds the shader
 * and texture. onDrawFrame updates the uniforms and draws. requestReset sets a volatile flag, so
 * another thread can make the next frame rebuild resources on the GL thread. Touch drags add a
 * swipe velocity that decays each frame, and Settings supplies the bitmap, shader choice,
 * brightness, speed and touch switch.
 */
package unnamed;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.MotionEvent;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SpinRenderer implements GLSurfaceView.Renderer {
    private static SpinRenderer instance;
    
    private Context appContext;
    private ShaderProgram shader;
    private Texture texture;

    private float[] modelMatrix;
    private float[] viewMatrix;
    private float[] viewModelMatrix;
    private float[] projectionMatrix;
    private float[] mvpMatrix;
    
    private float offsetX, offsetY, offsetZ;
    private FloatBuffer vertexBuffer;

    private Thread renderThread;
    private long createdTimeMs;
    private float previousTouchX, previousTouchY;
    private float touchX;
    private float touchY;
    /**
     * Volatile because requestReset can run off the render thread while onDrawFrame reads the
     * flag.
     */
    private volatile boolean resetPending = false;

    /**
     * scrollS and scrollT wrap into [0, 1]; step is the automatic per-frame advance, recomputed
     * each frame.
     */
    private float scrollS = 0, scrollT = 0, step, angle, speedFactor;
    private float swipeVelX;
    private float swipeVelY;
    /**
     * Sent as u_value; rebuildResources sets it from brightness, between 0.2 and 1.0.
     */
    private float effectStrength = 1;
    private float viewWidth, viewHeight, viewScale;
    /**
     * Milliseconds per frame since the frame clock last restarted; after 100 frames it can only
     * decrease.
     */
    private float avgFrameTime;
    private long surfaceStartMs, frameCount;
    /**
     * Holds cos, sin, -sin and cos of angle, sent as a 2x2 matrix.
     */
    private float[] rotateMatrix;
    private long lastDrawTimeMs;
    private int frameTick;

    /**
     * Only the application context is kept, so an Activity passed in is not held by the singleton;
     * later calls ignore their context.
     */
    public static SpinRenderer getInstance(Context context) {
        if (instance == null) {
            synchronized (SpinRenderer.class) {
                if (instance == null) {
                    instance = new SpinRenderer(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private SpinRenderer(Context context) {
        appContext = context;

        modelMatrix = new float[16];
        viewMatrix = new float[16];
        viewModelMatrix = new float[16];
        projectionMatrix = new float[16];
        mvpMatrix = new float[16];

        Matrix.setIdentityM(modelMatrix, 0);
        offsetX = offsetY = offsetZ = 0;

        // Camera at the origin looking down -Z with +Y up; with the identity model matrix,
        // viewModelMatrix equals this view matrix.
        Matrix.setLookAtM(viewMatrix, 0,
                0, 0, 0,
                0, 0, -1,
                0, 1, 0
        );
        Matrix.multiplyMM(viewModelMatrix, 0, viewMatrix, 0, modelMatrix, 0);

        // four vertices of three floats for a full-screen quad
        ByteBuffer bb = ByteBuffer.allocateDirect(4 * 4 * 3);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        ((Buffer) vertexBuffer).position(0);

        previousTouchX = previousTouchY = 0;

        speedFactor = 0.5f;
        lastDrawTimeMs = System.currentTimeMillis();
        createdTimeMs = System.currentTimeMillis();
        frameTick = 0;
        surfaceStartMs = System.currentTimeMillis();
        frameCount = 0;
        step = 0.004f;
        swipeVelX = swipeVelY = 0.0f;
        angle = 0.0f;
        rotateMatrix = new float[4];
    }

    public void requestReset() {
        resetPending = true;
    }

    /**
     * Maps a 0 to 100 percent onto min to max; e.g., 50 with 0.2 and 1.0 gives 0.6, and values
     * outside 0 to 100 extrapolate.
     */
    private float lerp(int percent, float min, float max) {
        return min + (percent * (max - min) / 100.0f);
    }

    /**
     * Runs from onSurfaceChanged and, after requestReset, from onDrawFrame, so GL objects are
     * created on the render thread. The old texture and program are released before new ones are
     * made; with no texture source, null is passed to setTexture.
     */
    private synchronized void rebuildResources() {
        if (texture != null)
            texture.release();
        texture = null;
        if (Settings.bitmap != null)
            texture = new Texture(Settings.bitmap);
        if (shader != null)
            shader.release();
        shader = Settings.complicatedEnabled ?
                new ShaderProgram(VertexShader.source, ComplicatedFragmentShader.source) :
                new ShaderProgram(VertexShader.source, PlainFragmentShader.source);
        effectStrength = lerp(Settings.brightness, 0.2f, 1.0f);
        shader.setTexture(texture, "u_texture0", 0);
        // Speed 100 gives 0.7 * 1.2 = 0.84, and speed 0 stops the automatic advance, leaving only
        // swipes.
        speedFactor = 0.7f * lerp(Settings.speed, 0.0f, 1.2f);
        // mvpMatrix must be filled first; onSurfaceChanged computes it before it calls here.
        shader.setMvp(mvpMatrix);
        shader.setAttribute(vertexBuffer, "a_vertex", 3);
    }

    /**
     * Wraps once to stay in [0, 1]; e.g., 0.98 + 0.05 becomes 0.03.
     */
    private void advanceTimeS(float amt) {
        scrollS += amt;
        if (scrollS > 1)
            scrollS -= 1;
        if (scrollS < 0)
            scrollS += 1;
    }

    /**
     * Same single wrap as advanceTimeS, for the second scroll value.
     */
    private void advanceTimeT(float amt) {
        scrollT += amt;
        if (scrollT > 1)
            scrollT -= 1;
        if (scrollT < 0)
            scrollT += 1;
    }

    /**
     * Set in onSurfaceCreated and null before the surface exists.
     */
    public Thread getRenderThread() {
        return renderThread;
    }

    // Orthographic projection
    void setOrthoM(float[] m, float left, float right, float bottom, float top, float near, float far) {
        float rl = right - left;
        float tb = top - bottom;
        float nf = far - near;

        m[0] = 2/rl;
        m[1] = 0;
        m[2] = 0;
        m[3] = -(right+left)/rl;

        m[4] = 0;
        m[5] = 2/tb;
        m[6] = 0;
        m[7] = -(top+bottom)/tb;

        m[8] = 0;
        m[9] = 0;
        m[10] = 2/nf;
        m[11] = -(far+near)/nf;

        m[12] = 0;
        m[13] = 0;
        m[14] = 0;
        m[15] = 1;
    }

    public void onScroll(float distanceX, float distanceY, float velocityX, float velocityY, int width, int height) {

    }

    /**
     * Maps pixel x from 0 to viewWidth onto -viewScale to +viewScale, widened by the aspect ratio
     * in landscape to match the quad's edges; e.g., width 1000, height 500 and x 750 give 2 * 2 *
     * 0.5 = 2.0.
     */
    private float normalizeX(MotionEvent e) {
        float x = e.getX();
        if (viewHeight > viewWidth) {
            return viewScale * (-(1.0f - ((x * 2.0f) / viewWidth)));
        } else {
            float aspectRatio = viewWidth / viewHeight;
            return viewScale * aspectRatio * (-(1.0f - ((x * 2.0f) / viewWidth)));
        }
    }

    /**
     * Flips y so up is positive; in portrait it stretches by height over width to match the quad's
     * top and bottom.
     */
    private float normalizeY(MotionEvent e) {
        float y = e.getY();
        if (viewHeight > viewWidth) {
            return viewScale * (1.0f - ((y * 2.0f) / viewHeight)) * (viewHeight / viewWidth);
        } else {
            return viewScale * (1.0f - ((y * 2.0f) / viewHeight));
        }
    }

    public void onTouchEvent(MotionEvent e) {
        if (!Settings.touchEnabled)
            return;
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            previousTouchX = normalizeX(e);
            previousTouchY = normalizeY(e);
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            touchX = normalizeX(e);
            touchY = normalizeY(e);

            float moveX = (touchX - previousTouchX);
            float moveY = (touchY - previousTouchY);
            // moveY flips on the right half of the view and moveX on the lower half.
            if (touchX > 0)
                moveY = -moveY;
            if (touchY < 0)
                moveX = -moveX;
            // Subtracting step cancels the automatic advance in the next frame, so that frame
            // scrolls by exactly 0.3 of the drag.
            swipeVelX = moveX * 0.3f - step;
            swipeVelY = moveY * 0.3f  - step;

            previousTouchX = touchX;
            previousTouchY = touchY;
        }
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        // Frame statistics restart after a rebuild, so the rebuild's own time does not inflate
        // avgFrameTime.
        if (resetPending) {
            resetPending = false;
            rebuildResources();
            surfaceStartMs = System.currentTimeMillis();
            frameCount = 0;
        }

        // keep at least 30 ms between frames
        long deltaMs = System.currentTimeMillis() - lastDrawTimeMs;
        if (deltaMs < 30)
            try {
                // Sleeps for the remainder; e.g., 12 ms after the last frame it sleeps 18 ms, and
                // an interrupt just ends the sleep early.
                Thread.sleep(30 - deltaMs);
            } catch (InterruptedException e) {

            }
        lastDrawTimeMs = System.currentTimeMillis();

        ++frameCount;
        float ms = (float)(System.currentTimeMillis() - surfaceStartMs);
        float avgMs = ms / (float)frameCount;
        // e.g., 3300 ms over 110 frames gives 30 ms, and a later average of 35 ms is ignored.
        avgFrameTime = (frameCount > 100) ? Math.min(avgFrameTime, avgMs) : avgMs;

        // animation step scaled by the average frame time
        step = 0.0002f * speedFactor * avgFrameTime;

        // e.g., speed 50 gives speedFactor 0.42, so at 30 ms per frame step is 0.0002 * 0.42 * 30
        // = 0.00252.
        advanceTimeS(step + swipeVelX);
        shader.setUniform(scrollS, "u_time01s");
        advanceTimeT(step + swipeVelY);
        shader.setUniform(scrollT, "u_time01t");

        // Swipe velocity loses 15% per frame; after 20 frames about 4% remains.
        swipeVelX *= 0.85f;
        swipeVelY *= 0.85f;

        // angle grows without bound; only its cosine and sine are used.
        angle += step * 1;
        rotateMatrix[0] = (float)Math.cos(angle);
        rotateMatrix[1] = (float)Math.sin(angle);
        rotateMatrix[2] = -(float)Math.sin(angle);
        rotateMatrix[3] = (float)Math.cos(angle);
        shader.setUniformMatrix(rotateMatrix, "u_rotateMatrix");

        shader.setUniform(effectStrength, "u_value");

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Four strip vertices form the two triangles of the quad written in onSurfaceChanged.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        float left;
        float bottom;
        float top;
        float right;
        float v0x, v0y;
        float v1x, v1y;
        float v2x, v2y;
        float v3x, v3y;
        viewWidth = width;
        viewHeight = height;
        viewScale = 2.0f;
        
        // The short side spans -2 to 2 and the long side is stretched by the aspect ratio; e.g.,
        // 1920x1080 gives x from about -3.56 to 3.56.
        if (width > height) {
            float aspectRatio = (float)width / (float)height;
            left = -2.0f * aspectRatio;
            bottom = -2;
            top = 2;
            right = 2.0f * aspectRatio;
            
            // The order top-left, bottom-left, top-right, bottom-right lets a triangle strip cover
            // the rectangle.
            v0x = left; v0y = top;
            v1x = left; v1y = bottom;
            v2x = right; v2y = top;
            v3x = right; v3y = bottom;
        } else {
            float aspectRatio = (float)height / (float)width;
            left = -2;
            bottom = -2.0f * aspectRatio;
            top = 2.0f * aspectRatio;
            right = 2;
            
            v0x = left; v0y = top;
            v1x = left; v1y = bottom;
            v2x = right; v2y = top;
            v3x = right; v3y = bottom;
        }
        
        setOrthoM(projectionMatrix, left, right, bottom, top, -1, 1);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewModelMatrix, 0);
        float[] geo = new float[]{
                v0x, v0y, 0,
                v1x, v1y, 0,
                v2x, v2y, 0,
                v3x, v3y, 0
        };
        ((Buffer) vertexBuffer).position(0);
        // The position is reset before the put so the write starts at 0, and again after so the
        // attribute reads from the start.
        vertexBuffer.put(geo);
        ((Buffer) vertexBuffer).position(0);
        // Runs only after mvpMatrix and vertexBuffer are filled, because rebuildResources hands
        // both to the shader.
        rebuildResources();
        surfaceStartMs = System.currentTimeMillis();
        frameCount = 0;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glHint(GLES20.GL_GENERATE_MIPMAP_HINT, GLES20.GL_NICEST);
        // Records the GL thread for getRenderThread.
        renderThread = Thread.currentThread();
        surfaceStartMs = System.currentTimeMillis();
        frameCount = 0;
    }
}
