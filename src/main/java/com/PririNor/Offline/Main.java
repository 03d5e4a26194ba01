/*
 * Launcher dashboard built on DashboardActivity: onCreate sets the main layout through
 * setContentLayout and then the title. Each entry's click handler starts one of two screens or,
 * for any other entry, the store link.
 */
package com.PririNor.Offline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The dashboard, the app's launcher: one entry for each screen and one for the store link.
 */
public class Main extends DashboardActivity {
    /**
     * One policy shared by every Main instance; it keeps no state.
     */
    private static AndromoActivity.AndromoPolicy policy = new AndromoActivity.AndromoPolicy();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(R.string.Main_activity_title);
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Dashboard";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Main_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        // The "none" key makes this always false, so the dashboard shows no ads.
        return policy.isEnabled(this, "none");
    }

    @Override
    protected final boolean shouldHideActionBar() {
        return false;
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.main);
    }

    public void onEntryClick(View view) {
        switch(view.getId()) {
            case R.id.Html69294:
                startActivity(new Intent(this, Html69294.class));
                break;
            case R.id.Html69308:
                startActivity(new Intent(this, Html69308.class));
                break;
            // Any id other than the two screens lands here, which is how the store link entry
            // runs.
            default:
                new Market203421().runIntent(this);
        }
    }
}
