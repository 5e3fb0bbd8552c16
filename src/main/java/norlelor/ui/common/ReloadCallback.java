package norlelor.ui.common;

import mmm.slpck.dankook.ui.dialog.DialogCallback;

/**
 * Reloads the page for any dialog result; code, type and obj are ignored. activity must be set
 * before the dialog reports back.
 */
class ReloadCallback implements DialogCallback {

    WebViewActivity activity;

    @Override
    public void onDialogResult(int code, int type, Object obj) {
        if (activity.webView != null) activity.webView.reload();
    }
}
