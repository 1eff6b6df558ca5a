/*
 * Shows the wallpaper's settings screen with a live preview. onCreate loads the four stored
 * integers into the static Settings fields and places a continuously drawn GLSurfaceView, backed
 * by the renderer from SpinRenderer.getInstance, inside a card. It then binds sliders and
 * checkboxes to handlers. Each handler writes the new value to Settings, stores it in Preferences
 * under the matching index and calls requestReset on the renderer. Icon entries open store pages
 * through a market URI, while the exit button and Back both close this screen and open the system
 * live wallpaper picker.
 */
package com.blogspot.dortetec.magicdistortionfree;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.blogspot.dortetec.magicdistortionfree.customize.AnimatedButton;
import com.blogspot.dortetec.magicdistortionfree.customize.Check;
import com.blogspot.dortetec.magicdistortionfree.customize.ImageText;
import com.blogspot.dortetec.magicdistortionfree.customize.ImageTextRealSize;
import com.blogspot.dortetec.magicdistortionfree.customize.SlideSet;

import unnamed.Preferences;
import unnamed.Settings;
import unnamed.SpinRenderer;

public class SettingsActivity extends AppCompatActivity {

    private GLSurfaceView glView;
    private CardView glFrame;
    private SpinRenderer renderer;
    private Preferences prefs;
    /**
     * Assigned only in onPause, so it stays null until the first pause; onDestroy interrupts
     * whatever thread it last held.
     */
    private Thread renderThread;

    /**
     * Returns the installed package's versionName for the preview title, or an empty string when
     * the lookup throws NameNotFoundException and info stays null.
     */
    private String getVersionName() {
        PackageManager manager;
        PackageInfo info = null;
        manager = this.getPackageManager();

        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignore) {
        }

        String version = "";
        if (info != null) {
            version = info.versionName;
        }

