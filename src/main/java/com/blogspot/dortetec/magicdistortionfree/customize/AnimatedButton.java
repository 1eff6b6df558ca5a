/*
 * A button that plays a scale animation on each click and calls the app's click listener only when
 * that animation ends. Clicks are ignored while an animation runs or while the button is disabled.
 * At construction it resizes the left compound drawable to 70% of the button_size dimension,
 * keeping its aspect ratio. setGray tints the background and swaps the icon for a grayscale copy.
 */
package com.blogspot.dortetec.magicdistortionfree.customize;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.blogspot.dortetec.magicdistortionfree.R;

import unnamed.DrawableTools;

public class AnimatedButton extends AppCompatButton {
    private Animation scaleAnimation;
    private View.OnClickListener clickListener;
    private AnimatedButton self = this;
    /**
     * True from the start of the animation until its end callback, which blocks restarting it
     * mid-run.
     */
    private boolean animating = false;
    private Drawable icon;
    /**
     * Built on the first setGray(true) and reused afterwards.
     */
    private Drawable grayIcon;

    public AnimatedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initIcon();
    }

    public AnimatedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initIcon();
    }

    private void initAnimation() {
        scaleAnimation = AnimationUtils.loadAnimation(self.getContext(), R.anim.scale);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The click is delivered only after the scale animation finishes
                if (clickListener != null) {
                    clickListener.onClick(self);
                }
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Expects a left compound drawable from the layout. Example: bounds of 40x20 give a proportion
     * of 2, and with button_size at 50px the side is 35, so the new bounds are 70x35 after
     * truncation to int.
     */
    private void initIcon() {
        self = this;

        icon = getCompoundDrawables()[0];
        float iconProportion = (float)icon.getBounds().width() / (float)icon.getBounds().height();
        float iconSideSize = getResources().getDimension(R.dimen.button_size) * 0.7f;
        float iconWidth = iconProportion * iconSideSize;
        Rect newBounds = new Rect(0, 0, (int)iconWidth, (int)iconSideSize);
        icon.setBounds(newBounds);
        setCompoundDrawables(icon, null, null, null);

        // Must run before any listener is set, because setOnClickListener wraps the listener only
        // when scaleAnimation is non-null.
        initAnimation();
    }

    private void startClickAnimation(View view) {
        if (isEnabled() & !animating) {
            animating = true;
            self.startAnimation(scaleAnimation);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled button is drawn at half opacity.
        this.setAlpha(enabled ? 1 : 0.5f);
    }

    /**
     * The MULTIPLY filter tints the background with darker_gray or dark_blue_1. Passing false
     * restores the original icon object.
     */
    public void setGray(boolean gray) {
        int grayColor = ContextCompat.getColor(getContext(), android.R.color.darker_gray);
        int normalColor = ContextCompat.getColor(getContext(), R.color.dark_blue_1);
        Drawable newIcon;
        if (gray) {
            getBackground().setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
            if (grayIcon == null) {
                grayIcon = DrawableTools.toGrayscale(icon);
            }
            newIcon = grayIcon;
        } else {
            getBackground().setColorFilter(normalColor, PorterDuff.Mode.MULTIPLY);
            newIcon = icon;
        }
        setCompoundDrawables(newIcon, null, null, null);
    }

    /**
     * The app's listener is kept aside and a wrapper is registered in its place, so a click starts
     * the animation and the kept listener runs from onAnimationEnd. If the animation is not loaded
     * yet, the listener is registered unchanged.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
        if (scaleAnimation != null) {
            l = (view) -> startClickAnimation(view);
        }
        super.setOnClickListener(l);
    }
}
