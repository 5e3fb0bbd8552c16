package mmm.slpck.dankook;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import app.norlelor.api.LibrarySeatApi;
import app.norlelor.pref.AppPrefs;
import mmm.slpck.dankook.ui.dialog.LoadingDialog;
import mmm.slpck.dankook.ui.login.LoginActivity;
import mmm.slpck.dankook.ui.main.MainActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Each test starts from the server's seed data and empty preferences. */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void resetState() throws Exception {
        StubServer.reset();
        Field field = AppPrefs.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        // The application was made before this ran, and LibrarySeatApi took the last test's prefs.
        LibrarySeatApi.getInstance().initialize(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds: the server's replies arrive on it. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Whether a loading dialog is up. */
    public static boolean loading() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog instanceof LoadingDialog && dialog.isShowing()) return true;
        return false;
    }

    public static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Signs in on the login screen, as a user does (auto login off); returns its intent to home. */
    public static Intent signIn(String id, String password) {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_login_id)).setText(id);
        ((EditText) screen.findViewById(R.id.et_login_pwd)).setText(password);
        screen.findViewById(R.id.btn_login).performClick();
        waitFor(screen::isFinishing);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        return home;
    }
}
