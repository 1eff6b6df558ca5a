/*
 * Exercises the screen's custom controls in the state SettingsActivity leaves them after a full
 * setup, using SettingsActivityTest's open, idle and text helpers. Each test drives a control
 * through clicks or setters. It then idles the main looper so that delayed click work has run
 * before it checks the activity, the shown dialogs or the values its listeners recorded.
 */
package com.blogspot.dortetec.magicdistortionfree;

import static com.blogspot.dortetec.magicdistortionfree.SettingsActivityTest.idle;
import static com.blogspot.dortetec.magicdistortionfree.SettingsActivityTest.open;
import static com.blogspot.dortetec.magicdistortionfree.SettingsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blogspot.dortetec.magicdistortionfree.customize.AnimatedButton;
import com.blogspot.dortetec.magicdistortionfree.customize.Check;
import com.blogspot.dortetec.magicdistortionfree.customize.ImageText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules of the screen's controls, on the controls as the screen sets them up.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    @Test
    public void animatedButtonDisabledDoesNotClickAndGrayModeUsesAGrayCopy() {
        SettingsActivity activity = open();
        AnimatedButton exit = activity.findViewById(R.id.button_exit);
        exit.setEnabled(false);
        // Disabling the button also halves its alpha, and the zero delta makes this an exact
        // match.
        assertEquals(0.5f, exit.getAlpha(), 0f);
        exit.performClick();
        idle();
        // Even after the looper is idled, a click on the disabled exit button must not finish the
        // activity, which an enabled exit click does.
        assertFalse(activity.isFinishing());

        Drawable icon = exit.getCompoundDrawables()[0];
        // The bounds are copied before gray mode is set, so that both the gray copy and the
        // restored original can be checked against the same size.
        Rect resized = new Rect(icon.getBounds());
        exit.setGray(true);
        // Gray mode swaps in a different drawable that carries a color filter, and the original
        // stays unfiltered, so leaving gray mode needs no undo step.
        assertNotSame(icon, exit.getCompoundDrawables()[0]);
        assertNotNull(exit.getCompoundDrawables()[0].getColorFilter());
        assertNull(icon.getColorFilter());
        assertEquals(resized, exit.getCompoundDrawables()[0].getBounds());
        exit.setGray(false);
        // Leaving gray mode must put back the very same instance, not another copy.
        assertSame(icon, exit.getCompoundDrawables()[0]);
        assertEquals(resized, icon.getBounds());
    }

    @Test
    public void checkSuppressesOneNotificationOnly() {
        Check check = open().findViewById(R.id.check_complicated_enabled);
        List<Boolean> heard = new ArrayList<>();
        List<Boolean> notified = new ArrayList<>();
        check.setUnnotifiedCheckListener(heard::add);
        check.setOnCheckListener(notified::add);

        // Passing false as the second argument means only the unnotified listener hears the
        // change.
        check.setCheckedNotify(true, false);
        assertEquals(List.of(true), heard);
        assertEquals(List.of(), notified);

        // The click turns the box from true to false, so both lists get false. The later notifying
        // call adds false to both again, which shows the earlier suppression covered one change
        // only and that the unnotified listener hears every change.
        check.findViewById(R.id.check_check_box).performClick();
        check.setCheckedNotify(false, true);
        assertEquals(List.of(true, false, false), heard);
        assertEquals(List.of(false, false), notified);
    }

    @Test
    public void imageTextIconsAndSizes() {
        SettingsActivity activity = open();
        ImageText fullVersion = activity.findViewById(R.id.image_text_full_version);
        fullVersion.findViewById(R.id.image_text_icon).performClick();
        // The icon click does not start the market activity at once; it starts only after the
        // looper is idled.
        assertNull("the click waits for the animation", shadowOf(activity).getNextStartedActivity());
        idle();
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        // A null icon falls back to R.drawable.empty rather than leaving the image view without a
        // drawable.
        fullVersion.setIcon((Drawable) null);
        ImageView icon = fullVersion.findViewById(R.id.image_text_icon);
        assertEquals(R.drawable.empty, shadowOf(icon.getDrawable()).getCreatedFromResId());

        ImageText rating = activity.findViewById(R.id.image_text_rating);
        // getDimension returns a float while getMaxHeight is an int, so the expected size is cast
        // down to match.
        assertEquals((int) activity.getResources().getDimension(R.dimen.big_image_size),
                ((ImageView) rating.findViewById(R.id.image_text_icon)).getMaxHeight());
        assertEquals(activity.getResources().getDimension(R.dimen.little_text_size),
                ((TextView) rating.findViewById(R.id.image_text_text)).getTextSize(), 0f);
    }

    @Test
    public void slideSetDialogOpensOnceAndCancelKeepsTheValue() {
        SettingsActivity activity = open();
        // The result text is read before any click, so the value can be checked again after the
        // dialog is cancelled.
        String shown = text(activity.findViewById(R.id.slide_set_speed), R.id.slide_set_result);
        activity.findViewById(R.id.slide_set_speed).performClick();
        idle();
        // A second click while the dialog is open must not stack another dialog, so exactly one
        // dialog has been shown.
        activity.findViewById(R.id.slide_set_speed).performClick();
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Speed", text(dialog.getWindow().getDecorView(), R.id.slide_set_dialog_title));
        SeekBar seek = dialog.findViewById(R.id.slide_set_dialog_seekbar);
        // The seek bar starts at the value the row displays, parsed from its text.
        assertEquals(Integer.parseInt(shown), seek.getProgress());
        seek.setProgress(20);
        // The value label follows the seek bar as soon as its progress changes, before OK or
        // cancel is pressed.
        assertEquals("20", text(dialog.getWindow().getDecorView(), R.id.slide_set_dialog_value));

        // Cancelling dismisses the dialog and leaves the row at its old value, even though the
        // seek bar was moved to 20.
        dialog.findViewById(R.id.slide_set_cancel_button).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(shown, text(activity.findViewById(R.id.slide_set_speed), R.id.slide_set_result));
    }
}
