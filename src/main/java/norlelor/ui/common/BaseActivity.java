/*
 * An abstract base for screens that handles action bar events, wraps intent building, keeps one
 * message dialog and one loading dialog, and throttles clicks. onStart looks up the view with id
 * action_bar and, if it is found, registers itself as its listener, so subclasses need to set
 * their content view before onStart. onAction maps 0 to finish, 1 to the IdCard screen and 3 to
 * the main screen; any other id, refresh included, does nothing unless a subclass overrides it.
 * onDestroy dismisses both dialogs.
 */
package norlelor.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import mmm.slpck.dankook.R;
import mmm.slpck.dankook.ui.dialog.DialogCallback;
import mmm.slpck.dankook.ui.dialog.DialogHelper;
import mmm.slpck.dankook.ui.dialog.LoadingDialog;
import mmm.slpck.dankook.ui.idcard.IdCard;
import mmm.slpck.dankook.ui.main.MainActivity;

public abstract class BaseActivity extends AppCompatActivity implements ActionBarView.ActionBarListener {
    
    private LoadingDialog loadingDialog;
    /**
     * Only the most recent message dialog is kept, and each show method dismisses the previous one
     * first.
     */
    private Dialog dialog;
    private final int clickIntervalMs = 500;
    private long lastClickTime = 0;

    private void dismissDialog() {
        if (dialog != null) dialog.dismiss();
    }

    @Override
    public void onAction(int actionId) {
        switch (actionId) {
            case 0:
                finish();
                break;

            case 3:
                goMain();
                break;

            case 1:
                openIdCard();
                break;

            default:
                break;
        }
    }

    protected void startActivity(Class<?> cls) {
        startActivityWithFlags(cls, null, -1);
    }

    protected void startActivityWithExtras(Class<?> cls, Bundle bundle) {
        startActivityWithFlags(cls, bundle, -1);
    }

    /**
     * A flag of -1 means no flags are added. Because -1 has every bit set, it cannot also be
     * passed as a real combination of flags.
     */
    protected void startActivityWithFlags(Class<?> cls, Bundle bundle, int flag) {
        Intent intent = new Intent(this, cls);
        if (flag != -1) 
            intent.addFlags(flag);
        if (bundle != null) 
            intent.putExtras(bundle);

        // This calls the framework's startActivity(Intent), not the startActivity(Class) helper
        // above.
        this.startActivity(intent);
    }

    protected void showMessageDialog(String message) {
        dismissDialog();
        dialog = DialogHelper.createMessageDialog(this, message,null);
        dialog.show();
    }

    protected void showMessageDialogWithListener(String message, DialogCallback listener) {
        dismissDialog();
        dialog = DialogHelper.createCallbackDialog(this, message, listener);
        dialog.show();
    }

    protected void showMessageResDialog(int stringResId, DialogCallback dialogListener) {
        showMessageDialogWithListener(getString(stringResId), dialogListener);
    }

    /**
     * A null or empty message falls back to the network connection error string.
     */
    protected String getErrorMessage(String errorMessage) {
        if (TextUtils.isEmpty(errorMessage))
            return getString(R.string.error_connect_network);
        else
            return errorMessage;
    }

    /**
     * No intent flags are added here; only the extras and the request code are passed on.
     */
    protected void startActivityForResultWithFlags(Class<?> activityClass, Bundle bundle, int code) {
        Intent intent = new Intent(this, activityClass);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivityForResult(intent, code);
    }

    protected void showMessageRes(int resId) {
        showMessageDialog(getString(resId));
    }

    protected void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    protected Fragment getIdCardFragment() {
        return getSupportFragmentManager()
                .findFragmentById(R.id.fl_id_card);
    }

    protected void openIdCard() {
        startActivity(IdCard.class);
    }


    @Override
    public void onBackPressed() {
        // While a fragment sits in fl_id_card, back is routed to onBackKeyPressed. Since that does
        // nothing by default, back will not close the screen unless a subclass overrides it.
        if (getIdCardFragment() != null) {
            onBackKeyPressed();
        }
        else {
            super.onBackPressed();
        }
    }

    protected void onBackKeyPressed() { }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoading();
        dismissDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The lookup runs on every onStart, so a bar swapped in by a new content view is picked up
        // on the next start.
        actionBar = (ActionBarView) findViewById(R.id.action_bar);
        if (actionBar != null)
            actionBar.setActionBarListener(this);
    }

    protected void hideLoading() {
        if (loadingDialog != null) 
            loadingDialog.dismiss();
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) 
                getSystemService(Context.INPUT_METHOD_SERVICE);
        
        // The decor view's root window token is used, so the keyboard closes whichever view has
        // focus.
        imm.hideSoftInputFromWindow(
                this.getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }
    
    protected void showLoading() {
        // The loading dialog is created lazily once and then reused for every show.
        if (loadingDialog == null)
            loadingDialog = DialogHelper.createLoadingDialog(this, false);
        loadingDialog.show();
    }

    protected ActionBarView actionBar;
    /*
     *   클릭 더블 이벤트 방지를 위해 클릭 쓰로틀링을 위한 레퍼런스들
     */
    protected boolean checkClickThrottle() {
        boolean bCanClick;

        if (lastClickTime > 0 &&
            SystemClock.elapsedRealtime() - lastClickTime < clickIntervalMs) {
            bCanClick = false;
        } else {
            lastClickTime = SystemClock.elapsedRealtime();
            bCanClick = true;
        }

        return bCanClick;
    }

    protected void goMain() {
        // Main 화면으로 강제 이동시킨다.
        startActivityWithFlags(MainActivity.class, null,
                                Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
    }
}
