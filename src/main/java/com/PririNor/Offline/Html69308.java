package com.PririNor.Offline;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

/**
 * Screen that shows pages from the bundled "Html69308" asset folder in a WebView. It routes links
 * to other apps or back into the WebView, answers geolocation prompts, keeps cookies synced with
 * the activity lifecycle, and sends the back key into the WebView history first.
 */
public class Html69308 extends AndromoActivity
		{
	/**
	 * Shared by every instance of this screen; shouldShowAds asks it with the "none" key.
	 */
	private static AndromoActivity.AndromoPolicy policy = new AndromoActivity.AndromoPolicy();

	/**
	 * -1 means not resolved yet. onCreate sets it to this class's position in
	 * activity_000_classes, or leaves -1 when the class is not listed.
	 */
	int activityIndex = -1;
	
	WebView webView; // The WebView
	MenuItem refreshItem; // The refresh menu item

	private int initialIndex = -1;
	
	private boolean openExternally = false; // Indicates if the URL should open externally with the default app or within this WebView.
	private boolean loading = false; // Indicates if a URL load is in progress.
	private boolean geolocationEnabled = false; // Indicates if geolocation is enabled. Requires user permission.
	private boolean zoomEnabled = true; // Indicates if built-in zooming controls are enabled.
	
	/**
	 * Set together while a location permission request is outstanding. onRequestPermissionsResult
	 * answers the callback and then clears both.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null; // A pending geolocation permission request callback.
	private String pendingGeoOrigin = null; // A pending geolocation permission request origin.
    
	@SuppressWarnings("deprecation")
	private void invokeWebViewMethod(String methodName)
			{ // Invokes a WebView method using reflection.
			if (webView != null) // If the WebView has been created
				{
				try // Try to invoke the WebView method
					{
					WebView.class.getMethod(methodName).invoke(webView); // Reflect.
					}
				catch (NoSuchMethodException e)
					{ // Unable to find the WebView method. Ignore and move on.
					}
				catch (IllegalAccessException e)
					{ // Unable to access the WebView method. Ignore and move on.
					}
				catch (InvocationTargetException e)
					{ // Unable to invoke the WebView method. Ignore and move on.
					}			
				}
			}
	
	private final class ArchiveChromeClient extends WebChromeClient
			{ // Client to handle database quota exceeded errors and geolocation prompts.

			@Override
			public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater)
					{
					// Example: an estimate of 5 MB grants a 10 MB quota, leaving room so the next
					// write does not immediately exceed it again.
					quotaUpdater.updateQuota(estimatedDatabaseSize * 2); // Double the estimated database size so the database may grow
					}
			
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
					{ // Handles a JavaScript request to discover the device's geographic location.
					if (geolocationEnabled) // If geolocation has been enabled for this screen
						{
						if (ContextCompat.checkSelfPermission(Html69308.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
								{ // We don't have the required geolocation permission
								// Kept because the answer comes later, from the dialog buttons or
								// onRequestPermissionsResult.
								pendingGeoCallback = callback;
								pendingGeoOrigin = origin;

								if (ActivityCompat.shouldShowRequestPermissionRationale(Html69308.this, Manifest.permission.ACCESS_FINE_LOCATION)) // If we should show a rationale for the permission request
										{ // Show the rationale for the request
										String alertMessage = getString(R.string.location_permission_request); // Get the message to display in the alert dialog for the permission request
										DialogInterface.OnClickListener alertAction = new DialogInterface.OnClickListener() {
											@Override public void onClick(DialogInterface dialog, int which)
												{
												switch (which)
													{
													case DialogInterface.BUTTON_POSITIVE: // Continue
														// Request code 1 is the code
														// onRequestPermissionsResult matches to finish the
														// pending geolocation request.
														ActivityCompat.requestPermissions(Html69308.this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1); // Request the location permission
														break;
													case DialogInterface.BUTTON_NEGATIVE: // Cancel
														pendingGeoCallback.invoke(pendingGeoOrigin, false, false); // Do not allow geolocation for the pending origin
														break;										
													}
												}
											};
										DialogInterface.OnCancelListener cancelAction = new DialogInterface.OnCancelListener() {
											@Override public void onCancel(DialogInterface dialog)
												{
												pendingGeoCallback.invoke(pendingGeoOrigin, false, false); // Do not allow geolocation for the pending origin
												}
											};
										AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Html69308.this);
										dialogBuilder.setMessage(alertMessage);
										dialogBuilder.setPositiveButton(android.R.string.ok, alertAction);
										dialogBuilder.setNegativeButton(android.R.string.cancel, alertAction);
										dialogBuilder.setOnCancelListener(cancelAction);
										dialogBuilder.create().show(); // Present the dialog
										}
									else // We should not show a rationale for the permission request
										{ // Request the permission directly
										ActivityCompat.requestPermissions(Html69308.this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1);
										}
								}
							else // We have the required geolocation permission
								{
								// The last argument false means the decision is not retained, so
								// the page is asked again on its next request.
								callback.invoke(origin, true, false); // Tell the WebView that geolocation is allowed
								}
						}
					else // Geolocation is disabled for this screen
						{
						callback.invoke(origin, false, false); // Do not allow geolocation for the origin
						}
					}
			}
	
	private final class ArchiveWebViewClient extends WebViewClient
			{ // Client to handle page loading and URL navigation.
			/**
			 * Only updated for links routed through shouldOverrideUrlLoading; pages loaded from
			 * onCreate are not recorded here.
			 */
			String lastUrl = "";
			
			@Override
			public void onLoadResource(WebView view, String url)
					{ // Handles a WebView request for a resource; fires multiple times per page
					}

			@Override
			public void onPageFinished(WebView view, String url)
					{ // Called when the page load finishes.
					// Also read by onCreateOptionsMenu, so a menu created in the middle of a load
					// still shows the loading state.
					loading = false; // The URL load has finished
					if (refreshItem != null) // If the refresh item has been initialized
						{
						MenuItemCompat.collapseActionView(refreshItem);
						}
					CookieSyncManager.getInstance().sync(); // Sync cookies
					}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
					{ // Called when the page load starts
					loading = true; // A URL load has started
					showLoadingState(); // Indicate the load in progress
					}			
	
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
					{ // Handles a WebView message indicating an error with the page load
					}

			@SuppressLint("NewApi")
			@Override 
			public WebResourceResponse shouldInterceptRequest(WebView view, String url)
					{ // Handles a WebView request to load a resource; fires multiple times per page
					return super.shouldInterceptRequest(view, url);
					}
	
			@Override 
	        public boolean shouldOverrideUrlLoading(WebView view, String url)
	        		{ // Determines how to handle a request to load a URL; if it returns true, it cancels the WebView's default handling.
					// A null or empty URL skips every scheme check and goes straight to the
					// general handling below.
					if (url != null && !url.equals("")) // If a valid URL has been passed
						{
						Uri parsedUrl = Uri.parse(url); // Parse the URL into a URI		
						String urlScheme = null; // The scheme of the specified URI.
						if (parsedUrl != null)
							{
							urlScheme = parsedUrl.getScheme(); // Get the scheme of the URI
							}
						// If the embedded intent cannot be opened, the URL falls through to the
						// scheme checks.
						if (IntentUtils.isIntentUrl(url)) // If an intent is embedded in the URL
							{ // Open the intent embedded in the URL.
							if (IntentUtils.openIntentUrl(Html69308.this, url)) // Attempt to open the embedded intent and return the result
								{
								return true;
								}
							}
						// Scheme matching uses String.equals, so it is case-sensitive; "TEL" does
						// not match "tel".
						if (urlScheme != null) // If the URL has a scheme
							{
							if (urlScheme.equals("tel")) // If this is a link to call a phone number
								{ // Open the phone dialer to call the specified number.
								try
									{ // Try to open the dialer with the specified phone number
									Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url)); // Intent to open the dialer with the phone number
									startActivity(intent); // Attempt to open the dialer with the specified phone number
									lastUrl = url; // Store the last URL opened
									return true; // The URL was handled
									}
								catch (Exception e)
									{ // The intent could not be opened. Display a message to notify the user.
									Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show(); // Display a brief message to notify the user
									// Still returns true so the WebView does not try to load the
									// tel: URL itself.
									return true; // The URL was handled
									}
								}
							else if (urlScheme.equals("mailto") || // Specified as an e-mail URI
									urlScheme.equals("geo") || // Specified as a Geolocation URI
									urlScheme.equals("market")) // Specified as an Android Market URI
								{
								try // Try to open within the installed package to handle the URI
									{ // Open the intent from the specified URI string
									Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); // Get an Intent to open the e-mail, Geolocation, or Android Market URI
									startActivity(viewIntent); // Open the URI link
									lastUrl = url; // Store the last URL opened
									return true; // The URL was handled
									}
								catch (Exception e)
									{ // Unable to open within the installed package to handle the URI; attempt to open the URL in the WebView
									// The in-app load is the fallback when no installed app
									// handles the URI.
									view.loadUrl(url);
									lastUrl = url; // Store the last URL opened
									return true; // The URL was handled
									}
								}
							else if (urlScheme.equals("vnd.youtube")) // If specified as a YouTube URI
								{ // Open the intent from the specified URI.
								try // Try to open in YouTube
									{
									Intent youTubeLink = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); // Intent to open in YouTube
									startActivity(youTubeLink); // Open the URI link in YouTube
									lastUrl = url; // Store the last URL opened
									return true; // The URL was handled
									}
								catch (Exception e)
									{ // The intent could not be opened. Attempt to open the URL in the WebView instead.
									view.loadUrl(url);
									lastUrl = url; // Store the last URL opened
									return true; // The URL was handled
									}							
								}
							}
						}
					
					boolean returnValue = false; // Indicates if the WebView will override its default URL handling behavior
					if (openExternally) // If the URL should be loaded in an external app
						{ // Load the specified URL to open in the appropriate external app.
						try // Try to open the given URL in an external app
							{
							// Bundled asset pages always stay in this WebView, even when external
							// opening is on.
							if (!URLUtil.isAssetUrl(url)) // If the URL does not point to a bundled asset
								{
								IntentUtils.openUrl(view.getContext(), url); // Open the given URL in an external app
								lastUrl = url; // Store the last URL opened
								returnValue = true; // The URL was handled
								}
							else // The URL points to a bundled asset
								{ // Load the asset within this WebView.
								view.loadUrl(url);
								lastUrl = url; // Store the last URL opened
								returnValue = true; // The URL was handled
								}
							}
						catch (ActivityNotFoundException ex)
							{ // Unable to open the URL in an external app
							view.loadUrl(url); // Load the URL within this WebView
							lastUrl = url; // Store the last URL opened
							returnValue = true; // The URL was handled
							}
						catch (Exception ex)
							{ // Unable to open the URL in an external app
							view.loadUrl(url); // Load the given URL within this WebView
							lastUrl = url; // Store the last URL opened
							returnValue = true; // The URL was handled
							}
						}
					else // The URL should not be opened in an external app
						{
						// The webkit asset folder returns false so the WebView loads it with its
						// default handling.
						if (!url.equals("file:///android_asset/webkit/")) // If the webkit asset folder is not being requested
							{
							if (!url.equals("about:blank")) // If about:blank is not being requested
									{ // Load the given URL within this WebView.
									view.loadUrl(url);
									lastUrl = url; // Store the last URL opened
									}
								else // about:blank is being requested
									{ // Load the last opened URL in this WebView instead.
									// about:blank is replaced by the last routed URL, and lastUrl
									// is left unchanged.
									view.loadUrl(lastUrl);
									}
							// True because loadUrl was already called above; returning false would
							// let the WebView load the URL a second time.
							returnValue = true; // Indicate that an action has been taken for the URL
							}
						}
					return returnValue; // Return the value indicating how the URL will be handled.
	        		}
			}
	
	@Override public final String[] getActivityClasses()
			{
			return getResources().getStringArray(R.array.activity_000_classes);
			}
	
	@Override protected final String getActivityType()
			{
			return "HTML Archive";
			}
	
	@Override protected final String getActivityTitle()
		{
		return getString(R.string.Html69308_activity_title);
		}
	
	@Override protected final boolean shouldShowAds()
			{
			return policy.isEnabled(this, "none");
			}
	
	@Override protected final void setContentLayout()
		{
		setContentView(R.layout.webview_main);
		}
	
	/**
	 * Does nothing until onCreateOptionsMenu has set refreshItem. That method calls this again if
	 * a load is already running.
	 */
	protected final void showLoadingState()
		{ // Indicates that we are waiting for the results of a load to arrive.
		if (refreshItem != null) // If the refresh item has been initialized
			{
			MenuItemCompat.expandActionView(refreshItem);
			}
		}
	
	@Override
    public void onBackPressed()
    		{ // Called when the back button is pressed.
    		super.onBackPressed(); // Call the inherited method
    		}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		
		// The class name must equal the app package name plus "." plus an array entry. Example:
		// package "com.PririNor.Offline" and entries {"Main", "Html69308"} give
		// index 1. With no match the index stays -1.
		if (activityIndex == -1) // If the activity index is not initialized
			{
			String[] activityClasses = getResources().getStringArray(R.array.activity_000_classes); // Get the list of activity classes to determine the index of this activity
			String className = this.getClass().getName(); // Get the name of the current activity
			String packageName = getPackageName() + "."; // Get the name of the package
			for (int i = 0; i < activityClasses.length; i++) // For each activity class in the applications metadata
				{
				if (className.equals(packageName + activityClasses[i])) // If the current class matches this activity class
					{ // We found an activity class match
					activityIndex = i; // The activity index is the zero-based index of the activity class
					break;
					}
				}
			}
		
		setActivityTitle(R.string.Html69308_activity_title); // Set the activity title
		
        // Must run before any CookieSyncManager.getInstance() call in onPageFinished, onResume or
        // onPause.
        CookieSyncManager.createInstance(this); // Initialize the cookie sync manager		
		
    	webView = findViewById(R.id.webView1); // Store the WebView for later use
    	
    	webView.setWebChromeClient(new ArchiveChromeClient()); // Sets a client to handle WebView database quota exceeded errors and geolocation prompts.
    	
    	if (geolocationEnabled) // If geolocation is enabled for this screen
    		{
    		webView.getSettings().setGeolocationEnabled(true);
    		}
    	
    	webView.setWebViewClient(new ArchiveWebViewClient()); // Sets a client to handle WebView actions, page loading, etc.
    	
    	webView.getSettings().setJavaScriptEnabled(true); // Enable JavaScript in the WebView
    	webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    	webView.getSettings().setLightTouchEnabled(true);
	        	
    	// Support HTML 5 LocalStorage, SessionStorage, and Web SQL Databases
        webView.getSettings().setDatabaseEnabled(true); // Enable WebView Database support (used for Web SQL Databases)
        String databasePath = "/data/data/" + getPackageName() + "/databases/"; // Get the path to the database
        webView.getSettings().setDatabasePath(databasePath); // Set the path to the WebView database
        webView.getSettings().setDomStorageEnabled(true); // Enable DOM Storage (HTML 5 LocalStorage and SessionStorage support)

		// Both calls below exist only from API 21 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
			}

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) // Plug-in state is available from API level 8
        	{
        	webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        	}
    	
        // All zoom-related settings follow zoomEnabled. The on-screen controls stay hidden either
        // way, leaving pinch zoom only.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled); // Enable touch zoom for WebView HTML
        webView.getSettings().setDisplayZoomControls(false); // Hide the on-screen zoom controls
        webView.getSettings().setSupportZoom(zoomEnabled);
        
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Allow Downloads in WebView using the default Android application for the URL's file type        
        webView.setDownloadListener(new DownloadListener() {
	        @SuppressWarnings("deprecation")
			@Override
	        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
	            	{ // A callback that fires when a file download is requested from the WebView
	            	// If no app can view the MIME type, the link is handed to openUrl instead.
	            	Intent intent = new Intent(Intent.ACTION_VIEW); // Create the download intent.
	            	intent.setDataAndType(Uri.parse(url), mimetype); // Set the download URL and MIME type.
				   	try // Attempt to start the download activity (some installations may lack a default viewer for specific file types).
				   		{
						startActivity(intent); // Start the downloaded file's default activity
						}
					catch (ActivityNotFoundException ex)
						{ // The download could not be handled with a specific app
						IntentUtils.openUrl(webView.getContext(), url); // Open the given link externally instead.
						}	            
	            	}
	            });
        
        String intentPage = ""; // The page associated with this intent for the individual Activity.
        Intent receivedIntent = getIntent(); // Get the Intent that started the Activity.
        if (receivedIntent != null) // If an Intent started this Activity.
        	{
        	intentPage = receivedIntent.getStringExtra("com.PririNor.Offline.NAVIGATION_PAGE"); // Get the page extra from the Intent.
        	}

        // Precedence: the intent page extra, then saved state, then the default content. getIntent
        // returns the same intent after recreation, so a screen started with the extra reloads
        // that page rather than restoring its history.
        if (intentPage != null && !intentPage.equals("")) // If the Intent included a valid page.
			{ // Load the page within the WebView.
			final String archiveUrl = "file:///android_asset/Html69308" + intentPage; // The complete URL to load within the WebView
			webView.loadUrl(archiveUrl); // Load the page.
			}
		else if (savedInstanceState != null) // If this Activity's state was saved previously
			{ // Restore the previous state of the WebView.
			// Reads the state written by onSaveInstanceState.
			webView.restoreState(savedInstanceState); // Restore the WebView's stored state.
			}
		else // This Activity has not been created previously and there is no Intent page extra.
			{ // Load the first URL associated with this Activity within the WebView
			String archiveUrl = getString(R.string.Html69308_webview_content); // The complete URL to load within the WebView
			webView.loadUrl(archiveUrl); // Load the first URL in the section.
			}
		
		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout); // The content banner ad layout
		AdHelper.loadAdsWithPosition(this, contentAdLayout, AdPlacement.Position.CONTENT); // Create the ad banner
		}
	
	@Override public boolean onCreateOptionsMenu(Menu menu)
			{
			getMenuInflater().inflate(R.menu.webview_options_menu, menu); // Inflate the options menu			
			refreshItem = menu.findItem(R.id.refresh); // Store a reference to the refresh item to enable or disable it as necessary.

			if (loading) // If a URL is currently loading
				{
				showLoadingState(); // Show the URL load in progress
				}
			
			return super.onCreateOptionsMenu(menu);			
			}

	@Override protected void onDestroy()
		{
		super.onDestroy();
		}
	
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
			{ // Listens for the back key press and navigates back within the WebView.
			boolean returnValue; // Whether the key press was consumed by this method override or should be passed to the parent
			// Relies on webView having been set in onCreate.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) // If the back key is pressed and it is possible to navigate back in the WebView
				{ // Handle the key press by navigating back within the WebView.
				webView.goBack(); // Goes back one page in the webView history
				returnValue = true; // The key press was handled by this method override; do not pass to the parent.
				}
			else // Otherwise, another key was pressed or a previous page does not exist in the WebView history
				{
				returnValue = super.onKeyDown(keyCode, event); // Let the inherited method handle the key press.
				}
			return returnValue;
			}

	@Override public boolean onOptionsItemSelected(MenuItem item)
			{
			boolean returnValue = false; // Whether the menu selection was handled.
			switch (item.getItemId())
				{
				case R.id.refresh: // Refresh this WebView.
					if (webView != null)
						{
						webView.reload();
						}
					returnValue = true; // The menu item was handled.
					break;		
				default: // The menu item was not handled by this method.
					returnValue = super.onOptionsItemSelected(item); // Get the value returned by the inherited method.
					break;
				}
			return returnValue;
			}
	
	@SuppressLint("NewApi")
	@Override
	protected void onPause()
		{
		super.onPause();
		invokeWebViewMethod("onPause"); // Try to invoke the WebView method onPause()
		CookieSyncManager.getInstance().stopSync(); // Stops sync when the activity is no longer visible 
		}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
			{ // Callback for the result from requesting permissions.
			switch (requestCode)
				{
				case 1: // Geolocation
					if (pendingGeoCallback != null && pendingGeoOrigin != null) // If we have a pending geolocation request
						{
						// An empty grantResults array, as from an interrupted request, counts as
						// denied.
						boolean allowed = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED); // Whether the permission has been granted
						pendingGeoCallback.invoke(pendingGeoOrigin, allowed, false); // Indicate if we are allowing geolocation using the result of the permission request
						pendingGeoCallback = null;
						pendingGeoOrigin = null;
						break;
						}
					// No pending geolocation request; pass the result to the super method.
				default:
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
					break;
				}
			}
	
	@SuppressLint("NewApi")
	@Override
	protected void onResume()
		{
		super.onResume();
        invokeWebViewMethod("onResume"); // Try to invoke the WebView method onResume()
		CookieSyncManager.getInstance().startSync(); // Begins sync when the activity is brought into focus
		}

	@Override public void onSaveInstanceState(Bundle outState)
	    	{
	    	super.onSaveInstanceState(outState);
	    	// Pairs with webView.restoreState in onCreate.
	    	webView.saveState(outState); // Save the WebView state.
	    	}
	    
	@Override protected void onStart()
	    	{
	    	super.onStart();
	   		}
	
	@Override protected void onStop()
	   		{
	   		super.onStop();
	   		}
	}
