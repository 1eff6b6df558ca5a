/*
 * Drives SettingsActivity through Robolectric and checks what it shows, where its clicks lead, and
 * where its settings go. It replaces GLSurfaceView and GLES20 with recording shadows so that GL
 * calls can be read back. The static open, idle and text helpers are shared with ControlsTest.
 * Preference slots 0 to 3 hold complicated, speed, brightness and touch, as the final test shows
 * by comparing prefs with Settings. That test ends by creating a wallpaper engine after zeroing
 * Settings, to prove the engine reloads what the screen stored.
 */
package com.blogspot.dortetec.magicdistortionfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blogspot.dortetec.magicdistortionfree.customize.SlideSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.Preferences;
import unnamed.RecordingGLES20;
import unnamed.Settings;
import unnamed.SpinRenderer;

/**
 * The settings screen as the launcher opens it, with the wallpaper engine beside it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SettingsActivityTest.RecordingGLSurfaceView.class, RecordingGLES20.class})
public class SettingsActivityTest {

    /** Keeps the pause and resume calls that reach a GLSurfaceView. */
    @Implements(GLSurfaceView.class)
    public static class RecordingGLSurfaceView extends ShadowGLSurfaceView {
        /**
         * The list is static, so it outlives each view and each test; any test that reads it must
         * clear it first.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected void onPause() {
            calls.add("pause");
        }

        @Implementation
        protected void onResume() {
            calls.add("resume");
        }
    }

    // Every call to getInstance here uses the same application, so tests that write prefs before
    // open() change what the activity reads.
    private final Preferences prefs = Preferences.getInstance(RuntimeEnvironment.getApplication());

    /** Lets the click animations end and the posted work run. */
    static void idle() {
        // The main looper's clock is moved forward one second, and every task due in that time
        // runs, including work that clicks post with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static SettingsActivity open() {
        // setup() takes the activity through create, start and resume before the looper is idled.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Opens the slide set's dialog, moves its seek bar and presses OK. */
    private static void slide(SlideSet slideSet, int progress) {
        slideSet.performClick();
        idle();
        // The most recently shown dialog is the one this click just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.slide_set_dialog_seekbar)).setProgress(progress);
        dialog.findViewById(R.id.slide_set_ok_button).performClick();
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aFirstStartShowsTheDefaults() {
        // A new process: no Preferences instance yet, nothing stored.
        ReflectionHelpers.setStaticField(Preferences.class, "instance", null);
        // A first start with no stored values shows speed 50, brightness 50, complicated off, and
        // Settings.touchEnabled false.
        SettingsActivity activity = open();
        assertEquals("50", text(activity.findViewById(R.id.slide_set_speed), R.id.slide_set_result));
        assertEquals("50", text(activity.findViewById(R.id.slide_set_bright), R.id.slide_set_result));
        assertFalse(((CheckBox) activity.findViewById(R.id.check_complicated_enabled).findViewById(R.id.check_check_box)).isChecked());
        assertFalse(Settings.touchEnabled);
    }

    @Test
    public void opensWithItsPreviewAndTheStoredValues() {
        // The values are stored before open(), so the activity must load them while it starts.
        prefs.putInt(1, 30);
        prefs.putInt(2, 70);
        prefs.putInt(3, 1);
        SettingsActivity activity = open();
        assertEquals("\"Distortion live wallpaper\" version 1.0 \nPreview", text(activity.getWindow().getDecorView(), R.id.preview_text));
        // The preview GLSurfaceView must be the first child of opengl_frame.
        assertTrue(((ViewGroup) activity.findViewById(R.id.opengl_frame)).getChildAt(0) instanceof GLSurfaceView);
        assertEquals("30", text(activity.findViewById(R.id.slide_set_speed), R.id.slide_set_result));
        assertEquals("70", text(activity.findViewById(R.id.slide_set_bright), R.id.slide_set_result));
        assertTrue(((CheckBox) activity.findViewById(R.id.check_touch_enabled).findViewById(R.id.check_check_box)).isChecked());
    }

    private static void assertOpensTheChooser(SettingsActivity activity) {
        assertTrue(activity.isFinishing());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Both exit paths end the same way: the activity is finishing and the next started intent
        // asks the wallpaper chooser to preselect LwpService.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(activity, LwpService.class), chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void exitAndBackFinishIntoTheWallpaperChooser() {
        SettingsActivity activity = open();
        activity.findViewById(R.id.button_exit).performClick();
        assertFalse("the click waits for the animation", activity.isFinishing());
        idle();
        assertOpensTheChooser(activity);

        activity = open();
        // Back finishes the activity at once, with no idle needed, unlike the exit button.
        activity.onBackPressed();
        assertOpensTheChooser(activity);
    }

    @Test
    public void eachCardOpensItsMarketPage() {
        SettingsActivity activity = open();
        // cards and apps are parallel arrays: index i pairs a card with the package suffix its
        // market link must name.
        int[] cards = {R.id.image_text_full_version, R.id.image_text_rating, R.id.image_text_dancing_shapes,
                R.id.image_text_dancing_shapes_free, R.id.image_text_colorful_wave, R.id.image_text_colorful_wave_free,
                R.id.image_text_surface_wave, R.id.image_text_surface_wave_free};
        String[] apps = {"magicdistortion", "magicdistortionfree", "dancingshapes", "dancingshapesfree",
                "colorfulwave", "colorfulwavefree", "surfacewave", "surfacewavefree"};
        for (int i = 0; i < cards.length; i++) {
            activity.findViewById(cards[i]).performClick();
            idle();
            Intent market = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, market.getAction());
            assertEquals("market://details?id=example.developer." + apps[i], market.getDataString());
        }
    }

    @Test
    public void pauseAndResumeReachTheGlView() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // setup() has already resumed the view once, so the list is cleared here to record only
        // this pause and resume.
        RecordingGLSurfaceView.calls.clear();
        controller.pause();
        idle();
        controller.resume();
        idle();
        // The order matters: exactly one pause followed by exactly one resume.
        assertEquals(List.of("pause", "resume"), RecordingGLSurfaceView.calls);
    }

    @Test
    public void eachChangeIsStoredAndReachesTheRendererAndTheNextEngine() {
        for (int slot = 0; slot < 4; slot++) {
            // Slots 1 and 2 (speed and brightness) start at 50, and slots 0 and 3 start at 0.
            prefs.putInt(slot, slot == 1 || slot == 2 ? 50 : 0);
        }
        SettingsActivity activity = open();
        SpinRenderer renderer = SpinRenderer.getInstance(activity);
        // The renderer is given a 1080x1920 surface before any frame is drawn.
        renderer.onSurfaceChanged(null, 1080, 1920);

        slide(activity.findViewById(R.id.slide_set_speed), 80);
        slide(activity.findViewById(R.id.slide_set_bright), 100);
        assertEquals("80", text(activity.findViewById(R.id.slide_set_speed), R.id.slide_set_result));
        activity.findViewById(R.id.check_complicated_enabled).findViewById(R.id.check_check_box).performClick();
        activity.findViewById(R.id.check_touch_enabled).findViewById(R.id.check_check_box).performClick();
        // Each box started at 0 and one click set it to 1, giving slots [1, 80, 100, 1] for
        // complicated, speed, brightness and touch.
        assertEquals(List.of(1, 80, 100, 1), List.of(prefs.getInt(0), prefs.getInt(1), prefs.getInt(2), prefs.getInt(3)));
        assertTrue(Settings.complicatedEnabled && Settings.touchEnabled);
        assertEquals(80, Settings.speed);
        assertEquals(100, Settings.brightness);

        renderer.onDrawFrame(null);
        // Brightness 100 gives u_value 1.0; SpinRendererTest shows that brightness 50 gives 0.6.
        assertEquals(1.0f, RecordingGLES20.uniforms.get("u_value"), 1e-6f);

        // Settings is cleared so the new engine can only get these values by reading them back
        // from prefs.
        Settings.speed = Settings.brightness = 0;
        Settings.complicatedEnabled = Settings.touchEnabled = false;
        Robolectric.setupService(LwpService.class).onCreateEngine();
        assertTrue(Settings.complicatedEnabled && Settings.touchEnabled);
        assertEquals(80, Settings.speed);
        assertEquals(100, Settings.brightness);
        // Creating the engine also loads the bitmap that Settings holds, and it is 128 pixels
        // wide.
        assertEquals(128, Settings.bitmap.getWidth());
    }
}
