/*
 * As the seek bar moves, shows the share of a fixed byte size that the current step stands for, in
 * megabytes with two decimals.
 */
package com.sec.android.autobackup.ui;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Seekbar change listener for displaying storage usage.
 */
class UsageSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final AutoHomeActivity activity;

    final Long sizeBytes;

    final TextView label;

    UsageSeekBarListener(final AutoHomeActivity a, final Long s, final TextView l) {
        activity = a;
        sizeBytes = s;
        label = l;
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {

        // display in 2 decimal precision
        float size = ((int) ((float) progress /
                activity.seekbarSteps * (sizeBytes / 1000000L) * 100)) / 100.0f;
        // The size is cut to whole millions of bytes before scaling, then cut to two decimals;
        // e.g. 50 of 100 steps on 2,500,000,000 bytes gives 0.5 × 2500 = 1250.0MB.
        label.setText(String.valueOf(size) + "MB");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
