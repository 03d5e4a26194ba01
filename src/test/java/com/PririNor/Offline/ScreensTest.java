/*
 * Robolectric tests run on both screens in a loop: open builds a screen, idles the main looper and
 * finds its WebView. Each test then drives the WebView's client, chrome client, download listener,
 * menu or keys and checks the loaded URL, the started intent, toasts or permission answers. Tests
 * that turn on activity checking, grant a permission or set a permission rationale undo it before
 * the loop's next screen.
 */
package com.PririNor.Offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The two HTML-archive screens, Html69294 and Html69308: each test runs on both.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Every test loops over this list, so a screen added here is covered by all of them.
     */
    private static final List<Class<? extends AndromoActivity>> SCREENS = new ArrayList<>();

    static {
        SCREENS.add(Html69294.class);
        SCREENS.add(Html69308.class);
    }

    private ActivityController<? extends AndromoActivity> controller;
    private AndromoActivity screen;
    private WebView webView;

    private void open(Class<? extends AndromoActivity> type, Intent intent) {
        // setup takes the activity to resumed; idling then runs the work it posted before the view
        // is read.
        controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        screen = controller.get();
        webView = screen.findViewById(R.id.webView1);
    }

    private WebViewClient client() {
        // The client the screen installed; the tests call its callbacks directly instead of
        // loading real pages.
        return shadowOf(webView).getWebViewClient();
    }

    private static String folder(Class<?> type) {
        // A screen's pages live in the asset folder named after its class's simple name.
        return "file:///android_asset/" + type.getSimpleName();
    }

    @Test
    public void opensStartPageWithTitleRefreshItemAndNoAd() {
        for(Class<? extends AndromoActivity> type : SCREENS) {
            open(type, null);
            assertEquals(folder(type) + "/index.html", shadowOf(webView).getLastLoadedUrl());
            assertEquals(screen.getActivityTitle(), screen.getTitle().toString());
            assertTrue(shadowOf(screen).getOptionsMenu().findItem(R.id.refresh).isVisible());
            // The content ad container has no children: no ad is added.
            assertEquals(0, ((ViewGroup) screen.findViewById(R.id.contentAdLayout)).getChildCount());
        }
    }

    @Test
    public void opensThePageNamedByTheIntentElseRestoresSavedState() {
        for(Class<? extends AndromoActivity> type : SCREENS) {
            // The NAVIGATION_PAGE extra names a page relative to the screen's folder, and that
            // page is loaded instead of index.html.
            Intent intent = new Intent().putExtra("com.PririNor.Offline.NAVIGATION_PAGE", "/page2.html");
            open(type, intent);
            assertEquals(folder(type) + "/page2.html", shadowOf(webView).getLastLoadedUrl());

            open(type, null);
            shadowOf(webView).pushEntryToHistory(folder(type) + "/page2.html");
            // recreate saves and restores instance state; the pushed history entry comes back as
            // the current URL, so saved state wins over the start page.
            screen = controller.recreate().get();
            webView = screen.findViewById(R.id.webView1);
            assertEquals(folder(type) + "/page2.html", webView.getUrl());
        }
    }

    @Test
    public void routesLinksByScheme() {
        for(Class<? extends AndromoActivity> type : SCREENS) {
            open(type, null);
            // An intent: link is parsed and started; the scheme and host it names become the
            // started intent's data.
            assertTrue(client().shouldOverrideUrlLoading(webView, "intent://open#Intent;scheme=http;action=android.intent.action.VIEW;end"));
            assertEquals("http://open", shadowOf(screen).getNextStartedActivity().getDataString());
            // tel: links open the dialer with ACTION_DIAL rather than placing a call.
            assertTrue(client().shouldOverrideUrlLoading(webView, "tel:5550100"));
            assertEquals(Intent.ACTION_DIAL, shadowOf(screen).getNextStartedActivity().getAction());
            // These schemes are handed to another app as ACTION_VIEW with the link unchanged.
            for(String url : new String[] { "mailto:a@example.com", "geo:0,0", "market://details?id=x", "vnd.youtube:abc" }) {
                assertTrue(client().shouldOverrideUrlLoading(webView, url));
                Intent view = shadowOf(screen).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, view.getAction());
                assertEquals(url, view.getDataString());
            }
            // Pages in the screen's own folder and web pages are loaded in this WebView, yet still
            // return true because the screen does the load itself.
            assertTrue(client().shouldOverrideUrlLoading(webView, folder(type) + "/page2.html"));
            assertEquals(folder(type) + "/page2.html", shadowOf(webView).getLastLoadedUrl());
            assertTrue(client().shouldOverrideUrlLoading(webView, "http://example.com/"));
            assertEquals("http://example.com/", shadowOf(webView).getLastLoadedUrl());
            webView.loadUrl("about:blank");
            // A link to about:blank is still claimed, and the last load the shadow reports stays
            // the web page.
            assertTrue(client().shouldOverrideUrlLoading(webView, "about:blank"));
            assertEquals("http://example.com/", shadowOf(webView).getLastLoadedUrl());
            // Other asset paths are left to the WebView (false), and none of these links has left
            // a started activity behind.
            assertFalse(client().shouldOverrideUrlLoading(webView, "file:///android_asset/webkit/"));
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    @Test
    public void routesLinksInPlaceWhenNoAppTakesThem() {
        for(Class<? extends AndromoActivity> type : SCREENS) {
            open(type, null);
            // With activity checking on, nothing resolves these links, so startActivity throws as
            // it would on a device without those apps.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            // Cleared so that the toast read below must come from this screen.
            ShadowToast.reset();
            assertTrue(client().shouldOverrideUrlLoading(webView, "tel:5550100"));
            // With no dialer, the screen shows dialer_not_available and stays on index.html.
            assertEquals(screen.getString(R.string.dialer_not_available), ShadowToast.getTextOfLatestToast());
            assertEquals(folder(type) + "/index.html", shadowOf(webView).getLastLoadedUrl());
            // With no app to take them, these links load inside the WebView instead.
            for(String url : new String[] { "mailto:a@example.com", "vnd.youtube:abc", "intent://open#Intent;scheme=http;end" }) {
                assertTrue(client().shouldOverrideUrlLoading(webView, url));
                assertEquals(url, shadowOf(webView).getLastLoadedUrl());
            }
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        }
    }

    /**
     * Records each answer as "origin allow retain", so tests compare whole call lists, including
     * how many answers came.
     */
    private static class Answer implements GeolocationPermissions.Callback {
        final List<String> answers = new ArrayList<>();

        @Override
        public void invoke(String origin, boolean allow, boolean retain) {
            answers.add(origin + " " + allow + " " + retain);
        }
    }

    @Test
    public void answersGeolocationPromptsOnce() throws Exception {
        for(Class<? extends AndromoActivity> type : SCREENS) {
            open(type, null);
            WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
            Answer refused = new Answer();
            // geolocationEnabled starts false, so the prompt is refused at once.
            chrome.onGeolocationPermissionsShowPrompt("http://a", refused);
            assertEquals("[http://a false false]", refused.answers.toString());

            // The screen's own geolocationEnabled field is switched on by reflection, looked up on
            // each screen class.
            java.lang.reflect.Field flag = type.getDeclaredField("geolocationEnabled");
            flag.setAccessible(true);
            flag.set(screen, true);
            String[] location = { Manifest.permission.ACCESS_FINE_LOCATION };
            Answer granted = new Answer();
            chrome.onGeolocationPermissionsShowPrompt("http://b", granted);
            // The screen asks with request code 1 and holds the callback until the result arrives.
            assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);
            assertTrue(granted.answers.isEmpty());
            screen.onRequestPermissionsResult(1, location, new int[] { PackageManager.PERMISSION_GRANTED });
            // A second result for the same request adds no answer: the callback is answered only
            // once.
            screen.onRequestPermissionsResult(1, location, new int[] { PackageManager.PERMISSION_GRANTED });
            assertEquals("[http://b true false]", granted.answers.toString());

            Answer interrupted = new Answer();
            chrome.onGeolocationPermissionsShowPrompt("http://c", interrupted);
            // An empty result array, as when the request is interrupted, answers false.
            screen.onRequestPermissionsResult(1, location, new int[0]);
            assertEquals("[http://c false false]", interrupted.answers.toString());

            // With a rationale due, the screen shows a dialog first; its negative button answers
            // false.
            shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
            Answer declined = new Answer();
            chrome.onGeolocationPermissionsShowPrompt("http://e", declined);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[http://e false false]", declined.answers.toString());
            // Reset so that the next screen in the loop asks normally.
            shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);

            // With the permission already held, the prompt is answered true at once.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            Answer held = new Answer();
            chrome.onGeolocationPermissionsShowPrompt("http://d", held);
            assertEquals("[http://d true false]", held.answers.toString());
            // Denied again so that the next screen starts without the permission.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Test
    public void handsDownloadsToAnotherApp() {
        for(Class<? extends AndromoActivity> type : SCREENS) {
            open(type, null);
            // The download's MIME type is put on the started intent, so an app for that type can
            // take it.
            shadowOf(webView).getDownloadListener().onDownloadStart("http://example.com/a.pdf", "", "", "application/pdf", 1);
            Intent typed = shadowOf(screen).getNextStartedActivity();
            assertEquals("application/pdf", typed.getType());

            // Now only the browser resolves, and only typeless http views, so the typed intent
            // fails and the screen retries with just the URL.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            ComponentName browser = new ComponentName("browser", "browser.Browser");
            IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
            web.addCategory(Intent.CATEGORY_DEFAULT);
            web.addDataScheme("http");
            shadowOf(screen.getPackageManager()).addActivityIfNotPresent(browser);
            shadowOf(screen.getPackageManager()).addIntentFilterForActivity(browser, web);
            shadowOf(webView).getDownloadListener().onDownloadStart("http://example.com/a.pdf", "", "", "application/pdf", 1);
            Intent fallback = shadowOf(screen).getNextStartedActivity();
            assertNull(fallback.getType());
            assertEquals("http://example.com/a.pdf", fallback.getDataString());
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        }
    }

    @Test
    public void refreshItemShowsLoadingAndReloads() {
        for(Class<? extends AndromoActivity> type : SCREENS) {
            open(type, null);
            MenuItem refresh = shadowOf(screen).getOptionsMenu().findItem(R.id.refresh);
            // onPageStarted expands the refresh item's action view as a loading indicator, and
            // onPageFinished collapses it.
            client().onPageStarted(webView, folder(type) + "/index.html", null);
            assertTrue(refresh.isActionViewExpanded());
            client().onPageFinished(webView, folder(type) + "/index.html");
            assertFalse(refresh.isActionViewExpanded());
            assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
            // Clicking refresh reloads the WebView exactly once.
            assertEquals(1, shadowOf(webView).getReloadInvocations());
        }
    }

    @Test
    public void backKeyStepsBackThroughHistoryFirst() {
        for(Class<? extends AndromoActivity> type : SCREENS) {
            open(type, null);
            shadowOf(webView).setCanGoBack(true);
            // While the WebView has history, back goes back a page and the key is consumed.
            assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertEquals(1, shadowOf(webView).getGoBackInvocations());
            shadowOf(webView).setCanGoBack(false);
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // With no history, back leaves the WebView alone, so the goBack count stays 1.
            assertEquals(1, shadowOf(webView).getGoBackInvocations());
        }
    }
}
