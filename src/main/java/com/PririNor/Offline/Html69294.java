/*
 * Screen that shows HTML pages from the app's assets in a WebView with JavaScript, DOM storage and
 * database storage on. The start page comes from a navigation extra appended to the asset folder
 * path, otherwise from saved WebView state, otherwise from a string resource. UrlWebViewClient
 * routes clicked links: intent URLs and tel, mailto, geo, market and vnd.youtube schemes go to
 * other apps, and the rest load in place or, with externalLinks set, open outside. Page start and
 * finish toggle the loading flag and the refresh item's action view. GeoWebChromeClient joins
 * location prompts to the runtime permission flow, holding the pending callback and origin until
 * an answer arrives.
 */
package com.PririNor.Offline;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

public class Html69294 extends AndromoActivity {
    
    WebView webView;
    /**
     * Set once the options menu is built and null before then; the loading flag lets the menu
     * catch up with a load that began earlier.
     */
    MenuItem refreshItem;
    int pageIndex = -1;
    private int pendingIndex = -1;
    /**
     * When true, links that are not asset URLs leave the WebView through IntentUtils.openUrl.
     */
    private boolean externalLinks = false;
    /**
     * True between onPageStarted and onPageFinished.
     */
    private boolean loading = false;
    /**
     * Gates both the WebView geolocation setting and whether location prompts can ever be granted.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives built-in zoom, zoom support, overview mode and wide viewport together; on-screen zoom
     * buttons stay hidden either way.
     */
    private boolean zoomEnabled = true;
    /**
     * Callback and origin of a location prompt waiting for a permission answer;
     * onRequestPermissionsResult answers and clears both.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    /**
     * Static, so every instance of this screen shares one policy object.
     */
    private static AndromoActivity.AndromoPolicy adPolicy = new AndromoActivity.AndromoPolicy();
    
