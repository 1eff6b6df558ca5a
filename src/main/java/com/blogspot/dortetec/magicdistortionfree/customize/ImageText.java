/*
 * A compound view of an icon button and a text label in a card, inflated by an overridable
 * inflateLayout. Taps on the icon are forwarded to the whole view. A listener given to
 * setOnClickListener runs only after a scale animation of the view ends. Taps during the animation
 * or while disabled are ignored, and setEnabled dims both the icon and the label.
 */
package com.blogspot.dortetec.magicdistortionfree.customize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.blogspot.dortetec.magicdistortionfree.R;

public class ImageText extends ConstraintLayout {
    /**
     * Starts as this, and inflateLayout reassigns it to the result of View.inflate, which with a
     * parent given is that same parent.
     */
    protected ConstraintLayout root = this;
    protected AppCompatTextView label;
    protected AppCompatImageButton icon;
    /**
     * Assigned in init before inflateLayout runs, since the base inflateLayout reads it.
     */
    private Context context;
    private CardView card;
    private Animation clickAnimation;
    private OnClickListener clickListener;
    private boolean animating = false;

    public ImageText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void initAnimation() {
        clickAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale);
        clickAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (clickListener != null) {
                    clickListener.onClick(root);
                }
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Order matters here. The context is stored before inflateLayout reads it, the child lookups
     * need the inflated layout, and the animation exists before outside code sets a click
     * listener.
     */
    private void init(Context context) {
        this.context = context;
        inflateLayout();
        card = findViewById(R.id.image_text_cardview);
        icon = findViewById(R.id.image_text_icon);
        label = findViewById(R.id.image_text_text);
        initAnimation();
        // A tap on the inner button would not reach this view's listener, so it is rerouted
        // through performClick on the root, which runs the animated wrapper.
        icon.setOnClickListener(view -> forwardClick(view));
    }

    private void forwardClick(View view) {
        root.performClick();
    }

    private void startClickAnimation(View view) {
        if (isEnabled() & !animating) {
            animating = true;
            this.startAnimation(clickAnimation);
        }
    }

    /**
     * Subclasses override this to inflate another layout. It is called from the constructor,
     * before subclass field initializers run.
     */
    protected void inflateLayout() {
        root = (ConstraintLayout) View.inflate(context, R.layout.image_text, this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        card.setEnabled(enabled);
        icon.setEnabled(enabled);
        // This alpha is on the 0..255 scale, so 128 is about half, matching the label's 0.5f.
        icon.setAlpha(enabled ? 255 : 128);
        label.setAlpha(enabled ? 1 : 0.5f);
    }

    public void setIcon(int iconResource) {
        icon.setImageDrawable(ContextCompat.getDrawable(context, iconResource));
    }

    /**
     * A null bitmap shows the empty drawable instead of leaving the old image.
     */
    public void setIcon(Bitmap bitmap) {
        if (bitmap == null) {
            icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.empty));
        } else {
            icon.setImageBitmap(bitmap);
        }
    }

    /**
     * A null drawable likewise falls back to the empty drawable.
     */
    public void setIcon(Drawable drawable) {
        if (drawable == null) {
            icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.empty));
        } else {
            icon.setImageDrawable(drawable);
        }
    }

    /**
     * The listener is kept aside and run from onAnimationEnd. The registered wrapper only starts
     * the animation, and the listener is registered directly if the animation is not loaded yet.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
        if (clickAnimation != null) {
            l = (view) -> startClickAnimation(view);
        }
        super.setOnClickListener(l);
    }

    public void setText(String text) {
        label.setText(text);
    }
}
