/*
 * Static helpers that build and start intents: sharing the app, opening plain and intent: URLs
 * with fallbacks, and shaping store links from the static store and alternateStoreUrl settings,
 * which tests change and reset.
 */
package com.PririNor.Offline;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URISyntaxException;

/**
 * Intents for links, the store and sharing.
 */
public class IntentUtils {
    /**
     * The store this build targets: "google", "amazon" or "alternate".
     */
    static String store = "google";
    /**
     * The alternate store's address, followed by the sub link; empty when none is set.
     */
    static String alternateStoreUrl = "";

    public static Intent createShareIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // The shared text always points at the Play page for this package, whatever store is set.
        intent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + context.getPackageName());
        return Intent.createChooser(intent, context.getString(R.string.options_menu_share));
    }

    public static boolean isIntentUrl(String url) {
        // Case-sensitive prefix test; a null url throws NullPointerException.
        return url.startsWith("intent:");
    }

    public static boolean openIntentUrl(Context context, String url) {
        try {
            // URI_INTENT_SCHEME parses the whole intent: URI, including action and extras. A
            // malformed URI, or one that no app matches, returns false so the caller can handle
            // the link itself.
            context.startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME));
            return true;
        }
        catch(URISyntaxException | ActivityNotFoundException e) {
            return false;
        }
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openUri(Context context, String uri, String fallbackUri) {
        try {
            openUrl(context, uri);
        }
        catch(ActivityNotFoundException e) {
            // Only a missing handler triggers the fallback; if the fallback also has none, its
            // exception reaches the caller.
            openUrl(context, fallbackUri);
        }
    }

    public static boolean isAmazonStore() {
        return store.equals("amazon");
    }

    public static boolean isAlternateStore() {
        return store.equals("alternate");
    }

    public static String getAmazonAppId(String subLink) {
        // Only details sub links carry an app id: "details?id=a.b&x=1" gives "a.b", and any other
        // form gives an empty string.
        if(!subLink.startsWith("details?id=")) {
            return "";
        }
        String id = subLink.substring("details?id=".length());
        int end = id.indexOf('&');
        return end < 0 ? id : id.substring(0, end);
    }

    public static String getStoreUrl(Context context, String subLink) {
        return alternateStoreUrl.equals("") ? "" : alternateStoreUrl + subLink;
    }
}
