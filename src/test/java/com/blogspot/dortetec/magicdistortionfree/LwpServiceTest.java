/*
 * Checks that the wallpaper engine starts its own GL render thread when its surface is created and
 * ends it after teardown. It finds that thread by comparing the threads named "GLThread…" before
 * and after onSurfaceCreated.
 */
package com.blogspot.dortetec.magicdistortionfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/**
 * The wallpaper engine as the wallpaper framework drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class LwpServiceTest {

    private static Set<Thread> glThreads() {
        Set<Thread> threads = new HashSet<>();
        // getAllStackTraces gives a snapshot of the live threads, so each call reflects the moment
        // it is made.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("GLThread")) {
                threads.add(thread);
            }
        }
        return threads;
    }

    @Test
    public void destroyedEngineEndsItsGlThread() throws InterruptedException {
        WallpaperService.Engine engine = Robolectric.setupService(LwpService.class).onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        Set<Thread> before = glThreads();
        engine.onSurfaceCreated(holder);
        Set<Thread> started = glThreads();
        // Threads left running by other tests in the same JVM are removed, so only the thread this
        // engine started is counted.
        started.removeAll(before);
        assertEquals(1, started.size());

        engine.onSurfaceDestroyed(holder);
        engine.onDestroy();
        Thread glThread = started.iterator().next();
        // The join waits at most 2000 ms, so isAlive tells apart a thread that ended from one that
        // was still running at the timeout.
        glThread.join(2000);
        assertFalse(glThread.isAlive());
    }
}
