package norlelor.ui.common;

import mmm.slpck.dankook.ui.dialog.DialogCallback;

/**
 * Reloads the page for any dialog result; dialogType, buttonId and data are ignored. activity must be set
 * before the dialog reports back.
 */
class ReloadCallback implements DialogCallback {

    WebViewActivity activity;

    @Override
    public void onDialogResult(int dialogType, int buttonId, Object data) {
        if (activity.webView != null) activity.webView.reload();
    }
}
