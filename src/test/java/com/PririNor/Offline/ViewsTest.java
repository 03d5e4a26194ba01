/*
 * Robolectric tests of the custom views inside real or fake parents. They cover nested scrolling
 * from NestedScrollWebView, the scrim strips ScrimInsetsFrameLayout draws for its insets, the
 * texture probes that fill TextureLimits, and Glide's decode format.
 */
package com.PririNor.Offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The custom views, each in a layout, and the Glide module.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A nested-scrolling parent that takes half of each pre-scroll and records what it is offered. */
    private static class ScrollingParent extends FrameLayout {
        final List<String> calls = new ArrayList<>();

        ScrollingParent(Context context) {
            super(context);
        }

        @Override
        public boolean onStartNestedScroll(View child, View target, int axes) {
            calls.add("start " + axes);
            return true;
        }

        @Override
        public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
            // Takes half of the vertical delta, so a -30 offer leaves -15 for the child.
            consumed[1] = dy / 2;
            calls.add("pre " + dy);
        }

        @Override
        public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
            calls.add("scroll " + dyConsumed + " unconsumed " + dyUnconsumed);
        }

        @Override
        public void onStopNestedScroll(View child) {
            calls.add("stop");
        }
    }

    private static MotionEvent touch(int action, int y) {
        // A one-pointer event at x 50 and the given y, with matching down and event times.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, y, 0);
    }

    @Test
    public void webViewOffersVerticalDragsToItsParentBeforeAndAfterThePage() {
        ScrollingParent parent = new ScrollingParent(context);
        NestedScrollWebView webView = new NestedScrollWebView(context);
        parent.addView(webView);
        // A down touch starts a vertical nested scroll with the parent.
        webView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 300));
        assertTrue(webView.hasNestedScrollingParent());
        webView.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 330));
        webView.onTouchEvent(touch(MotionEvent.ACTION_UP, 330));
        assertFalse(webView.hasNestedScrollingParent());
        // Moving from y 300 to 330 offers dy -30. The parent takes -15, the page consumes 0 and
        // -15 goes back as unconsumed, then the up touch stops the nested scroll.
        assertEquals("[start " + View.SCROLL_AXIS_VERTICAL + ", pre -30, scroll 0 unconsumed -15, stop]", parent.calls.toString());
    }

    @Test
    public void scrimCoversTheInsetsThatFitSystemWindowsReports() {
        // The attribute set supplies insetForeground, the scrim color.
        ScrimInsetsFrameLayout layout = new ScrimInsetsFrameLayout(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.insetForeground, "#80000000").build());
        layout.layout(0, 0, 100, 200);
        // With no insets yet, the layout skips drawing.
        assertTrue(layout.willNotDraw());
        // Insets of left 5, top 20, right 6 and bottom 30 are consumed (true) and turn drawing on.
        assertTrue(layout.fitSystemWindows(new Rect(5, 20, 6, 30)));
        assertFalse(layout.willNotDraw());
        final List<Rect> strips = new ArrayList<>();
        layout.draw(new Canvas() {
            @Override
            public void drawRect(Rect rect, Paint paint) {
                strips.add(new Rect(rect));
            }
        });
        // On a 100 by 200 layout, the top strip covers 0 to 20 and the bottom strip 200-30=170 to
        // 200. The left strip covers 0 to 5 and the right strip 100-6=94 to 100, both between 20
        // and 170, drawn in that order.
        assertEquals("[Rect(0, 0 - 100, 20), Rect(0, 170 - 100, 200), Rect(0, 20 - 5, 170), Rect(94, 20 - 100, 170)]", strips.toString());
    }

    /**
     * A hardware canvas whose bitmap limits are 4096 by 2048.
     */
    private static final Canvas HARDWARE = new Canvas() {
        @Override
        public boolean isHardwareAccelerated() {
            return true;
        }

        @Override
        public int getMaximumBitmapWidth() {
            return 4096;
        }

        @Override
        public int getMaximumBitmapHeight() {
            return 2048;
        }
    };

    @Test
    public void textureProbesRecordTheHardwareLimitsOnceThenStopDrawing() {
        // Reset first, since the limits are static and another test may have set them.
        TextureLimits.maxWidth = 0;
        TextureLimits.maxHeight = 0;
        MaxTextureSizeLinearLayout layout = new MaxTextureSizeLinearLayout(context, null);
        MaxTextureSizeView probe = new MaxTextureSizeView(context, null);
        layout.addView(probe);
        assertFalse(layout.willNotDraw());
        // A software canvas records nothing: the probe removes itself from its parent and stops
        // drawing.
        probe.onDraw(new Canvas());
        assertEquals(0, TextureLimits.maxWidth);
        assertEquals(0, layout.getChildCount());
        assertTrue(probe.willNotDraw());

        // The layout records the hardware canvas's limits and then turns its own drawing off.
        layout.onDraw(HARDWARE);
        assertEquals(4096, TextureLimits.maxWidth);
        assertEquals(2048, TextureLimits.maxHeight);
        assertTrue(layout.willNotDraw());
    }

    @Test
    public void glideModuleFromTheManifestAsksForArgb8888() throws Exception {
        // getDecodeFormat is read by reflection; setAccessible lets the test call it whatever its
        // access.
        Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
        decodeFormat.setAccessible(true);
        // Glide.get builds the shared instance from the app context, so the format reflects the
        // configured module.
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(Glide.get(context)));
    }
}
