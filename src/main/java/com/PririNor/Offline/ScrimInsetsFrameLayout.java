/*
 * Paints a scrim drawable, read from the insetForeground style attribute, over the strips of the
 * view that system window insets cover. fitSystemWindows stores the insets and turns drawing on
 * only when a drawable exists. draw then paints the top, bottom, left and right strips over the
 * children. The drawable's callback is set while the view is attached and cleared when it is
 * detached.
 */
package com.PririNor.Offline;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ScrimInsetsFrameLayout extends FrameLayout {
    private Rect insets;
    private InsetsCallback insetsCallback;
    private Drawable scrimDrawable;
    private Rect scrimBounds = new Rect();
    public interface InsetsCallback {
    }
    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyleAttributes(context, attrs, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readStyleAttributes(context, attrs, defStyle);
    }

    /**
     * If no attribute array comes back, the method returns before changing the draw flag.
     */
    private void readStyleAttributes(Context context, AttributeSet attrs, int style) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ScrimInsetsFrameLayout, style, 0);
        if (array != null) {
            scrimDrawable = array.getDrawable(R.styleable.ScrimInsetsFrameLayout_insetForeground);
            array.recycle();
        } else {
            return;
        }
        setWillNotDraw(true);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int width = getWidth(), height = getHeight();
        if (insets != null && scrimDrawable != null) {
            // Translating by the scroll position keeps the strips pinned to the visible edges when
            // the content scrolls.
            int restoreToCount = canvas.save();
            canvas.translate(getScrollX(), getScrollY());
            // Top
            scrimBounds.set(0, 0, width, insets.top);
            scrimDrawable.setBounds(scrimBounds);
            scrimDrawable.draw(canvas);
            // Bottom
            scrimBounds.set(0, height - insets.bottom, width, height);
            scrimDrawable.setBounds(scrimBounds);
            scrimDrawable.draw(canvas);
            // Left
            scrimBounds.set(0, insets.top, insets.left, height - insets.bottom);
            scrimDrawable.setBounds(scrimBounds);
            scrimDrawable.draw(canvas);
            // Right
            scrimBounds.set(width - insets.right, insets.top, width, height - insets.bottom);
            scrimDrawable.setBounds(scrimBounds);
            scrimDrawable.draw(canvas);
            canvas.restoreToCount(restoreToCount);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {

        // Copied so that later changes to the argument do not alter the stored insets.
        this.insets = new Rect(insets);

        setWillNotDraw(scrimDrawable == null);

        ViewCompat.postInvalidateOnAnimation(this);

        // Returning true marks the insets as consumed, so children do not apply them again.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrimDrawable != null) {
            // Lets the drawable invalidate this view when it changes; cleared on detach so the
            // drawable stops referring to the view.
            scrimDrawable.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrimDrawable != null) {
            scrimDrawable.setCallback(null);
        }
    }

    /**
     * The callback is only stored; this class never invokes it.
     */
    public void setOnInsetsCallback(InsetsCallback insetsCallback) {
        this.insetsCallback = insetsCallback;
    }
}
