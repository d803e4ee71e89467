/*
 * Passes each touch stream after ACTION_DOWN through onInterceptTouchEvent until it claims the
 * gesture, then sends later events to the base onTouchEvent.
 */
package ru.pelvaFen.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class FixedSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * When true, events go straight to the base class; reset to false on each DOWN and back to
     * true on UP or CANCEL, or once interception is claimed.
     */
    private boolean handleTouch = true;

    public FixedSwipeRefreshLayout(Context context) {
        super(context);
    }

    public FixedSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Always start handling the event so that we get the rest of the stream
                handleTouch = false;
                break;
            default:
                if (handleTouch) {
                    return super.onTouchEvent(ev);
                } else {
                    // Otherwise we pass the event to the Swipe View
                    handleTouch = onInterceptTouchEvent(ev);
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                        handleTouch = true;
                }
        }
        // Returning true consumes DOWN and the intercept path, so the rest of the event stream
        // keeps arriving here.
        return true;
    }
}
