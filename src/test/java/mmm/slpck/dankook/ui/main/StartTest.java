/*
 * Covers start up and login. The intro screen opens login, or, with a saved auto login, goes
 * straight home, and it shows an update dialog when the installed version name is lowered. The
 * login tests fill the id and password fields, optionally tick auto login and press the button.
 * The server's reply then leads to the home screen or to a dialog. nextScreen and launchIntro are
 * package helpers that other tests in this package can use.
 */
package mmm.slpck.dankook.ui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.norlelor.pref.AppPrefs;
import mmm.slpck.dankook.AppTestBase;
import mmm.slpck.dankook.R;
import mmm.slpck.dankook.ui.login.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The intro, login and home screens' jobs, against the stand-in server. */
public class StartTest extends AppTestBase {

    /** Runs the screen (server replies, the intro's two seconds) until it starts another one. */
    static Intent nextScreen(final Activity activity) {
        // A one-element array lets the lambda keep the intent it finds, since captured locals must
        // be effectively final.
        final Intent[] next = new Intent[1];
        waitFor(() -> {
            // Each poll first gives the app 100 ms, so timed steps such as the intro's delay and
            // server replies can complete.
            idleFor(100);
            next[0] = shadowOf(activity).getNextStartedActivity();
            // getNextStartedActivity removes the intent it returns, so it is kept once found
            // rather than read a second time.
            return next[0] != null;
        });
        return next[0];
    }

    static Activity launchIntro() {
        return Robolectric.buildActivity(IntroActivity.class).setup().get();
    }

    private LoginActivity loginWith(String id, String password, boolean autoLogin) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_login_id)).setText(id);
        ((TextView) login.findViewById(R.id.et_login_pwd)).setText(password);
        if (autoLogin) {
            // Auto login is turned on by clicking its row, so the login screen saves the setting
            // itself; the preferences are checked afterwards.
            login.findViewById(R.id.rl_cb_auto_login).performClick();
        }
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    private static String latestDialogMessage() {
        // This waits only for some dialog to exist and returns whichever one is latest.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void startWithoutSavedLoginOpensLogin() {
        assertEquals(LoginActivity.class.getName(), nextScreen(launchIntro()).getComponent().getClassName());
    }

    @Test
    public void loginOpensHomeAndSavedAutoLoginOpensItAtStart() {
        // With auto login ticked, a successful login must save both the flag and the id, as the
        // checks below confirm.
        Intent home = nextScreen(loginWith("32150001", "pass1234", true));
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        AppPrefs prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(prefs.isAutoLogin());
        assertEquals("32150001", prefs.getUserId());

        // A new intro now goes straight to the home screen because the saved flag is set.
        assertEquals(MainActivity.class.getName(), nextScreen(launchIntro()).getComponent().getClassName());
    }

    @Test
    public void outdatedVersionShowsUpdateDialog() throws Exception {
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
        // Lowering the version name to 0.9 and reinstalling this package info makes the intro see
        // an outdated app.
        info.versionName = "0.9";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        launchIntro();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_version_descr), latestDialogMessage());
    }

    @Test
    public void emptyIdShowsNoInputId() {
        loginWith("", "pass1234", false);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_input_id), latestDialogMessage());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        loginWith("32150001", "wrong", false);
        // The dialog carries the server's own message text rather than an app string resource.
        assertEquals("비밀번호가 일치하지 않습니다.", latestDialogMessage());
    }

    @Test
    public void homeShowsTodaysVisitsAndStudyTime() {
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setUserId("32150001");
        final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView visits = home.findViewById(R.id.tv_visit_num);
        // The wait ends once the visit count has arrived; the checks then cover its formatting and
        // the study time written as hours and minutes.
        waitFor(() -> visits.getText().toString().contains("1"));
        assertEquals("1번", visits.getText().toString());
        assertEquals("1시간 35분", ((TextView) home.findViewById(R.id.tv_study_time_num)).getText().toString());
    }
}
