/*
 * Abstract base activity: each screen supplies its class list, type, title, ad choice and layout,
 * and onCreate calls setContentLayout right after the support-library setup, so the views exist
 * when the subclass needs them.
 */
package com.PririNor.Offline;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base for every screen of the app. onCreate sets the screen's layout, so a subclass can look up
 * its views right after super.onCreate.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    public abstract String[] getActivityClasses();

    protected abstract String getActivityType();

    protected abstract String getActivityTitle();

    protected abstract boolean shouldShowAds();

    protected abstract void setContentLayout();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so a subclass's onCreate can find its views as soon as its
        // own super call returns.
        setContentLayout();
    }

    protected void setActivityTitle(int titleId) {
        setTitle(titleId);
    }

    /**
     * Decides whether a screen shows ads for a policy key; "none" means no ads.
     */
    public static class AndromoPolicy {
        public boolean isEnabled(Context context, String key) {
            // False for null and for exactly "none"; any other key enables ads, so Main's "none"
            // always gives false.
            return key != null && !key.equals("none");
        }
    }
}