        return version;
    }

    /*=========================================================================================================    openMarketApp */
    private void openMarketApp(String appName) {
        // startActivity throws ActivityNotFoundException when no installed app handles the market
        // scheme; every exception here is swallowed, so a tap then does nothing.
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            // The argument is appended to a fixed package prefix, so each caller passes only the
            // last segment of the target package id.
            marketIntent.setData(Uri.parse("market://details?id=example.developer." + appName));
            startActivity(marketIntent);
        } catch (Exception ignore) {
        }
    }

    /**
     * Full Version
     */
    private void onMagicDistortionClick(View view) {
        openMarketApp("magicdistortion");
    }

    /*===========================================================================================================    Speed */
    private void onSpeedChanged(Integer speed) {
        Settings.speed = speed;
        // Index 1 is the same key LwpService reads back as speed, so the wallpaper picks up the
        // value the next time an engine is built.
        prefs.putInt(1, Settings.speed);
        renderer.requestReset();
    }

    /**
     * Open Store Surface Wave
     */
    private void onSurfaceWaveClick(View view) {
        openMarketApp("surfacewave");
    }

    /**
     * Open Store Surface Wave Free
     */
    private void onSurfaceWaveFreeClick(View view) {
        openMarketApp("surfacewavefree");
    }

    /**
     * Exit
     */
    private void onExitClick(View view) {
        openWallpaperChooser();
    }

    /*=========================================================================================================    Bright */
    private void onBrightChanged(Integer bright) {
        Settings.brightness = bright;
        // Index 2 holds brightness for both this screen and LwpService.
        prefs.putInt(2, Settings.brightness);
        renderer.requestReset();
    }

    /*===============================================================================================    Complicated */
    private void onComplicatedChanged(Boolean val) {
        Settings.complicatedEnabled = val;
        // Booleans are stored as 1 or 0, which matches the greater-than-zero test used when they
        // are read back.
        prefs.putInt(0, Settings.complicatedEnabled ? 1 : 0);
        renderer.requestReset();
    }

    /*-------------------------------------------------------------------------------------------------    Touch */
    private void onTouchChanged(Boolean val) {
        Settings.touchEnabled = val;
        // Index 3 holds the touch flag, stored as 1 or 0 like the complicated flag.
        prefs.putInt(3, Settings.touchEnabled ? 1 : 0);
        renderer.requestReset();
    }

    /*-------------------------------------------------------------------------------------------    Text Button */
    private void onRatingClick(View view) {
        openMarketApp("magicdistortionfree");
    }

    /*--------------------------------------------------------------------------------------    App */
    private void onDancingShapesClick(View view) {
        openMarketApp("dancingshapes");
    }

    private void onDancingShapesFreeClick(View view) {
        openMarketApp("dancingshapesfree");
    }

    private void onColorfulWaveClick(View view) {
        openMarketApp("colorfulwave");
    }

    private void onColorfulWaveFreeClick(View view) {
        openMarketApp("colorfulwavefree");
    }

    /**
     * Wrapped in a method so onPause can post it to the main looper as a runnable.
     */
    private void pauseGl() {
        glView.onPause();
    }

    private void resumeGl() {
        glView.onResume();
    }

    public void openWallpaperChooser() {
        // finish only marks the activity for removal, so the rest of this method still runs and
        // launches the picker.
        finish();
        Intent intent = new Intent();
        // From API 16 the picker opens directly on this app's LwpService component through
        // EXTRA_LIVE_WALLPAPER_COMPONENT. Older releases only offer the generic live wallpaper
        // chooser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            // REORDER_TO_FRONT brings an existing instance of the target activity forward instead
            // of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, LwpService.class));
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        }
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back does not simply pop this screen; it takes the same path as the exit button.
        openWallpaperChooser();
    }

    /*--------------------------------------------------------------------------------------    onCreate */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = Preferences.getInstance(getApplicationContext());

        // Same index mapping as LwpService: 0 complicated, 1 speed, 2 brightness, 3 touch.
        Settings.bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ultraviolet);
        Settings.complicatedEnabled = prefs.getInt(0) > 0;
        Settings.speed = prefs.getInt(1);
        Settings.brightness = prefs.getInt(2);
        Settings.touchEnabled = prefs.getInt(3) > 0;
        /*=======================================================================================================    View */
        setContentView(R.layout.settings);

        /*---------------------------------------------------------------------    GLSurfaceView */
        renderer = SpinRenderer.getInstance(getApplicationContext());
        // The title is built as the quoted app name, the version label, the versionName (empty
        // when lookup failed), then a line break and the preview label.
        String title = "\"" + getResources().getString(R.string.app_name) + "\" " + getResources().getString(R.string._version) + " " + getVersionName() + " \n" + getResources().getString(R.string._preview);
        ((AppCompatTextView) findViewById(R.id.preview_text)).setText(title);
        glFrame = (CardView) findViewById(R.id.opengl_frame);
        // The anonymous subclass forwards every touch to the renderer and returns true. Consuming
        // ACTION_DOWN keeps the view receiving the rest of each gesture.
        glView = new GLSurfaceView(this) {
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                renderer.onTouchEvent(ev);
                return true;
            }
        };
        // GLSurfaceView requires the client version to be set before setRenderer and throws
        // IllegalStateException otherwise.
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(renderer);
        // The preview always draws continuously, unlike the wallpaper, whose mode comes from
        // Wallpapers.getRenderMode.
        glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        // The GL view is built in code and added to the card rather than inflated from the layout;
        // onDestroy removes it again.
        glFrame.addView(glView);

        /*------------------------------------------------------------------    Next Text Buttons */
        ImageText next_text = (ImageText) findViewById(R.id.image_text_full_version);
        next_text.setText(getResources().getString(R.string._full_version));
        next_text.setIcon(getResources().getDrawable(R.drawable.magic_distortion));
        next_text.setOnClickListener(view -> onMagicDistortionClick(view));

        /*---------------------------------------------------------------------------    Slide Set */

        SlideSet slideSet = (SlideSet) findViewById(R.id.slide_set_speed);
        slideSet.setAsk(getResources().getString(R.string._select_speed));
        // Slider moves reach onSpeedChanged, which stores the value under index 1 and resets the
        // renderer.
        slideSet.setOnResultListener(speed -> onSpeedChanged(speed));

        // The speed is read from Preferences again just before the slider is positioned, so the
        // slider shows the stored value.
        Settings.speed = prefs.getInt(1);
        slideSet.setResult(Settings.speed);

        SlideSet brightSlide = (SlideSet) findViewById(R.id.slide_set_bright);
        brightSlide.setAsk(getResources().getString(R.string._select_bright));
        brightSlide.setOnResultListener(bright -> onBrightChanged(bright));

        Settings.brightness = prefs.getInt(2);
        // The brightness slider is initialised the same way from index 2.
        brightSlide.setResult(Settings.brightness);

        /*---------------------------------------------------------------------------    Check */
        Check check = (Check) findViewById(R.id.check_complicated_enabled);
        check.setText(getResources().getString(R.string._complicated_behavior));
        check.setOnCheckListener(isChecked -> onComplicatedChanged(isChecked));

        Settings.complicatedEnabled = prefs.getInt(0) > 0;
        // The checkbox is restored from the stored flag only after its listener has been attached.
        check.setCheckedNotify(Settings.complicatedEnabled, false);

        Check checkTouch = (Check) findViewById(R.id.check_touch_enabled);
        checkTouch.setText(getResources().getString(R.string._touch_enabled));
        checkTouch.setOnCheckListener(isChecked -> onTouchChanged(isChecked));

        Settings.touchEnabled = prefs.getInt(3) > 0;
        // The touch checkbox is restored from index 3 in the same way.
        checkTouch.setCheckedNotify(Settings.touchEnabled, false);
        /*---------------------------------------------------------------------    Text Buttons */
        ImageTextRealSize realText = (ImageTextRealSize) findViewById(R.id.image_text_rating);
        realText.setText(getResources().getString(R.string._rating_text));
        realText.setIcon(getResources().getDrawable(R.drawable.magic_distortion_free));
        realText.setOnClickListener(view -> onRatingClick(view));
        realText.applyBigIconSize();
        realText.applyLittleTextSize();

        /*----------------------------------------------------------------------    Next App Icons */

        ImageTextRealSize realText2 = (ImageTextRealSize) findViewById(R.id.image_text_dancing_shapes);
        realText2.setText(getResources().getString(R.string._dancing_shapes_text));
        realText2.setIcon(getResources().getDrawable(R.drawable.dancing_shapes));
        realText2.setOnClickListener(view -> onDancingShapesClick(view));
        realText2.applyBigIconSize();
        realText2.applyLittleTextSize();

        ImageTextRealSize realText3 = (ImageTextRealSize) findViewById(R.id.image_text_dancing_shapes_free);
        realText3.setText(getResources().getString(R.string._dancing_shapes_free_text));
        realText3.setIcon(getResources().getDrawable(R.drawable.dancing_shapes_free));
        realText3.setOnClickListener(view -> onDancingShapesFreeClick(view));
        realText3.applyBigIconSize();
        realText3.applyLittleTextSize();

        ImageTextRealSize realText4 = (ImageTextRealSize) findViewById(R.id.image_text_colorful_wave);
        realText4.setText(getResources().getString(R.string._colorful_wave_text));
        realText4.setIcon(getResources().getDrawable(R.drawable.colorful_wave));
        realText4.setOnClickListener(view -> onColorfulWaveClick(view));
        realText4.applyBigIconSize();
        realText4.applyLittleTextSize();

        ImageTextRealSize realText5 = (ImageTextRealSize) findViewById(R.id.image_text_colorful_wave_free);
        realText5.setText(getResources().getString(R.string._colorful_wave_free_text));
        realText5.setIcon(getResources().getDrawable(R.drawable.colorful_wave_free));
        realText5.setOnClickListener(view -> onColorfulWaveFreeClick(view));
        realText5.applyBigIconSize();
        realText5.applyLittleTextSize();
        ImageTextRealSize realText6 = (ImageTextRealSize) findViewById(R.id.image_text_surface_wave);
        realText6.setText(getResources().getString(R.string._surface_wave_text));
        realText6.setIcon(getResources().getDrawable(R.drawable.surface_wave));
        realText6.setOnClickListener(view -> onSurfaceWaveClick(view));
        realText6.applyBigIconSize();
        realText6.applyLittleTextSize();
        ImageTextRealSize realText7 = (ImageTextRealSize) findViewById(R.id.image_text_surface_wave_free);
        realText7.setText(getResources().getString(R.string._surface_wave_free_text));
        realText7.setIcon(getResources().getDrawable(R.drawable.surface_wave_free));
        realText7.setOnClickListener(view -> onSurfaceWaveFreeClick(view));
        realText7.applyBigIconSize();
        realText7.applyLittleTextSize();

        /*-----------------------------------------------------------------------------------    Buttons */

        AnimatedButton button = (AnimatedButton) findViewById(R.id.button_exit);
        // The exit button leads to openWallpaperChooser, which finishes this screen first.
        button.setOnClickListener(view -> onExitClick(view));

        /*-------------------------------------------------------------------    SpinRenderer Reset */

        renderer.requestReset();
    }

    @Override
    protected void onDestroy() {
        // Detaches the GL preview from the card before the activity is torn down.
        glFrame.removeAllViews();
        /*--------------------------------------------------------------------------------    Kill Threads */
        if (renderThread != null) {
            // Interrupts the thread captured at the last onPause; if no pause happened, the field
            // is null and this is skipped.
            renderThread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Posting defers glView.onPause to a later main-looper message instead of running it
        // inside this callback.
        new Handler(this.getMainLooper()).post(() -> pauseGl());
        super.onPause();
        // Read after super.onPause so onDestroy can later interrupt the renderer's current thread.
        renderThread = renderer.getRenderThread();
    }

    @Override
    protected void onResume() {
        // Resume is deferred to the main looper in the same way pause is.
        new Handler(this.getMainLooper()).post(() -> resumeGl());
        super.onResume();
    }

        /*--------------------------------------------------------------------------------    onStart */

    @Override
    protected void onStart() {
        super.onStart();
    }

        /*--------------------------------------------------------------------------------    onStop */

    @Override
    protected void onStop() {
        super.onStop();
    }
}
