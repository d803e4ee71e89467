/*
 * Zooms an image between 1 and MAX_ZOOM (4), keeping the current transform in mMatrix and the zoom
 * level in mZoom. At zoom 1 the view uses the scale type from its layout. On the first zoom step
 * it switches to a MATRIX scale type seeded from the image matrix that the scale type produced,
 * then scales around the gesture's focus. Dragging pans only while zoomed in, and resetZoom
 * restores the original scale type.
 */
package ru.pelvaFen.ui.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that zooms by pinch or double tap and pans while zoomed.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 4f;

    /**
     * The layout's scale type, captured at construction so resetZoom can restore it.
     */
    private final ScaleType mScaleType;
    private final Matrix mMatrix = new Matrix();
    private float mZoom = 1f;
    private boolean isDisableDoubleTap;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleType = getScaleType();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (isDisableDoubleTap) return false;
                // Double tap toggles: when zoomed it resets, and at zoom 1 it zooms to 2x around
                // the tapped point.
                if (mZoom > 1f) resetZoom(); else zoomBy(2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (mZoom <= 1f) return false;
                // The scroll distances are the previous position minus the current one, so they
                // are negated to move the image with the finger.
                mMatrix.postTranslate(-dx, -dy);
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    public void setDisableDoubleTap(boolean disable) {
        isDisableDoubleTap = disable;
    }

    public void resetZoom() {
        mZoom = 1f;
        mMatrix.reset();
        setScaleType(mScaleType);
    }

    private void zoomBy(float factor, float x, float y) {
        // Clamped to the range 1 to 4. From 3, a factor of 2 gives 4; a factor of 0.2 gives 0.6,
        // which becomes 1 and resets.
        float zoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * factor));
        if (zoom == 1f) {
            resetZoom();
            return;
        }
        // On the first step away from zoom 1, the matrix starts from what the scale type showed,
        // so the image does not jump.
        if (mZoom == 1f) {
            // start from what the scale type shows
            mMatrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        // Scales by the ratio of new to old zoom; going from 2 to 3 applies 1.5 around the focus
        // point.
        mMatrix.postScale(zoom / mZoom, zoom / mZoom, x, y);
        mZoom = zoom;
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors receive every event, and returning true keeps the view receiving the rest
        // of each gesture.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }
}
