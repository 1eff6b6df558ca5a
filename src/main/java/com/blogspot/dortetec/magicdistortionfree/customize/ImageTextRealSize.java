/*
 * An ImageText that inflates its own layout and can enlarge its icon or shrink its label text
 * using dimension resources.
 */
package com.blogspot.dortetec.magicdistortionfree.customize;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blogspot.dortetec.magicdistortionfree.R;

public class ImageTextRealSize extends ImageText {
    public ImageTextRealSize(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageTextRealSize(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void inflateLayout() {
        // Runs from the superclass constructor. root still refers to this here, which gives the
        // constructor's context, because ImageText's context field is private.
        root = (ConstraintLayout) View.inflate(root.getContext(), R.layout.image_text_real_size, this);
    }

    public void applyBigIconSize() {
        // Minimum and maximum height both use big_image_size, pinning the icon height to that
        // pixel value.
        icon.setMinimumHeight((int)(icon.getContext().getResources().getDimension(R.dimen.big_image_size)));
        icon.setMaxHeight((int)(icon.getContext().getResources().getDimension(R.dimen.big_image_size)));
    }

    public void applyLittleTextSize() {
        // getDimension returns pixels, hence the COMPLEX_UNIT_PX unit.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, label.getContext().getResources().getDimension(R.dimen.little_text_size));
    }
}
