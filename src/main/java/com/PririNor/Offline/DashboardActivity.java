/*
 * Base for dashboard screens. On creation it either hides the action bar or, when the bar stays
 * visible, records this screen's position in the list from getActivityClasses. It then loads ads
 * if the subclass allows them and always reports creation to AdHelper. The options menu combines
 * an inflated dashboard menu with a share action that stays in the action bar. Share opens a share
 * intent, while other items go first to OptionsMenuHelper and then to the superclass.
 */
package com.PririNor.Offline;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;

public abstract class DashboardActivity extends AndromoActivity {
    
    /**
     * Position of this screen within getActivityClasses; it stays -1 when the action bar is hidden
     * or no entry matches.
     */
    int activityIndex = -1;
    private ImageView headerImage;
    
    /**
     * Subclass hook deciding whether onCreate loads ads into contentAdLayout.
     */
    protected abstract boolean shouldShowAds();
    
    /**
     * Subclass hook; when true, the index lookup in onCreate is skipped.
     */
    protected abstract boolean shouldHideActionBar();
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ActionBar actionBar;
        
        if(shouldHideActionBar()) {
            actionBar = getSupportActionBar();
            
            if(actionBar != null) {
                actionBar.hide();
            }
        }
        else {
            // Entries are class names relative to the package. Example: entry "Html69294" in
            // package com.PririNor.Offline matches class com.PririNor.Offline.Html69294, and the
            // first match wins.
            if(activityIndex == -1) {
                // Find the position of this activity in the configured list of activity classes
                String[] activities = getActivityClasses();
                String name = this.getClass().getName();
                String prefix = this.getPackageName() + ".";
                
                for(int i = 0, n = activities.length; i < n; i++) {
                    if(name.equals(prefix + activities[i])) {
                        activityIndex = i;
                        break;
                    }
                }
            }
        }
        
        if(shouldShowAds()) {
            AdHelper.loadAds(this, findViewById(R.id.contentAdLayout));
        }
        
        // Runs whether or not ads were loaded above.
        AdHelper.onDashboardCreated();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        
        if(menuInflater != null) {
            menuInflater.inflate(R.menu.dashboard_options_menu, menu);
        }
        
        // Share is added in code rather than from the menu resource, with a fixed icon and
        // SHOW_AS_ACTION_ALWAYS so it never moves into the overflow.
        MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
        
        if(shareItem != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Drops both drawables so the view no longer holds them after destruction; skipped when no
        // header image is held.
        if(headerImage != null) {
            headerImage.setImageDrawable(null);
            headerImage.setBackgroundDrawable(null);
            headerImage = null;
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        
        switch(id) {
            // Share is handled here without consulting OptionsMenuHelper.
            case R.id.share: {
                Intent intent = IntentUtils.createShareIntent(this);
                startActivity(intent);
                
                return true;
            }
            default: {
                // OptionsMenuHelper gets the first chance at every other item; when it returns
                // true the superclass never sees the item.
                if(OptionsMenuHelper.onItemSelected(this, item)) {
                    return true;
                }
                
                return super.onOptionsItemSelected(item);
            }
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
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
