/*
 * Robolectric tests for the dashboard: each test starts Main from the package's launch intent,
 * then clicks entries, menu items or store links and checks the intent each one starts. The store
 * test rewrites IntentUtils' static store settings, and the @After method restores them.
 */
package com.PririNor.Offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * The dashboard (Main, the launcher) and the store link it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private Main main;

    @Before
    public void start() {
        // Checks that the manifest's launcher is Main before building it, so the launch path under
        // test matches a real start.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.PririNor.Offline");
        assertEquals(Main.class.getName(), launch.getComponent().getClassName());
        main = Robolectric.buildActivity(Main.class, launch).setup().get();
        // Drains posted main-thread work so the layout and menu are ready before a test touches
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void storeForThisBuild() {
        // Static fields outlive each test, so without this reset later tests would still see the
        // amazon or alternate settings.
        IntentUtils.store = "google";
        IntentUtils.alternateStoreUrl = "";
    }

    @Test
    public void entriesOpenEachScreenAndTheStoreLink() {
        assertEquals("Offline", main.getTitle().toString());
        // Main's shouldHideActionBar returns false, so the bar shows.
        assertTrue(main.getSupportActionBar().isShowing());
        main.findViewById(R.id.Html69294).performClick();
        assertEquals(Html69294.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        TextView second = main.findViewById(R.id.Html69308);
        assertEquals(main.getString(R.string.Html69308_activity_title), second.getText().toString());
        second.performClick();
        assertEquals(Html69308.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.Market203421).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // With activity checking off, the market-scheme URI for this package is recorded as
        // started.
        assertEquals("market://details?id=com.PririNor.Offline", store.getDataString());
    }

    @Test
    public void optionsMenuSharesAndGoesUp() {
        // The chooser matches what createShareIntent builds: it is titled from options_menu_share
        // and wraps an ACTION_SEND intent.
        assertTrue(shadowOf(main).clickMenuItem(R.id.share));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(main.getString(R.string.options_menu_share), chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // The dashboard leaves refresh unhandled; only the home item finishes the activity, as
        // OptionsMenuHelper does.
        assertFalse(main.onOptionsItemSelected(new RoboMenuItem(R.id.refresh)));
        assertFalse(main.isFinishing());
        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(main.isFinishing());
    }

    /** A dashboard that hides its action bar. */
    public static class BarlessDashboard extends DashboardActivity {
        public String[] getActivityClasses() { return new String[0]; }
        protected String getActivityType() { return "Dashboard"; }
        protected String getActivityTitle() { return ""; }
        protected boolean shouldShowAds() { return false; }
        protected boolean shouldHideActionBar() { return true; }
        /**
         * Reuses Main's layout; the only choice under test is shouldHideActionBar.
         */
        protected void setContentLayout() { setContentView(R.layout.main); }
    }

    @Test
    public void actionBarHiddenWhenTheDashboardSaysSo() {
        assertFalse(Robolectric.buildActivity(BarlessDashboard.class).setup().get().getSupportActionBar().isShowing());
    }

    /** A context whose application's resources name another sub link. */
    private Context withSubLink(final String subLink) {
        // Resources built from the activity's assets and configuration that answer only the store
        // link's sub link id differently; every other id falls through to the real strings.
        final Resources resources = new Resources(main.getAssets(), main.getResources().getDisplayMetrics(), main.getResources().getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.Market203421_sublink ? subLink : super.getString(id);
            }
        };
        // The override is reachable only through getApplicationContext().getResources(); the outer
        // wrapper keeps main's resources. The differing results below therefore show that the
        // store link reads its sub link from the application context.
        return new ContextWrapper(main) {
            @Override
            public Context getApplicationContext() {
                return new ContextWrapper(main) {
                    @Override
                    public Resources getResources() {
                        return resources;
                    }
                };
            }
        };
    }

    @Test
    public void storeLinkOpensTheStoreThisBuildTargets() {
        Market203421 market = new Market203421();
        // With activity checking on, startActivity throws ActivityNotFoundException unless
        // something resolves the intent. Market-scheme links therefore fail, and only the
        // browser's http and https filter can take the web fallback.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, web);

        market.runIntent(main);
        // With the default sub link, the market URI fails and the web fallback is the Play details
        // page for the package over http.
        assertEquals("http://play.google.com/store/apps/details?id=com.PririNor.Offline", shadowOf(main).getNextStartedActivity().getDataString());
        market.runIntent(withSubLink("dev?id=123"));
        // A dev sub link falls back to the Play web address over https, while the search sub link
        // below stays on http.
        assertEquals("https://play.google.com/store/apps/dev?id=123", shadowOf(main).getNextStartedActivity().getDataString());
        market.runIntent(withSubLink("search?q=offline"));
        assertEquals("http://play.google.com/store/search?q=offline", shadowOf(main).getNextStartedActivity().getDataString());

        IntentUtils.store = "amazon";
        market.runIntent(main);
        // With the amazon store set, the default details sub link becomes the Amazon web link
        // built from the package id.
        assertEquals("http://www.amazon.com/gp/mas/dl/com.PririNor.Offline", shadowOf(main).getNextStartedActivity().getDataString());
        market.runIntent(withSubLink("developer?id=PririNor"));
        // A non-details sub link yields no Amazon app id, so nothing starts and a toast shows
        // unable_to_open_market_link.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());

        IntentUtils.store = "alternate";
        market.runIntent(main);
        // With the alternate store set and no address, getStoreUrl gives an empty string and
        // nothing starts.
        assertNull(shadowOf(main).getNextStartedActivity());
        IntentUtils.alternateStoreUrl = "https://store.example.com/";
        market.runIntent(main);
        // Once the address is set, it is followed by the default details sub link for the package.
        assertEquals("https://store.example.com/details?id=com.PririNor.Offline", shadowOf(main).getNextStartedActivity().getDataString());
        // Turned off again so later tests start activities without resolution checks.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
    }
}
