/*
 * A compound view pairing a label with a checkbox, inflated from a layout, that reports check
 * changes to two optional listeners. The unnotified listener hears every change. The check
 * listener can be skipped for one change by calling setCheckedNotify with notify false.
 */
package com.blogspot.dortetec.magicdistortionfree.customize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.blogspot.dortetec.magicdistortionfree.R;

import java.util.function.Consumer;

public class Check extends ConstraintLayout {
    private Context context;
    private AppCompatCheckBox checkBox;
    private AppCompatTextView label;
    private Consumer<Boolean> unnotifiedListener;
    private Consumer<Boolean> checkListener;
    private boolean notifyEnabled = true;

    /**
     * notifyEnabled is reset at the end, so a suppression covers only this one notification.
     */
    private void notifyCheck(boolean checked) {
        if (unnotifiedListener != null) {
            unnotifiedListener.accept(checked);
        }
        if (notifyEnabled & checkListener != null) {
            checkListener.accept(checked);
        }
        notifyEnabled = true;
    }

    public Check(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Check(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        View.inflate(context, R.layout.check, this);
        label = findViewById(R.id.check_text);
        checkBox = findViewById(R.id.check_check_box);

        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckChanged(buttonView, isChecked));
    }

    private void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
        notifyCheck(isChecked);
    }

    /**
     * If the box already has the requested state, setChecked would fire no change event, so
     * notifyCheck is called directly to deliver the listeners and reset the flag. Example: the box
     * is checked and setCheckedNotify(true, false) is called, so only the unnotified listener
     * runs.
     */
    public void setCheckedNotify(boolean checked, boolean notify) {
        notifyEnabled = notify;
        if(checkBox.isChecked() == checked) {
            notifyCheck(checked);
        } else {
            checkBox.setChecked(checked);
        }
    }

    public void setOnCheckListener(Consumer<Boolean> listener) {
        checkListener = listener;
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void setUnnotifiedCheckListener(Consumer<Boolean> listener) {
        unnotifiedListener = listener;
    }
}
