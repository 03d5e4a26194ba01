/*
 * All four static ad hooks have empty bodies and do nothing.
 */
package com.PririNor.Offline;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network, which is not rebuilt here: it shows no ad and leaves the ad
 * container empty, so it takes no room.
 */
public class AdHelper {
    public static void loadAds(Activity activity, LinearLayout adLayout) {
    }

    public static void loadAdsWithPosition(Activity activity, LinearLayout adLayout, AdPlacement.Position position) {
    }

    public static void onDashboardCreated() {
    }

    public static void onInterstitialFinished() {
    }
}
