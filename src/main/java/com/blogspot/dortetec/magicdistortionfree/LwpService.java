/*
 * Runs the live wallpaper. The service hands the system a GL engine whose constructor reads four
 * stored integers into the static Settings fields. It then attaches the renderer returned by
 * SpinRenderer.getInstance and takes its render mode from Wallpapers.getRenderMode. Home-screen
 * scroll offsets and touch events go from the engine straight to that renderer. When the service
 * is destroyed, it interrupts the renderer's thread.
 */
package com.blogspot.dortetec.magicdistortionfree;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import unnamed.Preferences;
import unnamed.Settings;
import unnamed.SpinRenderer;
import unnamed.Wallpapers;

public class LwpService extends MagicDistortionWallpaper {

    /**
     * Set by each engine's constructor and read by the service's onDestroy, so it holds the
     * renderer obtained by the latest engine.
     */
    private SpinRenderer renderer;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public WallpaperService.Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    @Override
    public void onDestroy() {
        // Both checks are needed: no engine may have been built yet, and the renderer may have no
        // thread to stop.
        if (renderer != null && renderer.getRenderThread() != null) {
            renderer.getRenderThread().interrupt();
        }
        super.onDestroy();
    }

    class WallpaperEngine extends GlEngine {

        private Preferences prefs;

        public WallpaperEngine() {
            super();
            prefs = Preferences.getInstance(getApplicationContext());
            loadSettings(getApplicationContext());
            // The GL version is set before the renderer is attached, the same order the
            // SettingsActivity preview uses.
            setEglContextVersion(2);
            renderer = SpinRenderer.getInstance(getApplicationContext());
            setRenderer(renderer);
            setRenderMode(Wallpapers.getRenderMode(getApplicationContext()));
        }

        private void loadSettings(Context context) {
            Settings.bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ultraviolet);
            // Index mapping shared with SettingsActivity: 0 complicated flag, 1 speed, 2
            // brightness, 3 touch flag. A flag counts as on only when its stored value is above
            // zero.
            Settings.complicatedEnabled = prefs.getInt(0) > 0;
            Settings.speed = prefs.getInt(1);
            Settings.brightness = prefs.getInt(2);
            Settings.touchEnabled = prefs.getInt(3) > 0;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            renderer.onScroll(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            renderer.onTouchEvent(event);
        }
    }
}
