/*
 * Prints a walk through the app under Robolectric. The launch intent picks the dashboard class,
 * and the direct TextView children of its layout are clicked in order. Each click's started intent
 * is printed as action and data when it names no component; otherwise it is used to build that
 * screen, whose title and last loaded URL are printed.
 */
package com.PririNor.Offline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (mvn test -Dtest=StartApp): starts the app the way Android's launcher does,
 * under Robolectric, prints the dashboard, then presses each entry and prints where it leads.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The class comes from the launch intent's component rather than a fixed name, so the walk
        // starts wherever the manifest points.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.PririNor.Offline");
        Activity dashboard = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Screen: " + dashboard.getTitle() + " (" + dashboard.getClass().getName() + ")");
        // The first child of the content frame is the layout set by setContentView; only its
        // direct children are scanned.
        ViewGroup entries = (ViewGroup) ((ViewGroup) dashboard.findViewById(android.R.id.content)).getChildAt(0);
        for(int i = 0; i < entries.getChildCount(); i++) {
            View entry = entries.getChildAt(i);
            if(!(entry instanceof TextView)) {
                continue;
            }
            System.out.println("Entry: " + ((TextView) entry).getText());
            entry.performClick();
            Intent next = shadowOf(dashboard).getNextStartedActivity();
            // An intent with no component, such as the store link's, is printed instead of built.
            if(next.getComponent() == null) {
                System.out.println("  -> " + next.getAction() + " " + next.getDataString());
                continue;
            }
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Idling runs the screen's posted work before its WebView's last URL is read.
            shadowOf(Looper.getMainLooper()).idle();
            WebView webView = screen.findViewById(R.id.webView1);
            System.out.println("  -> " + screen.getTitle() + " (" + screen.getClass().getName() + "): "
                    + shadowOf(webView).getLastLoadedUrl());
        }
    }
}
