/*
 * Tests InterstitialHelperBase's run-once rule for a pending action through a minimal Helper whose
 * state and readiness are fixed. Also tests how its audio receiver handles a paused status against
 * the static pending-audio fields.
 */
package com.PririNor.Offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * InterstitialHelperBase through a helper of the kind an ad network would add (this app has none),
 * and its audio receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperBaseTest {
    /**
     * Fixes getState and readiness at construction; canShowFor is always true and load does
     * nothing, so only state and ready steer showOrRun.
     */
    private static class Helper extends InterstitialHelperBase {
        final int state;
        final boolean ready;

        Helper(int state, boolean ready) {
            this.state = state;
            this.ready = ready;
        }

        @Override
        protected int getState() {
            return state;
        }

        @Override
        protected boolean canShowFor(Activity activity) {
            return true;
        }

        @Override
        protected boolean isLoaded() {
            return ready;
        }

        @Override
        protected boolean isReady() {
            return ready;
        }

        @Override
        protected void load() {
        }
    }

    /**
     * A one-element array, so the anonymous Runnable can increment a count that the enclosing
     * method reads.
     */
    private final int[] runs = new int[1];
    private final Runnable action = new Runnable() {
        @Override
        public void run() {
            runs[0]++;
        }
    };

    /**
     * Returns how many times action ran after showOrRun and then the optional close and skip
     * events, in that order; showOrRun must return ready.
     */
    private int runsAfter(int state, boolean ready, boolean close, boolean skip) {
        runs[0] = 0;
        Helper helper = new Helper(state, ready);
        assertEquals(ready, helper.showOrRun(action));
        if(close) {
            helper.onClosed();
        }
        if(skip) {
            helper.onSkipped();
        }
        return runs[0];
    }

    @Test
    public void runsThePendingActionOnceByState() {
        // RUN_BEFORE runs the action once at show time; the later close and skip add nothing.
        assertEquals(1, runsAfter(InterstitialState.RUN_BEFORE, true, true, true));
        assertEquals(1, runsAfter(InterstitialState.RUN_ALONGSIDE, true, true, false));
        // RUN_AFTER_CLOSE runs only on onClosed; no event, or a skip alone, leaves the count at 0.
        assertEquals(0, runsAfter(InterstitialState.RUN_AFTER_CLOSE, true, false, false));
        assertEquals(1, runsAfter(InterstitialState.RUN_AFTER_CLOSE, true, true, false));
        assertEquals(0, runsAfter(InterstitialState.RUN_AFTER_CLOSE, true, false, true));
        // RUN_AFTER_CLOSE_OR_SKIP runs on either event, and close followed by skip still counts 1.
        assertEquals(1, runsAfter(InterstitialState.RUN_AFTER_CLOSE_OR_SKIP, true, false, true));
        assertEquals(1, runsAfter(InterstitialState.RUN_AFTER_CLOSE_OR_SKIP, true, true, true));
        // With no ad ready, showOrRun returns false and runs the action at once; the later close
        // does not run it again.
        assertEquals(1, runsAfter(InterstitialState.RUN_AFTER_CLOSE, false, true, false));
    }

    @Test
    public void audioReceiverTakesAPausedStatusOnlyWhileARequestIsPending() {
        AudioItem kept = new AudioItem();
        Intent paused = new Intent("").putExtra("", AudioStatus.AudioAction.Paused.name());
        // These statics persist between tests, so each case sets both before calling the receiver.
        InterstitialHelperBase.pendingAudio = kept;
        InterstitialHelperBase.pendingAudioRequest = false;
        new InterstitialHelperBase.AudioServiceReceiver().onReceive(RuntimeEnvironment.getApplication(), paused);
        // Without a pending request, the receiver leaves pendingAudio as it was.
        assertSame(kept, InterstitialHelperBase.pendingAudio);

        InterstitialHelperBase.pendingAudioRequest = true;
        new InterstitialHelperBase.AudioServiceReceiver().onReceive(RuntimeEnvironment.getApplication(), paused);
        assertFalse(InterstitialHelperBase.pendingAudioRequest);
    }
}
