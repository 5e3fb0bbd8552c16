/*
 * Logs the user in through a two-step exchange, registers the device push token when needed, and
 * then opens the main screen. attemptLogin checks both inputs and requests a per-user encryption
 * key. The key reply triggers the login request, with the password encrypted by that key, and
 * every reply comes back through onResponse, keyed by API path. After a successful login, the
 * Firebase token is sent only when it differs from the stored one. Either way the flow ends in
 * goToMain, which saves the auto-login choice and forwards the extras this screen was started
 * with. The fields userId, password and encryptionKey carry state between these asynchronous
 * steps, so the steps must run in that order.
 */
package mmm.slpck.dankook.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;

import mmm.slpck.dankook.R;
import app.norlelor.api.ApiCallback;
import app.norlelor.api.LibrarySeatApi;
import app.norlelor.model.BaseResponse;
import app.norlelor.model.LoginResponse;
import app.norlelor.model.SecKeyResponse;
import app.norlelor.network.ResponseParser;
import app.norlelor.pref.AppPrefs;
import norlelor.ui.common.BaseActivity;
import mmm.slpck.dankook.ui.main.MainActivity;
import mmm.slpck.dankook.util.AppUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

    private EditText idInput;
    private EditText pwdInput;
    private CheckBox autoLoginCheck;
    /**
     * Set from the userKey reply; requestLogin and saveAutoLogin both need it, so neither may run
     * before that reply.
     */
    private String encryptionKey;
    private String userId;
    private String password;
    private String pushKey;
    //Push Data
    private Bundle loginExtras;

    /**
     * Bind edit Text change event to show or hide remove button
     */
    private void bindClearButton(final EditText editText, final View btnRemove) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (btnRemove != null) {
                    // The clear button is shown only while the field holds text: typing one
                    // character makes it visible, and emptying the field hides it again.
                    btnRemove.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 로그인 시도
     */
    private void attemptLogin() {
        String id = idInput.getText().toString();
        String pwd = pwdInput.getText().toString();
        // An empty id is reported before an empty password, so a form with both empty shows only
        // the id message.
        if (TextUtils.isEmpty(id)) {
            showMessageRes(R.string.no_input_id);
        } else if (TextUtils.isEmpty(pwd)) {
            showMessageRes(R.string.no_input_pwd);
        } else {
            // The values are kept in fields because the login request is sent later, from the
            // userKey reply.
            userId = id;
            password = pwd;
            requestUserKey();
        }
    }

    private void requestUserKey() {
        // This indicator covers the whole chain; it is hidden on a failure reply, on a network
        // error, or after the push-key reply.
        showLoading();
        LibrarySeatApi.getInstance().getUserKey(userId);
    }

    private void requestLogin() {
        // The password is sent encrypted with the key from the userKey reply, not as typed.
        LibrarySeatApi.getInstance().login(userId, AppUtils.encrypt(password, encryptionKey));
    }

    private void goToMain() {
        // Saving comes first so the auto-login choice is stored before this activity finishes.
        saveAutoLogin();
        //이동
        startActivityWithExtras(MainActivity.class, loginExtras);
        // Finishing removes the login screen from the back stack, so pressing back on the main
        // screen does not return here.
        finish();
    }


    private void registerPushKey() {
        AppPrefs appPrefs = AppPrefs.getInstance(getApplicationContext());
        // getToken can return null before a token exists; an empty or null token skips
        // registration and goes straight to the main screen.
        pushKey = FirebaseInstanceId.getInstance().getToken();

        String pastToken = appPrefs.getPushToken();

        // Example: a stored token A and a current token B cause a registration, while a current
        // token A, or no token yet, skips it.
        if (!TextUtils.isEmpty(pushKey) && !TextUtils.equals(pushKey, pastToken)) {
            LibrarySeatApi.getInstance().registerPushKey(userId, pushKey);
        } else {
            goToMain();
        }

    }

    private void saveAutoLogin() {
        CheckBox cbAutoLogin = (CheckBox) findViewById(R.id.cb_auto_login);
        boolean isAutoLogin = cbAutoLogin.isChecked();

        AppPrefs appPrefs = AppPrefs.getInstance(getApplicationContext());
        appPrefs.setAutoLogin(isAutoLogin);
        appPrefs.setUserId(userId);

        // The encrypted password is stored only when auto-login is checked. It has the same
        // encrypted form the login request carries, which lets IntroActivity send it back
        // unchanged.
        if (isAutoLogin) {
            String encryptPwd = AppUtils.encrypt(pwdInput.getText().toString(), encryptionKey);
            appPrefs.setUserPwd(encryptPwd);
        }

    }


    @Override
    public void onError(String api, VolleyError error) {
        if (isFinishing()) {
            return;
        }

        // A failure on either login step is shown as a connection error; a failed push-key
        // registration is not fatal, and the user still reaches the main screen.
        if ("/userKey.php".equals(api) || "/mLogin.php".equals(api)) {
            showMessageRes(R.string.error_connect_network);

        } else if ("/pushKeyInsert.php".equals(api)) {
            goToMain();
        }
        // Runs on every error path, so the indicator is hidden whichever request failed.
        hideLoading();
    }

    @Override
    public void onResponse(String api, String response) {
        if (isFinishing()) {
            return;
        }

        if ("/userKey.php".equals(api)) {
            SecKeyResponse keyData = ResponseParser.parseResponse(api, response, SecKeyResponse.class);
            // "0" is the success code for each reply here; a key failure stops the chain before
            // any password is sent.
            if ("0".equals(keyData.getResultCode())) {
                //success
                encryptionKey = keyData.getEncryptionKey();
                requestLogin();
            } else {
                showMessageRes(R.string.error_connect_network);
                hideLoading();
            }
        } else if ("/mLogin.php".equals(api)) {
            LoginResponse loginData = ResponseParser.parseResponse(api, response, LoginResponse.class);
            if ("0".equals(loginData.getResultCode())) {
                // As in IntroActivity, an empty name does not overwrite the stored one.
                if (!TextUtils.isEmpty(loginData.getUserName())) {
                    AppPrefs.getInstance(getApplicationContext()).setUserNm(loginData.getUserName());
                }
                // Push registration is the last step before the main screen; the loading indicator
                // stays up through it.
                registerPushKey();
            } else {
                // A rejected login shows the server's own message.
                showMessageDialog(loginData.getMessage());
                hideLoading();
            }
        } else if ("/pushKeyInsert.php".equals(api)) {
            BaseResponse data = ResponseParser.parseResponse(api, response, BaseResponse.class);
            // The token is stored only on success, so a failed registration is tried again at the
            // next login while the tokens still differ.
            if ("0".equals(data.getResultCode())) {
                //success
                AppPrefs appPrefs = AppPrefs.getInstance(getApplicationContext());
                appPrefs.setPushToken(pushKey);
            }
            goToMain();
            hideLoading();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login: {
                // 로그인을 시도한다.
                attemptLogin();
                break;
            }
            case R.id.btn_id_remove: {
                //아이디를 지운다.
                idInput.setText("");
                break;
            }
            case R.id.btn_pwd_remove: {
                //비밀번호를 지운다.
                pwdInput.setText("");
                break;
            }
            case R.id.rl_cb_auto_login: {
                //auto login 을 활성화 한다.
                autoLoginCheck.setChecked(!autoLoginCheck.isChecked());
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        // Pan mode shifts the window instead of resizing it when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        idInput = (EditText) findViewById(R.id.et_login_id);
        pwdInput = (EditText) findViewById(R.id.et_login_pwd);
        autoLoginCheck = (CheckBox) findViewById(R.id.cb_auto_login);

        final View btnIdRemove = findViewById(R.id.btn_id_remove);
        final View btnPwdRemove = findViewById(R.id.btn_pwd_remove);

        btnIdRemove.setOnClickListener(this);
        btnPwdRemove.setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.rl_cb_auto_login).setOnClickListener(this);

        bindClearButton(idInput, btnIdRemove);
        bindClearButton(pwdInput, btnPwdRemove);


        LibrarySeatApi.getInstance().addListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            // Extras received here, such as push data, are handed on to the main screen by
            // goToMain.
            loginExtras = intent.getExtras();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LibrarySeatApi.getInstance().removeListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // A newer intent replaces the stored extras, so the latest ones reach the main screen.
            loginExtras = intent.getExtras();
        }
    }
}
