/*
 * Runs in NATIVE graphics mode, so drawing the decor view into a Bitmap produces real pixels. The
 * w360dp-h1200dp qualifier sets the window size. The screen part only prints texts after setup and
 * an idle. The wallpaper part calls the engine in the order the framework does (created, changed,
 * visible) before reading the static Settings that the engine loaded.
 */
package com.blogspot.dortetec.magicdistortionfree;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import unnamed.Settings;

/**
 * The start, not a test: opens the settings screen as the launcher does, saves a picture of its
 * window (tall enough for all of it) to target/settings.png and prints its texts, then starts the wallpaper as the picker does
 * and prints what its engine loaded. Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp")
public class Start {
    @Test
    public void start() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // idle() runs only the tasks already due and does not move the clock forward, unlike the
        // idleFor used in the tests.
        shadowOf(Looper.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the picture covers the whole window.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/settings.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Settings screen (picture in target/settings.png):");
        printTexts(activity.findViewById(android.R.id.content));

        LwpService service = Robolectric.setupService(LwpService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
        engine.onVisibilityChanged(true);
        System.out.println("Wallpaper engine started on a 1080x1920 surface with: texture "
                + Settings.bitmap.getWidth() + "x" + Settings.bitmap.getHeight()
                + ", speed " + Settings.speed + ", brightness " + Settings.brightness
                + ", complicated " + Settings.complicatedEnabled + ", touch " + Settings.touchEnabled);
    }

    private static void printTexts(View view) {
        // TextViews with text are printed on one line each, with newlines shown as " / ", and
        // compound buttons add their checked state.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString().replace("\n", " / ");
            System.out.println("  " + text + (view instanceof CompoundButton ? ": " + ((CompoundButton) view).isChecked() : ""));
        }
        // A compound button with no label is printed as a box, marked x when checked.
        if (view instanceof CompoundButton && ((TextView) view).getText().length() == 0) {
            System.out.println("    [" + (((CompoundButton) view).isChecked() ? "x" : " ") + "]");
        }
        // Children are visited depth first in layout order, so the printed lines follow the screen
        // from top to bottom.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
