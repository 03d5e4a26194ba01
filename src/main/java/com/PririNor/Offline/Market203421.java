package com.PririNor.Offline;

import android.content.Context;
import android.widget.Toast;

/**
 * Opens the store page named by Market203421_sublink, choosing the Amazon Appstore, an alternate
 * store or Google Play by build type.
 */
public class Market203421 
		{ // Runs an intent to open the app store to the specified page.
		public void runIntent(Context context)
				{ // Runs the intent to open the app store to the specified page.
				String subLink = context.getApplicationContext().getResources().getString(R.string.Market203421_sublink); // Gets the suffix of the market link.
				if (IntentUtils.isAmazonStore()) // If this is the Amazon version of the app
					{ // Open the app on the Amazon Appstore.
					String amazonAppId = IntentUtils.getAmazonAppId(subLink); // Try to parse the Amazon Appstore app ID from the sub link
					// An empty app ID shows a message instead of opening anything.
					if (amazonAppId.length() > 0) // If we were able to parse a valid Amazon Appstore app ID from the sub link
						{
						String amazonAppUri = "amzn://apps/" + amazonAppId; // Build the URI to open the app details within the native Amazon app
						String amazonWebUri = "http://www.amazon.com/gp/mas/dl/" + amazonAppId; // Build the URI to open the app details within the Amazon web store
						IntentUtils.openUri(context, amazonAppUri, amazonWebUri); // Attempt to open the Amazon Appstore to the app details			
						}
					else // We were unable to parse a valid Amazon Appstore app ID from the sub link
						{
						Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show(); // Display a brief message to notify the user
						}
					}
				else if (IntentUtils.isAlternateStore()) // If this is a build for an alternate store
					{ // Open the store webpage for the sub link.
					String storeUrl = IntentUtils.getStoreUrl(context, subLink); // The complete URL of the store webpage to open.
					// With no store URL nothing opens and no message is shown.
					if (storeUrl != null && !storeUrl.equals("")) // If a URL has been specified
						{ // Open the store webpage.					
						IntentUtils.openUri(context, storeUrl, storeUrl); // Attempt to open the store webpage
						}
					}
				else // Otherwise use the Google Play store
					{
					String marketLink = subLink.startsWith("details?") ? "http://play.google.com/store/apps/" + subLink : // Web link to the app details page.
						subLink.startsWith("developer?") ? "http://play.google.com/store/apps/" + subLink : // Web link to the developer page.
						subLink.startsWith("dev?") ? "https://play.google.com/store/apps/" + subLink : // Web link to the developer page.
						"http://play.google.com/store/" + subLink; // Web link to any other store page.
					String marketUriText = "market://" + subLink; // Build the URI for the market app.
					IntentUtils.openUri(context, marketUriText, marketLink); // Attempt to open the market app, falling back to the web link
					}
				}
		}
