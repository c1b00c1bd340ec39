/*
 * Lays the secondary layer against the right padding edge and the main layer at the left padding
 * plus mainLeft, so moving mainLeft between 0 and minus the secondary width uncovers the actions.
 * A ViewDragHelper captures only the main layer, clamps it horizontally into that range and keeps
 * it fixed vertically; onViewPositionChanged copies each move into mainLeft so the next layout
 * pass keeps the position. Settling is animated through computeScroll, which keeps posting frames
 * while the helper is still moving the view. Without a second child there is no range and touches
 * get the ViewGroup's default handling.
 */
package com.selveno.call_a_com.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A list row of two layers: the first child is the secondary layer (the row's actions, at the
 * right edge, behind), the second the main layer. Swiping the main layer to the left reveals the
 * secondary one; it settles open or closed on release, and {@link #close(boolean)} closes it.
 */
public class SwipeRevealLayout extends ViewGroup {

    private final ViewDragHelper dragHelper;
    /** Left edge of the main layer: 0 when closed, minus the secondary layer's width when open. */
    private int mainLeft;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A sensitivity of 1 uses the helper's normal touch slop.
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    /**
     * Slides the main layer back over the secondary one, animated or at once.
     */
    public void close(boolean animation) {
        View main = getMainView();
        if (main == null) {
            return;
        }
        if (animation) {
            // smoothSlideViewTo only starts the slide, and the frame posted here runs
            // computeScroll, which moves it on; it returns false when the view is already in
            // place.
            if (dragHelper.smoothSlideViewTo(main, getPaddingLeft(), main.getTop())) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            // Any running drag or settle is cancelled first, so the helper does not move the view
            // again after the jump.
            dragHelper.abort();
            // Offsets by the difference rather than laying out again; for example, a main layer at
            // left -120 with 0 padding moves by +120.
            main.offsetLeftAndRight(getPaddingLeft() - main.getLeft());
            mainLeft = 0;
        }
    }

    private View getSecondaryView() {
        // With a single child that child is the main layer and there is no secondary one.
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View getMainView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private int revealRange() {
        View secondary = getSecondaryView();
        // This uses the measured width, so it is valid only after onMeasure; before that it is 0
        // and nothing can be revealed.
        return secondary == null ? 0 : secondary.getMeasuredWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The row is as wide and as tall as its largest layer, plus padding.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, child.getMeasuredWidth());
            height = Math.max(height, child.getMeasuredHeight());
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
        // A layer asking for the parent's height gets the row's full height.
        int innerHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only the height is forced and the width keeps its first measurement; for example, a
            // 48-pixel layer in a 72-pixel row is measured again at 72.
            if (child.getLayoutParams().height == LayoutParams.MATCH_PARENT && child.getMeasuredHeight() != innerHeight) {
                child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = r - l - getPaddingRight();
        View secondary = getSecondaryView();
        if (secondary != null) {
            // Right-aligned, the secondary layer sits under the part that the main layer uncovers.
            secondary.layout(right - secondary.getMeasuredWidth(), top, right, top + secondary.getMeasuredHeight());
        }
        View main = getMainView();
        if (main != null) {
            // Clamps mainLeft into [-range, 0] in case the secondary width changed; for example,
            // -200 with a 150-wide secondary becomes -150.
            mainLeft = Math.max(-revealRange(), Math.min(0, mainLeft));
            main.layout(left + mainLeft, top, left + mainLeft + main.getMeasuredWidth(), top + main.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without a secondary layer the row never intercepts, so its children get every touch.
        return getSecondaryView() != null && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getSecondaryView() == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, so the helper sees the move
        // and up events.
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the main layer can be dragged; a touch on the uncovered actions is not
            // captured.
            return child == getMainView();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range lets the helper count horizontal motion toward starting a drag;
            // with 0 no horizontal drag starts.
            return revealRange();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int start = getPaddingLeft();
            // Keeps the left edge between the padding minus the range and the padding; with
            // padding 0 and range 150, a requested -180 becomes -150 and +30 becomes 0.
            return Math.max(start - revealRange(), Math.min(start, left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Returning the current top pins the layer vertically.
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Keeping mainLeft in step lets onLayout put the layer back where the drag left it.
            mainLeft = left - getPaddingLeft();
            if (dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING && getParent() != null) {
                // Once the row moves sideways, the list holding it must not take the gesture over.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int range = revealRange();
            // A leftward fling opens and a rightward one closes; with no fling it opens when more
            // than half is revealed, so with range 150 it opens at -mainLeft 76 but not at 75.
            boolean open = xvel < 0 || (xvel == 0 && -mainLeft > range / 2);
            dragHelper.settleCapturedViewAt(getPaddingLeft() - (open ? range : 0), releasedChild.getTop());
            // Posting a frame starts computeScroll, which drives the settle to its end.
            ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
        }
    }
}
