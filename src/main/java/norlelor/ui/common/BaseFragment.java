/*
 * The fragment version of BaseActivity: the same intent helpers, one message dialog at a time, and
 * one lazily created loading dialog, with both dialogs dismissed in onDestroy. The dialog helpers
 * use getActivity(), so they should only be called while the fragment is attached.
 */
package norlelor.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;

import mmm.slpck.dankook.ui.dialog.DialogCallback;
import mmm.slpck.dankook.ui.dialog.DialogHelper;
import mmm.slpck.dankook.ui.dialog.LoadingDialog;

public abstract class BaseFragment extends Fragment {
    private LoadingDialog loadingDialog;
    private Dialog dialog;

    private final int clickIntervalMs = 500;
    private long lastClickTime = 0;

    private void dismissDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    protected void showLoading() {
        if (loadingDialog == null) 
            loadingDialog = DialogHelper.createLoadingDialog(getContext(), false);
        loadingDialog.show();
    }
    
    protected void showMessageResDialog(int stringResId, DialogCallback dialogListener) {
        dismissDialog();
        // getActivity() must be non-null here, because its getString is called directly.
        dialog = DialogHelper.createCallbackDialog(getActivity(), getActivity().getString(stringResId), dialogListener);
        dialog.show();
    }

    protected void startActivity(Class<?> cls) {
        startActivityWithFlags(cls, null, -1);
    }

    protected void startActivityWithExtras(Class<?> cls, Bundle bundle) {
        startActivityWithFlags(cls, bundle, -1);
    }

    /**
     * A value of -1 for flags means no flags are added.
     */
    protected void startActivityWithFlags(Class<?> cls, Bundle bundle, int flags) {
        Intent intent = new Intent(getContext(), cls);
        if (flags != -1) 
            intent.addFlags(flags);
        if (bundle != null) 
            intent.putExtras(bundle);
        
        // Fragment.startActivity(Intent) is used here, which routes through the host activity.
        startActivity(intent);
    }

    protected void hideLoading() {
        if (loadingDialog != null) 
            loadingDialog.dismiss();
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) 
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        
        // The decor view's root window token closes the keyboard whichever view has focus.
        imm.hideSoftInputFromWindow(
                getActivity().getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    /**
     * Fragment.startActivityForResult sends the result to this fragment's onActivityResult, not to
     * the host activity's.
     */
    protected void startActivityForResultWithFlags(Class<?> activityClass, Bundle bundle, int code) {
        Intent intent = new Intent(getContext(), activityClass);
        if (bundle != null) 
            intent.putExtras(bundle);
        startActivityForResult(intent, code);
    }
    
    protected void showMessageDialog(String message) {
        dismissDialog();
        dialog = DialogHelper.createMessageDialog(getActivity(), message, null);
        dialog.show();
    }
    
    protected void showMessageRes(int resId) {
        showMessageDialog(getString(resId));
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoading();
        dismissDialog();
    }
}
