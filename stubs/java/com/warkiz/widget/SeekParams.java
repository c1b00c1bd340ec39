/*
 * Stand-in for warkiz's SeekParams (com.warkiz.widget), which no registry serves: the values an
 * IndicatorSeekBar passes to OnSeekChangeListener.onSeeking while it moves.
 */
package com.warkiz.widget;

public class SeekParams {
    /** The current progress. */
    public int progress;
    /** Whether the move came from the user's touch. */
    public boolean fromUser;
}
