/*
 * A row that shows a question and the current integer value. On tap it plays a scale animation and
 * then opens a dialog whose seek bar picks a new value between min and max, with the bar's 0..100
 * progress mapped to and from that range. OK stores the value, updates the row and calls the
 * result listener, while cancel only closes the dialog. dialogShowing stops a second tap from
 * opening another dialog before the current one is dismissed.
 */
package com.blogspot.dortetec.magicdistortionfree.customize;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.blogspot.dortetec.magicdistortionfree.R;

import java.util.function.Consumer;

public class SlideSet extends ConstraintLayout {
    private Context context;
    private AppCompatTextView askView;
    private AppCompatTextView resultView;
    private Animation clickAnimation;
    private Consumer<Integer> resultListener;
    /**
     * Set when the open animation starts and cleared by the dialog's dismiss listener.
     */
    private boolean dialogShowing = false;

    private int result = 0;
    private int min = 0;
    private int max = 100;

    // Seek bar position (0..100) of the current result
    private int getProgress() {
        // Integer math truncates, and max - min is a divisor, so the range must not be empty. With
        // min 0 and max 100 the mapping is the identity, so a result of 37 gives 37.
        return 100 * (result - min) / (max - min);
    }

    private int progressToValue(int progress) {
        // The inverse of getProgress, up to truncation. For a range of 10..20, progress 50 would
        // give 10 + 50*10/100 = 15.
        return min + progress * (max - min) / 100;
    }


    public SlideSet(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlideSet(Context context, AttributeSet attrs, int defStyle) {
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
                // The dialog opens only after the animation ends.
                new SlideDialog(context).show();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void init(Context context) {
        this.context = context;
        View.inflate(context, R.layout.slide_set, this);
        askView = findViewById(R.id.slide_set_ask);
        resultView = findViewById(R.id.slide_set_result);
        initAnimation();
        // The row registers its own listener, so a click listener set later by other code would
        // replace this one.
        setOnClickListener(view -> startOpenAnimation(view));
    }

    private void startOpenAnimation(View view) {
        if (!dialogShowing) {
            dialogShowing = true;
            this.startAnimation(clickAnimation);
        }
    }

    public void setAsk(String text) {
        askView.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        askView.setAlpha(enabled ? 1 : 0.5f);
        resultView.setAlpha(enabled ? 1 : 0.5f);
    }

    public void setOnResultListener(Consumer<Integer> listener) {
        resultListener = listener;
    }

    /**
     * Only stores and shows the value. It does not call the result listener.
     */
    public void setResult(int result) {
        this.result = result;
        resultView.setText(String.valueOf(result));
    }

    private class SlideDialog extends Dialog {
        public SlideDialog(Context context) {
            super(context);
            init();
        }

        private void init() {
            setContentView(R.layout.slide_set_dialog);

            // The dialog is 95% of the screen width in pixels, so 1080 gives 1026.
            int width = (int)(SlideSet.this.getResources().getDisplayMetrics().widthPixels * 0.95);
            getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            // Touches outside the dialog do not close it.
            setCanceledOnTouchOutside(false);

            AppCompatTextView title = findViewById(R.id.slide_set_dialog_title);
            title.setText(askView.getText());

            AppCompatTextView minView = findViewById(R.id.slide_set_dialog_min);
            AppCompatTextView maxView = findViewById(R.id.slide_set_dialog_max);
            AppCompatTextView valueView = findViewById(R.id.slide_set_dialog_value);
            AppCompatSeekBar seek = findViewById(R.id.slide_set_dialog_seekbar);

            minView.setText(String.valueOf(min));
            maxView.setText(String.valueOf(max));
            valueView.setText(String.valueOf(result));
            // The bar starts at the position of the current result.
            seek.setProgress(getProgress());

            // Clears dialogShowing however the dialog closes, including the back key, so the row
            // can open it again.
            setOnDismissListener(dialogInterface -> onDismissed(dialogInterface));

            seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only the preview text follows the bar. result stays unchanged until OK.
                    valueView.setText(String.valueOf(progressToValue(progress)));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            ((AnimatedButton)findViewById(R.id.slide_set_ok_button)).setOnClickListener((clicked) -> onOkClicked(seek, clicked));
            ((AnimatedButton)findViewById(R.id.slide_set_cancel_button)).setOnClickListener((clicked) -> onCancelClicked(clicked));
        }

        private void dismissDialog() {
            super.dismiss();
        }

        // Dismissal is posted to the main thread
        @Override
        public void dismiss() {
            // super.dismiss is posted to the main looper, so the dialog closes after the current
            // click handling returns.
            new Handler(Looper.getMainLooper()).post(() -> dismissDialog());
        }

        private void onDismissed(DialogInterface dialogInterface) {
            dialogShowing = false;
        }

        /**
         * Progress is read before dismissing. setResult and the listener then run at once, before
         * the posted dismiss takes effect.
         */
        private void onOkClicked(AppCompatSeekBar seek, View view) {
            int progress = seek.getProgress();

            dismiss();
            setResult(progressToValue(progress));

            if (resultListener != null) {
                resultListener.accept(result);
            }
        }

        private void onCancelClicked(View view) {
            dismiss();
        }
    }
}
