/*
 * Runs an OpenGL renderer inside a live wallpaper by giving each engine a GLSurfaceView that draws
 * into the engine's own surface holder. Setter calls and surface callbacks that arrive before the
 * surface exists are captured as runnables and replayed in arrival order when onSurfaceCreated
 * builds the view. Calls made after that go straight to the view. A per-engine lock guards the
 * view and the queue, so the wallpaper callbacks and the setters run one at a time. onDestroy
 * detaches the view to end its render thread.
 */
package com.blogspot.dortetec.magicdistortionfree;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public abstract class MagicDistortionWallpaper extends WallpaperService {
    /**
     * GLSurfaceView ends its render thread and releases EGL only when it is detached from a
     * window, which the engine's view never is; detach does that.
     */
    static class DetachableGLSurfaceView extends GLSurfaceView {
        DetachableGLSurfaceView(Context context) {
            super(context);
        }

        /**
         * Calls the protected onDetachedFromWindow hook so the engine, which is not a subclass of
         * the view, can trigger it.
         */
        void detach() {
            onDetachedFromWindow();
        }
    }

    public class GlEngine extends Engine {
        /**
         * Guards glView and pendingActions, and every method below takes it. Replayed actions
         * re-enter these methods while onSurfaceCreated already holds the lock, which works
         * because Java monitors are reentrant.
         */
        private Object lock = new Object();
        /**
         * Null until the first onSurfaceCreated, then kept for the rest of the engine's life.
         */
        private DetachableGLSurfaceView glView = null;
        // Calls made before the surface exists are queued and replayed once the GL view is created
        private List<Runnable> pendingActions = new ArrayList<>();
        private int renderMode;

        /**
         * Looks the method up by reflection. If the method is absent, the call is dropped without
         * queueing, and failures on invoke are ignored the same way. GLSurfaceView needs the
         * client version before setRenderer, and the queue keeps that order when both calls come
         * early.
         */
        public void setEglContextVersion(final int version) {
            synchronized (lock) {
                final Method method;
                try {
                    method = GLSurfaceView.class.getMethod("setEGLContextClientVersion", int.class);
                } catch (NoSuchMethodException e) {
                    return;
                }
                if (glView != null) {
                    try {
                        method.invoke(glView, version);
                    } catch (IllegalAccessException e) {
                        return;
                    } catch (InvocationTargetException e) {
                        return;
                    }
                } else {
                    // The replayed runnable calls this method again once glView is set, so it
                    // takes the direct branch.
                    pendingActions.add(new Runnable() {
                        @Override
                        public void run() {
                            setEglContextVersion(version);
                        }
                    });
                }
            }
        }

        public void setRenderMode(final int mode) {
            synchronized (lock) {
                if (glView != null) {
                    glView.setRenderMode(mode);
                } else {
                    renderMode = mode;
                    pendingActions.add(new Runnable() {
                        @Override
                        public void run() {
                            setRenderMode(mode);
                        }
                    });
                }
            }
        }

        /**
         * Attaching a renderer starts the view's GL thread. Pausing it at once when the engine is
         * hidden keeps it idle until onVisibilityChanged resumes it.
         */
        public void setRenderer(final GLSurfaceView.Renderer renderer) {
            synchronized (lock) {
                if (glView != null) {
                    glView.setRenderer(renderer);
                    if (!isVisible()) {
                        glView.onPause();
                    }
                } else {
                    pendingActions.add(new Runnable() {
                        @Override
                        public void run() {
                            setRenderer(renderer);
                        }
                    });
                }
            }
        }

        @Override
        public void onSurfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
            synchronized (lock) {
                if (glView != null) {
                    glView.surfaceChanged(holder, format, width, height);
                } else {
                    // Holder, format and size are captured so the replay passes the same values
                    // the engine received.
                    pendingActions.add(new Runnable() {
                        @Override
                        public void run() {
                            onSurfaceChanged(holder, format, width, height);
                        }
                    });
                }
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            synchronized (lock) {
                // The view is built only on the first surface creation. Later creations reuse it
                // and only forward surfaceCreated.
                if (glView == null) {
                    // The GL view draws into the wallpaper engine's surface instead of its own
                    glView = new DetachableGLSurfaceView(MagicDistortionWallpaper.this) {
                        @Override
                        public SurfaceHolder getHolder() {
                            return GlEngine.this.getSurfaceHolder();
                        }
                    };
                    // Replay runs before surfaceCreated is forwarded, so the queued configuration
                    // is applied before the view sees the surface, and each replayed call finds
                    // glView set.
                    for(Runnable r: pendingActions) {
                        r.run();
                    }
                    // Emptying the list drops the captured runnables and the holders and renderers
                    // they reference.
                    pendingActions.clear();
                }
                glView.surfaceCreated(holder);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            synchronized (lock) {
                if (glView != null) {
                    glView.surfaceDestroyed(holder);
                }
            }
        }

        @Override
        public void onDestroy() {
            // The base engine is destroyed first, then detaching ends the GL render thread and
            // releases EGL.
            super.onDestroy();
            synchronized (lock) {
                if (glView != null) {
                    glView.detach();
                }
            }
        }

        @Override
        public void onVisibilityChanged(final boolean visible) {
            super.onVisibilityChanged(visible);
            synchronized (lock) {
                if (glView != null) {
                    if (visible) {
                        glView.onResume();
                    } else {
                        glView.onPause();
                    }
                } else {
                    // Unlike the other queued actions, this one uses the view directly instead of
                    // re-entering the method. It relies on glView being non-null when it runs,
                    // which holds because replay happens right after construction.
                    pendingActions.add(new Runnable() {
                        @Override
                        public void run() {
                            if (visible) {
                                glView.onResume();
                            } else {
                                glView.onPause();
                            }
                        }
                    });
                }
            }
        }
    }
}
