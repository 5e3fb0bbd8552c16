/*
 * Checks two home tiles that lead outside the app's own screens. The library homepage tile opens
 * WebViewActivity with a url extra, which the WebView loads, and shows a matching action bar
 * title. The ID card app tile first offers the store. Once that package is registered in the
 * package manager with a launcher activity, the same tile launches the app directly.
 */
package mmm.slpck.dankook.ui.main;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import mmm.slpck.dankook.AppTestBase;
import mmm.slpck.dankook.R;
import norlelor.ui.common.ActionBarView;
import norlelor.ui.common.WebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class WebPagesTest extends AppTestBase {
    @Test
    public void homepageTileOpensTheLibraryPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_library_hp).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        // The url extra must be an http address and exactly the url the WebView loaded.
        assertTrue(next.getStringExtra("url").startsWith("http"));
        assertEquals(next.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("도서관 홈페이지", ((ActionBarView) page.findViewById(R.id.action_bar)).getTitle());
    }

    @Test
    public void idCardAppTileOffersTheStoreThenLaunchesTheInstalledApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_idcard).performClick();
        // With the app not installed, the tile shows a dialog whose positive button sends the user
        // to the store.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(10);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The id parameter of this market URI names the package the tile looks for; it is used
        // below to install that package.
        assertTrue(store.getDataString().startsWith("market://details?id="));

        // Installs that app with a launcher activity.
        String pkg = Uri.parse(store.getDataString()).getQueryParameter("id");
        ShadowPackageManager pm = shadowOf(getApplication().getPackageManager());
        pm.addPackage(pkg);
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN plus LAUNCHER filter is what lets the package manager find a launch intent for
        // the package.
        pm.addIntentFilterForActivity(launcher, filter);

        idleFor(600);
        main.findViewById(R.id.ll_idcard).performClick();
        // Now that a launcher activity is found, the tile starts that component directly.
        assertEquals(launcher, shadowOf(main).getNextStartedActivity().getComponent());
    }
}
