/*
 * startTimer disables the button and runs a 60-second CountDownTimer whose ticks rewrite the label
 * once a second; stop, called on finish or on detach, cancels the timer, restores the saved label
 * and re-enables the button.
 */
package com.eltator.gamesdk.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * "Get code" button: after startTimer() it is disabled for 60 seconds and shows the seconds
 * left, then gets its text back.
 */
public class CountDownTimerButton extends Button {
    private static final long TOTAL_MS = 60 * 1000L;

    private CountDownTimer mTimer;
    private CharSequence mNormalText;

    public CountDownTimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        } else {
            // The label is saved only when no countdown is running, so a restart mid-countdown
            // keeps the original text instead of a seconds label.
            mNormalText = getText();
        }
        setEnabled(false);
        mTimer = new CountDownTimer(TOTAL_MS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so the first tick near 60000 ms shows 60 and 200 ms left shows 1
                // rather than 0.
                setText((millisUntilFinished + 999) / 1000 + "s后重新获取");
            }

            @Override
            public void onFinish() {
                stop();
            }
        };
        mTimer.start();
    }

    private void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            setText(mNormalText);
        }
        setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the timer when the view leaves its window, so ticks do not keep updating a
        // detached button.
        stop();
    }
}
