/*
 * Shows a drawable fitted whole and centred through one matrix. A pinch zooms it from that fit up
 * to maxZoom, and once zoomed one finger pans it. Every change is posted onto imageMatrix and
 * handed to setImageMatrix, then keepInView re-centres any side the image does not fill and pulls
 * edges back to the view's. A new drawable or view size refits and resets zoom to 1, and
 * canScrollHorizontally tells a scrolling parent whether the image can still pan that way.
 */
package com.selveno.call_a_com.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An ImageView showing its whole image, which a pinch zooms from that size up to
 * {@link #setMaxZoom(float)} times, and one finger then moves around.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * The one transform every fit, scale and pan is posted onto; imageBounds reads the image's
     * on-screen rectangle back from it.
     */
    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float maxZoom = 3f;
    /** The zoom over the fitted size: 1 shows the whole image. */
    private float zoom = 1f;
    /**
     * Position of the first pointer at the last event, from which each pan's delta is taken.
     */
    private float lastX, lastY;
    /**
     * Set when a finger goes down or up, so the next move only resets lastX and lastY.
     */
    private boolean pointersChanged;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // The MATRIX scale type is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Shows the whole image centred, unzoomed. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Called from the super constructor too, before this class's fields exist.
        if (imageMatrix == null || drawable == null || drawable.getIntrinsicWidth() <= 0
                || drawable.getIntrinsicHeight() <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        // The smaller ratio makes both sides fit: a 540x540 image in a 1080x1920 view gets min(2,
        // 3.56) = 2, so it becomes 1080x1080 and is shifted by (0, 420) to centre it.
        float scale = Math.min(getWidth() / dw, getHeight() / dh);
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate((getWidth() - dw * scale) / 2f, (getHeight() - dh * scale) / 2f);
        zoom = 1f;
        setImageMatrix(imageMatrix);
    }

    private RectF imageBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageMatrix.mapRect(rect);
        return rect;
    }

    /** Keeps the image centred along a side it does not fill, and its edges at the view's along the others. */
    private void keepInView() {
        RectF rect = imageBounds();
        if (rect == null) {
            return;
        }
        imageMatrix.postTranslate(correction(rect.left, rect.right, getWidth()), correction(rect.top, rect.bottom, getHeight()));
        setImageMatrix(imageMatrix);
    }

    /**
     * Returns the shift for one axis. With start 100, end 500 and size 1080 it gives 340 - 100 =
     * 240, centring the 400 span; a wider span from -1200 to 960 gets size - end = 120, so its end
     * meets the view's edge.
     */
    private static float correction(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF rect = imageBounds();
        if (zoom <= 1f || rect == null) {
            return false;
        }
        // The 1 px margin keeps matrix rounding from reporting a pan that is not there.
        return direction < 0 ? rect.left < -1f : rect.right > getWidth() + 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fed every event first, so isInProgress below reflects this event.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                pointersChanged = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                pointersChanged = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // getX reads the first pointer, which can be a different finger after the count
                // changes; skipping one move avoids a jump in the pan.
                if (pointersChanged) {
                    pointersChanged = false;
                } else if (!scaleDetector.isInProgress() && zoom > 1f) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInView();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (getParent() != null) {
                // Stops the parent from taking the pinch as a scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Clamps to [1, maxZoom] and posts only the ratio: at zoom 2.8 a factor of 1.2 gives
            // 3.36, clamped to 3, so the matrix scales by 3/2.8 ≈ 1.07 about the focus.
            float newZoom = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
            float factor = newZoom / zoom;
            zoom = newZoom;
            imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            keepInView();
            return true;
        }
    }
}
