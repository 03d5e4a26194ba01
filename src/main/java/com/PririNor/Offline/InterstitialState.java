/*
 * Codes for when a pending action runs relative to an interstitial: before, alongside, after
 * close, or after close or skip.
 */
package com.PririNor.Offline;

/**
 * When an interstitial's pending action runs.
 */
public class InterstitialState {
    public static final int RUN_BEFORE = 0;
    public static final int RUN_ALONGSIDE = 1;
    public static final int RUN_AFTER_CLOSE = 2;
    public static final int RUN_AFTER_CLOSE_OR_SKIP = 3;
}
