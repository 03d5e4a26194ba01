/*
 * A WebView that acts as a nested scrolling child, so a scrolling parent can take part of each
 * vertical drag. NestedScrollingChild calls are passed to a NestedScrollingChildHelper.
 * onTouchEvent starts a nested scroll on down and offers each move to the parent before and after
 * the WebView's own scroll. It stops the nested scroll on up, cancel or a second pointer. It keeps
 * the last touch Y and a running window offset so the events passed to the WebView stay aligned
 * while the parent moves the view.
 */
package com.PririNor.Offline;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public class NestedScrollWebView
		extends WebView implements NestedScrollingChild {

    /**
     * Y of the previous touch event, corrected by any window shift seen during that event.
     */
    private int lastTouchY;
    /**
     * Scratch array the parent fills during a pre-scroll; index 1 holds the vertical pixels it
     * took.
     */
    private final int[] consumed = new int[2];
    private final int[] offsetInWindow = new int[2];
    /**
     * Total window shift during the current gesture; reset on ACTION_DOWN and added to each later
     * event's location.
     */
    private int scrollOffset;
    private NestedScrollingChildHelper childHelper;
    public static final String TAG = NestedScrollWebView.class.getSimpleName();

    public NestedScrollWebView(Context context) {
        super(context);
        initChildHelper();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChildHelper();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initChildHelper();
    }

    private void initChildHelper() {
        childHelper = new NestedScrollingChildHelper(this);
        // childHelper must be assigned first because setNestedScrollingEnabled delegates to it.
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
                                        int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed,
                dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent(0);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @SuppressWarnings("deprecation")

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The copy receives the window offsets for the WebView, so the caller's event keeps its
        // coordinates; every path recycles it.
        MotionEvent trackedEvent = MotionEvent.obtain(event);
        final int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            scrollOffset = 0;
        }

        int y = (int) event.getY();
        event.offsetLocation(0, scrollOffset);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = y;
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                trackedEvent.recycle();
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up. For example, lastTouchY 500 and y 480 give dy
                // 20; if the parent takes 12, the WebView gets 8.
                int dy = lastTouchY - y;
                if (dispatchNestedPreScroll(0, dy, consumed, offsetInWindow)) {
                    dy -= consumed[1];
                    trackedEvent.offsetLocation(0, offsetInWindow[1]);
                    scrollOffset += offsetInWindow[1];
                }
                int oldY = getScrollY();
                // Removing the window shift keeps the next delta from counting the view's own
                // movement as finger travel.
                lastTouchY = y - offsetInWindow[1];
                // Clamped at the top. For example, oldY 5 and dy -8 give newY 0, so -3 is reported
                // to the parent as unconsumed.
                int newY = Math.max(0, oldY + dy);
                int unConsumedY = dy - (newY - oldY);
                if (dispatchNestedScroll(0, newY - oldY, 0, unConsumedY, offsetInWindow)) {
                    lastTouchY -= offsetInWindow[1];
                    trackedEvent.offsetLocation(0, offsetInWindow[1]);
                    scrollOffset += offsetInWindow[1];
                }
                boolean handled = super.onTouchEvent(trackedEvent);
                trackedEvent.recycle();
                return handled;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                stopNestedScroll();
                trackedEvent.recycle();
                return super.onTouchEvent(event);
        }
        // Actions not listed, such as hover or outside touches, never reach the WebView.
        trackedEvent.recycle();
        return false;

    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes, 0);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll(0);
    }

}
