/*
 * Shows a single web page whose address comes from the "url" extra, with the action bar set to
 * back-title mode and titled from "key_title". The activity finishes at once if the url is missing
 * or empty. A WebViewClient shows a loading dialog when each page starts and hides it when the
 * page finishes. The page also reloads on every resume, including the first one right after
 * onCreate.
 */
package norlelor.ui.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mmm.slpck.dankook.R;
import mmm.slpck.dankook.ui.dialog.DialogHelper;
import mmm.slpck.dankook.ui.dialog.LoadingDialog;
import mmm.slpck.dankook.util.Logger;

public class WebViewActivity extends BaseActivity {

    /**
     * The field is package-private so that ReloadCallback in the same package can reload the page.
     */
    WebView webView;
    private LoadingDialog pageLoadingDialog;

    private void initWebView() {
        webView = (WebView) findViewById(R.id.web_view);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // LOAD_NO_CACHE makes every load and every reload fetch from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
    }

    private void loadUrlFromIntent() {
        String url = null;

        Intent intent = getIntent();

        if (intent != null) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                url = bundle.getString("url");
            }
        }

        if (TextUtils.isEmpty(url)) {
            Logger.debug("Invalid url");
            finish();
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initWebView();
        loadUrlFromIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A page still loading leaves its dialog up; it goes with the screen.
        hidePageLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs straight after the first creation, so the initial load is followed
        // immediately by a reload.
        if(webView != null) webView.reload();
    }

    @Override
    protected void onStart() {
        super.onStart();

        String actionBarTitle = "";

        Bundle bundle = getIntent().getExtras();

        if(bundle != null) {
            actionBarTitle = bundle.getString("key_title", "");
        }

        // actionBar is assigned in BaseActivity.onStart, so this check has to come after the
        // super.onStart call above.
        if(actionBar != null)
            actionBar.showWithTitle(ActionBarView.ActionBarMode.BACK_TITLE_ID, actionBarTitle);
    }

    protected void showPageLoading() {
        // This dialog is separate from BaseActivity's loading dialog, so page loads and other
        // loading never dismiss each other.
        if (pageLoadingDialog == null) {
            pageLoadingDialog = DialogHelper.createLoadingDialog(this, false);
        }
        pageLoadingDialog.show();
    }

    protected void hidePageLoading() {
        if (pageLoadingDialog != null) 
            pageLoadingDialog.dismiss();
    }

    private class WebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            hidePageLoading();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showPageLoading();
        }
    }
}
