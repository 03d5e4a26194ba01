/*
 * Handles only the home (up) item by finishing the activity; every other item returns false for
 * the caller to handle.
 */
package com.PririNor.Offline;

import android.app.Activity;
import android.view.MenuItem;

/**
 * The options menu items that every dashboard shares.
 */
public class OptionsMenuHelper {
    public static boolean onItemSelected(Activity activity, MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        }
        return false;
    }
}
