/*
 * Stand-in for warkiz's OnSeekChangeListener (com.warkiz.widget), which no registry serves: the
 * callbacks of an IndicatorSeekBar (progress changes, touch start and touch release).
 */
package com.warkiz.widget;

public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
