package com.selvator.lock.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import com.raldato.base.event.OnClickedListener;
import com.raldato.widgets.ESButton;

/**
 * Button that asks for a verification code: a click calls the listener's onClicked(), then the
 * button counts down from 60s, disabled, and gets its own text back when the time is up.
 */
public class ESButtonCountDown extends ESButton {
    private OnClickedListener listener;

    public ESButtonCountDown(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClickedListener(OnClickedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (listener != null) {
            listener.onClicked();
        }
        final CharSequence text = getText();
        setEnabled(false);
        new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up, so the first tick shows "60s" and the last "1s".
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                setText(text);
                setEnabled(true);
            }
        }.start();
        return handled;
    }
}
