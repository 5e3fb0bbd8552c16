/*
 * Runs the splash screen: it checks the app version, tries auto-login with stored credentials, and
 * registers a changed push token. It then moves on to the login or main screen. Each step is an
 * asynchronous LibrarySeatApi request whose reply or error reaches onResponse or onError, which
 * pick the next step by API path. Most errors fall through to the next screen rather than stopping
 * start-up. Every move goes through navigateTo, which keeps the splash up for at least two seconds
 * after startTime and forwards any push extras.
 */
package mmm.slpck.dankook.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;

import mmm.slpck.dankook.R;
import app.norlelor.api.ApiCallback;
import app.norlelor.api.LibrarySeatApi;
import app.norlelor.model.BaseResponse;
import app.norlelor.model.LoginResponse;
import app.norlelor.network.ResponseParser;
import app.norlelor.pref.AppPrefs;
import norlelor.ui.common.BaseActivity;
import mmm.slpck.dankook.ui.dialog.DialogCallback;
import mmm.slpck.dankook.ui.dialog.DialogHelper;
import mmm.slpck.dankook.ui.login.LoginActivity;
import mmm.slpck.dankook.util.AppUtils;
import mmm.slpck.dankook.util.Logger;

public class IntroActivity extends BaseActivity implements ApiCallback {

    /**
     * Set in onCreate just before the version check; navigateTo measures splash time from it.
     */
    private long startTime;
    //Push Data
    private Bundle pushExtras;

    /**
     * 버전 체크를 한다.
     */
    private void requestVersionCheck() {
        // The installed version goes to the server, and its reply decides whether an update prompt
        // is shown.
        LibrarySeatApi.getInstance().checkVersion(AppUtils.getAppVersion(getApplicationContext()));
    }

    /**
     * 자동로그인 여부를 체크한다.
     */
    private void checkAutoLogin() {
        AppPrefs appPrefs = AppPrefs.getInstance(getApplicationContext());
        // The stored password is already in the encrypted form LoginActivity saved, so it is sent
        // as is.
        if (appPrefs.isAutoLogin()) {
            //자동 로그인 한다.
            LibrarySeatApi.getInstance().login(appPrefs.getUserId(), appPrefs.getUserPwd());
        } else {
            //이동
            navigateTo(LoginActivity.class);
        }
    }

    private void checkPushKey() {
        AppPrefs appPrefs = AppPrefs.getInstance(getApplicationContext());
        String token = FirebaseInstanceId.getInstance().getToken();
        String pastToken = appPrefs.getPushToken();

        // Registration runs only for a non-empty token that differs from the stored one; otherwise
        // the main screen opens directly.
        if (!TextUtils.isEmpty(token) && !TextUtils.equals(token, pastToken)) {
            LibrarySeatApi.getInstance().registerPushKey(appPrefs.getUserId(), token);
        } else {
            navigateTo(MainActivity.class);
        }
    }

    private void showUpdateDialog() {
        DialogHelper.createConfirmDialog(
                this,
                getString(R.string.update_version_descr),
                R.string.cancel,
                R.string.confirm,
                new DialogCallback() {
                    @Override
                    public void onDialogResult(int flag, int buttonId, Object returnData) {
                        // Button id 3 opens the store page first. The splash closes whichever
                        // button is pressed, and nothing further in the start-up chain runs.
                        if (buttonId == 3) {
                            openMarket();
                        }
                        finish();
                    }
                }, false).show();
    }

    private void openMarket() {
        // The details URI is built from this app's own package name.
        String marketUrl = "market://details?id=" + getPackageName();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
    }

    @Override
    public void onError(String api, VolleyError error) {
        if (isFinishing()) {
            return;
        }
        // A failed version check does not block start-up; auto-login runs as if no update were
        // needed.
        if ("/versionCheck.php".equals(api)) {
            //자동로그인 처리
            checkAutoLogin();
        } else if ("/mLogin.php".equals(api)) {
            // A login that cannot reach the server falls back to manual login.
            navigateTo(LoginActivity.class);
        } else if ("/pushKeyInsert.php".equals(api)) {
            navigateTo(MainActivity.class);
        }
    }

    @Override
    public void onResponse(String api, String response) {
        if (isFinishing()) {
            return;
        }
        if ("/versionCheck.php".equals(api)) {
            //응답값 처리...
            BaseResponse data = ResponseParser.parseResponse(api, response, BaseResponse.class);

            // Result code "1" asks for an update; any other code, including "0", goes on to
            // auto-login.
            if ("1".equals(data.getResultCode())) {
                //does user update?
                showUpdateDialog();
            } else {
                //자동로그인 처리
                checkAutoLogin();
            }
        } else if ("/mLogin.php".equals(api)) {
            LoginResponse loginData = ResponseParser.parseResponse(api, response, LoginResponse.class);
            if ("0".equals(loginData.getResultCode())) {
                if (!TextUtils.isEmpty(loginData.getUserName())) {
                    AppPrefs.getInstance(getApplicationContext()).setUserNm(loginData.getUserName());
                }
                checkPushKey();
            } else {
                //이동
                navigateTo(LoginActivity.class);
            }
        } else if ("/pushKeyInsert.php".equals(api)) {
            BaseResponse data = ResponseParser.parseResponse(api, response, BaseResponse.class);
            // The token is stored only on success, so a failed registration is tried again on the
            // next start; the main screen opens either way.
            if ("0".equals(data.getResultCode())) {
                //success
                String token = FirebaseInstanceId.getInstance().getToken();
                AppPrefs appPrefs = AppPrefs.getInstance(getApplicationContext());
                appPrefs.setPushToken(token);
            }

            navigateTo(MainActivity.class);
        }
    }

    /**
     * 지정된 메뉴로 이동한다.
     */
    protected void navigateTo(final Class<?> clazz) {
        long endTime = System.currentTimeMillis();
        //인트로 화면이 끝나야 하는 시간
        long expiredTime = startTime + 2000L;
        //인트로 화면 보여주어야 될 시간
        long delayTime = (endTime >= expiredTime ? 0 : expiredTime - endTime);
        Logger.debug("delayTime : " + delayTime);

        // A Handler built without arguments binds to the calling thread's Looper, so this must be
        // called on a thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //이동
                startActivityWithExtras(clazz, pushExtras);
                finish();
            }
        }, delayTime);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        LibrarySeatApi.getInstance().addListener(this);
        Intent intent = getIntent();
        Logger.debug("intent : " + intent);
        if (intent != null) {
            //Url Scheme 인 경우인지 체크한다.
            Log.i("MyTag", "getAct: " + intent.getAction());
            // A launch through a VIEW action skips the version check and goes straight to login.
            // startTime is still 0 at that point, so navigateTo computes no delay.
            if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().startsWith(Intent.ACTION_VIEW)) {
                //이동
                navigateTo(LoginActivity.class);
                return;
            }

            //Push 관련 정보 처리
            pushExtras = intent.getExtras();
            Logger.debug("pushData : " + pushExtras);
            // Each extra is only logged here; navigateTo passes the bundle itself on.
            if (pushExtras != null) {
                for (String key : pushExtras.keySet()) {
                    Logger.debug("key : " + key);
                    Logger.debug("data : " + pushExtras.get(key));
                }
            }
        }

        // startTime is set only on this path, after the link check.
        startTime = System.currentTimeMillis();
        //버전체크
        requestVersionCheck();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LibrarySeatApi.getInstance().removeListener(this);
    }

}