    @Override
    public final String[] getActivityClasses() {
        // Supplies the class list that DashboardActivity-style index lookups search.
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected final String getActivityType() {
        return "HTML Archive";
    }
    
    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Html69294_activity_title);
    }
    
    @Override
    protected final boolean shouldShowAds() {
        return adPolicy.isEnabled(this, "none");
    }
    
    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.webview_main);
    }
    
    /**
     * The expanded action view of the refresh item serves as the loading indicator; before the
     * menu exists this does nothing.
     */
    protected final void startRefreshing() {
        if(refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
        }
    }

    private final class UrlWebViewClient extends WebViewClient {
        
        /**
         * Last URL this client loaded or handed off, starting empty; an about:blank link reloads
         * it instead.
         */
        String lastUrl = "";

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Null or empty URLs skip the scheme checks and go straight to the routing below.
            if(url != null && !url.equals("")) {
                Uri uri = Uri.parse(url);
                String scheme = (uri != null) ? uri.getScheme() : null;

                // IntentUtils gets intent URLs first; if it cannot open one, the URL continues
                // through the scheme checks.
                if(IntentUtils.isIntentUrl(url)) {
                    if(IntentUtils.openIntentUrl(Html69294.this, url)) {
                        return true;
                    }
                }

                if(scheme != null) {
                    // Dial links are always consumed: if no dialer can start, a toast is shown
                    // instead of loading the link as a page.
                    if(scheme.equals("tel")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                            startActivity(intent);
                            lastUrl = url;

                            return true;
                        }
                        catch(Exception e) {
                            Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
                        }

                        return true;
                    }
                    else if(scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            lastUrl = url;

                            return true;
                        }
                        catch(Exception e) {
                            view.loadUrl(url);
                            lastUrl = url;

                            return true;
                        }
                    }
                    else if(scheme.equals("vnd.youtube")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            lastUrl = url;

                            return true;
                        }
                        catch(Exception e) {
                            view.loadUrl(url);
                            lastUrl = url;

                            return true;
                        }
                    }
                }
            }

            // Reached for URLs with other schemes or no scheme, and for intent URLs that
            // IntentUtils could not open.
            boolean handled = false;

            // Asset URLs always stay in the WebView; other URLs go to another app, falling back to
            // loading in place if none can handle them or anything else throws.
            if(externalLinks) {
                try {
                    if(!URLUtil.isAssetUrl(url)) {
                        try {
                            IntentUtils.openUrl(view.getContext(), url);
                            lastUrl = url;

                            handled = true;
                        }
                        catch(ActivityNotFoundException e) {
                            view.loadUrl(url);
                            lastUrl = url;

                            handled = true;
                        }
                    }
                    else {
                        view.loadUrl(url);
                        lastUrl = url;

                        handled = true;
                    }
                }
                catch(Exception e) {
                    view.loadUrl(url);
                    lastUrl = url;

                    handled = true;
                }
            }
            else if(!url.equals("file:///android_asset/webkit/")) {
                if(!url.equals("about:blank")) {
                    view.loadUrl(url);
                    lastUrl = url;
                }
                else {
                    view.loadUrl(lastUrl);
                }

                handled = true;
            }

            return handled;
        }

        /**
         * Clears the loading flag, collapses the refresh indicator and flushes cookies to storage.
         */
        @Override
        public final void onPageFinished(WebView view, String url) {
            loading = false;

            if(refreshItem != null) {
                MenuItemCompat.collapseActionView(refreshItem);
            }

            CookieSyncManager.getInstance().sync();
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Sets the flag before the indicator so a menu built mid-load restarts it.
            loading = true;
            startRefreshing();
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }
    }
    
    // Calls a public no-argument WebView method by name, ignoring any failure
    private void invokeNoArgMethod(String name) {
        if(webView != null) {
            try {
                // Looked up at run time, so a WebView lacking the method is skipped without error.
                WebView.class.getMethod(name).invoke(webView);
            }
            catch(NoSuchMethodException e) {
            }
            catch(IllegalAccessException e) {
            }
            catch(InvocationTargetException e) {
            }
        }
    }
    
    private final class GeoWebChromeClient extends WebChromeClient {
        
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the page's estimate. Example: an estimate of 5 MB raises the quota to
            // 10 MB.
            quotaUpdater.updateQuota(2 * estimatedSize);
        }
        
        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, GeolocationPermissions.Callback callback) {
            if(geolocationEnabled) {
                // Without the location permission, the callback and origin are kept so the answer
                // can come later, from the dialog or from onRequestPermissionsResult.
                if(ContextCompat.checkSelfPermission(Html69294.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    geoCallback = callback;
                    geoOrigin = origin;
                    
                    // When a rationale should be shown, a dialog explains the request first: OK
                    // asks for the permission, while Cancel or dismissing denies the origin at
                    // once.
                    if(ActivityCompat.shouldShowRequestPermissionRationale(Html69294.this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                        String message = getString(R.string.location_permission_request);
                        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch(which) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        ActivityCompat.requestPermissions(Html69294.this, new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION }, 1);
                                        
                                        break;
                                    }
                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        geoCallback.invoke(geoOrigin, false, false);
                                        
                                        break;
                                    }
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };
                        
                        AlertDialog.Builder dialog = new AlertDialog.Builder(Html69294.this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener);
                        dialog.create().show();
                    }
                    else {
                        // Request code 1 is the one onRequestPermissionsResult matches to answer
                        // the stored prompt.
                        ActivityCompat.requestPermissions(Html69294.this, new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION }, 1);
                    }
                }
                else {
                    // Permission already held: allow the origin, with false meaning the choice is
                    // not remembered.
                    callback.invoke(origin, true, false);
                }
            }
            else {
                // Geolocation switched off: deny without asking.
                callback.invoke(origin, false, false);
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setActivityTitle(R.string.Html69294_activity_title);
        
        // onResume, onPause and onPageFinished all call CookieSyncManager.getInstance, which needs
        // this instance to exist first.
        CookieSyncManager.createInstance(this);
        
        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new GeoWebChromeClient());
        
        if(geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        
        webView.setWebViewClient(new UrlWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        // Database files go under the app's private data folder, built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // On Lollipop and later, mixed content follows compatibility mode and third-party cookies
        // are accepted for this WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        
        // The zoom flag is applied to every zoom-related setting so they stay consistent.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        
        // Downloads go to an app that can view the URL with its MIME type; if none exists,
        // IntentUtils.openUrl gets the plain URL.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                
                try {
                    startActivity(intent);
                }
                catch(ActivityNotFoundException e) {
                    IntentUtils.openUrl(webView.getContext(), url);
                }
            }
        });
        
        String page = "";
        Intent intent = getIntent();
        
        if(intent != null) {
            page = intent.getStringExtra("com.PririNor.Offline.NAVIGATION_PAGE");
        }
        
        if(page != null && !page.equals("")) {
            String url = "file:///android_asset/Html69294" + page;
            webView.loadUrl(url);
        }
        else if(savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
        else {
            String url = getString(R.string.Html69294_webview_content);
            webView.loadUrl(url);
        }
        
        AdHelper.loadAdsWithPosition(this, findViewById(R.id.contentAdLayout), AdPlacement.Position.CONTENT);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        
        // The refresh item is captured here, and the indicator restarts if a page was already
        // loading when the menu was built.
        refreshItem = menu.findItem(R.id.refresh);
        
        if(loading) {
            startRefreshing();
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and leaves the screen only when there is nothing
        // left to go back to.
        if((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.refresh: {
                if(webView != null) {
                    // Reloading fires onPageStarted, which shows the indicator again.
                    webView.reload();
                }
                
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        // Pauses the WebView and stops cookie syncing while in the background; onResume reverses
        // both.
        invokeNoArgMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            // Answers a stored location prompt as granted only if the result array is non-empty
            // and its first entry is granted, and then skips the superclass. With no stored
            // prompt, control falls through to the superclass.
            case 1: {
                if(geoCallback != null && geoOrigin != null) {
                    boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    geoCallback.invoke(geoOrigin, granted, false);
                    
                    geoCallback = null;
                    geoOrigin = null;
                    
                    break;
                }
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        invokeNoArgMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves WebView history so onCreate can restore it when no page extra is given.
        webView.saveState(outState);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
}
