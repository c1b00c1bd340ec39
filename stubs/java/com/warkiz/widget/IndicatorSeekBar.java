/*
 * Stand-in for warkiz's IndicatorSeekBar (com.warkiz.widget), which no registry serves.
 * A layout-inflatable FrameLayout wrapping a plain android.widget.SeekBar; it takes android:max
 * and android:progress from XML, reports moves to an OnSeekChangeListener and gives getProgress().
 */
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * Wraps a platform SeekBar that fills the width and passes its moves and touches on to one
 * OnSeekChangeListener, which may be null.
 */
public class IndicatorSeekBar extends FrameLayout {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final SeekBar seekBar;
    private OnSeekChangeListener listener;

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        seekBar = new SeekBar(context);
        if (attrs != null) {
            // Reads android:max and android:progress, unlike the library, which reads its own isb_
            // attributes.
            seekBar.setMax(attrs.getAttributeIntValue(ANDROID_NS, "max", 100));
            seekBar.setProgress(attrs.getAttributeIntValue(ANDROID_NS, "progress", 0));
        }
        addView(seekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (listener != null) {
                    SeekParams params = new SeekParams();
                    params.progress = progress;
                    params.fromUser = fromUser;
                    listener.onSeeking(params);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (listener != null) listener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return seekBar.getProgress();
    }
}
