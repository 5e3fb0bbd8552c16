/*
 * Checks locker assignment through the map page. The home tile opens a WebView on the server's
 * locker map, and that page's HTML is fetched over HTTP to see which lockers it offers. The test
 * calls the JavaScript bridge registered as "mobile" from a separate thread, as a WebView would.
 * It then answers the confirmation and result dialogs and checks that the screen finishes with
 * RESULT_OK and that the map no longer lists the locker.
 */
package mmm.slpck.dankook.ui.locker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import app.norlelor.pref.AppPrefs;
import mmm.slpck.dankook.AppTestBase;
import mmm.slpck.dankook.R;
import mmm.slpck.dankook.ui.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LockerMapActivityTest extends AppTestBase {
    private static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null while no dialog exists yet, so the waits can poll it before the first
        // dialog appears.
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    private static void press(String text) {
        assertEquals(text, message());
        // The message is asserted before clicking, so a click never lands on an older dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click queued before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fetches the page the WebView was given. */
    private static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void homeTileOpensTheMapWhereAFreeLockerIsAssigned() throws Exception {
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setUserId("32150001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_locker).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LockerMapActivity.class.getName(), next.getComponent().getClassName());
        LockerMapActivity activity = Robolectric.buildActivity(LockerMapActivity.class, next).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/MA/lockerMap.php"));
        String page = page(url);
        assertTrue(page, page.contains("mobile.setSeat('1층','A구역','101')"));
        // The page lists 101 as a setSeat call but not 104; after the assignment, 101 must
        // disappear as well.
        assertFalse(page, page.contains("'104'"));

        // The WebView calls the bridge on its own thread.
        Thread bridge = new Thread(() -> ((LockerMapActivity.MobileJsBridge) shadowOf(web).getJavascriptInterface("mobile")).setSeat("1층", "A구역", "101"));
        bridge.start();
        // Joining makes sure the bridge call has returned before the wait for its dialog begins.
        bridge.join();
        waitFor(() -> message() != null);
        press("101번 사물함을 신청하시겠습니까?");
        waitFor(() -> "101번 사물함이 배정되었습니다.".equals(message()));
        press("101번 사물함이 배정되었습니다.");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Fetching the page again shows that the server now leaves locker 101 out.
        assertFalse(page(url).contains("'101'"));
    }
}
