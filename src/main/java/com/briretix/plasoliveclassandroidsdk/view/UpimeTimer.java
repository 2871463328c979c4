/*
 * Shows a countdown. setTime displays the start value at once, then tick lowers it by one each
 * second. Once it reaches 0, tick stops posting itself.
 */
package com.briretix.plasoliveclassandroidsdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/** Counts down from the given seconds, one step a second, as mm:ss. */
public class UpimeTimer extends TextView {

    private int remaining;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (remaining > 0) {
                remaining--;
                showTime();
                postDelayed(this, 1000);
            }
        }
    };

    public UpimeTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTime(int seconds) {
        // Any pending tick is dropped first, so calling setTime again restarts the count instead
        // of running two countdowns at double speed.
        removeCallbacks(tick);
        remaining = seconds;
        showTime();
        postDelayed(tick, 1000);
    }

    private void showTime() {
        // For example, 90 seconds shows 01:30.
        setText(String.format(Locale.US, "%02d:%02d", remaining / 60, remaining % 60));
    }

    /** 0 is the white theme, 1 the dark one. */
    public void setMode(int mode) {
        setTextColor(mode == 0 ? Color.DKGRAY : Color.WHITE);
    }
}
