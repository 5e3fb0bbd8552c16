/*
 * Shows a locker map web page in a WebView and lets the page request a locker assignment through a
 * JavaScript bridge. The page calls the bridge's setSeat with a seat number, the screen asks the
 * user to confirm, and a confirmed choice goes to the shared LibrarySeatApi as an assignLocker
 * request. The reply comes back through this activity's ApiCallback methods, which are registered
 * in onCreate and removed in onDestroy. Success closes the screen with RESULT_OK, while a failure
 * or a problem the page reports shows a message and reloads the map. A separate page-loading
 * dialog follows the WebView's page start and finish events.
 */
package mmm.slpck.dankook.ui.locker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.VolleyError;

import mmm.slpck.dankook.R;
import app.norlelor.api.ApiCallback;
import app.norlelor.api.ApiUrls;
import app.norlelor.api.LibrarySeatApi;
import app.norlelor.model.BaseResponse;
import app.norlelor.network.ResponseParser;
import norlelor.ui.common.ActionBarView;
import norlelor.ui.common.BaseActivity;
import mmm.slpck.dankook.ui.dialog.DialogCallback;
import mmm.slpck.dankook.ui.dialog.DialogHelper;
import mmm.slpck.dankook.ui.dialog.LoadingDialog;
import mmm.slpck.dankook.util.Logger;

public class LockerMapActivity extends BaseActivity implements ApiCallback {

    private WebView web_view;
    /**
     * Created on the first page start and reused for every later load; it is separate from the
     * showLoading indicator that covers the assignment request.
     */
    private LoadingDialog pageLoadingDialog;

    private void requestAssign(String number) {
        // The loading indicator stays up until onResponse or onError for the assign path hides it.
        showLoading();
        LibrarySeatApi.getInstance().assignLocker(number);
    }

    /**
     * 메시지 다이얼로그를 보여주고, 닫으면 웹뷰를 갱신한다.
     */
    private void showReloadDialog(String message) {
        DialogHelper.createMessageDialog(this, message, new DialogCallback() {
            @Override
            public void onDialogResult(int flag, int buttonId, Object returnData) {
                if (web_view != null) {
                    // Reloading fetches the map page again, so the user next chooses from the
                    // page's current state.
                    web_view.reload();
                }
            }
        }).show();
    }

    /**
     * 배정되었음을 알려줄 다이얼로그를 보여준다.
     */
    private void showFinishDialog(String message) {
        DialogHelper.createMessageDialog(this, message, new DialogCallback() {
            @Override
            public void onDialogResult(int flag, int buttonId, Object returnData) {
                // RESULT_OK tells the screen that started this one that a locker was assigned; the
                // result is set before finish so that it is delivered.
                setResult(Activity.RESULT_OK);
                finish();
            }
        }).show();
    }

    /**
     * 웹뷰를 초기화 한다.
     */
    private void initWebView() {

        web_view = (WebView) findViewById(R.id.web_view);
        //기본 셋팅
        web_view.setWebChromeClient(new WebChromeClient());
        // The custom client shows and hides the page-loading dialog on page start and finish.
        web_view.setWebViewClient(new LockerWebViewClient());

        // Page scripts reach the bridge as the global object mobile, for example
        // mobile.setSeat(...); this works only because JavaScript is enabled just below.
        web_view.addJavascriptInterface(new MobileJsBridge(), "mobile");

        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.getSettings().setBuiltInZoomControls(true);
        web_view.getSettings().setSupportZoom(true);
        web_view.getSettings().setLoadWithOverviewMode(true);
        web_view.getSettings().setUseWideViewPort(true);
        // With LOAD_NO_CACHE, each load and reload fetches the map from the network instead of a
        // cached copy.
        web_view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        web_view.getSettings().setDefaultTextEncodingName("UTF-8");
    }


    /**
     * 웹뷰를 로드한다.
     */
    private void loadMapUrl() {
        String reqUrl = ApiUrls.buildUrl("/lockerMap.php");
        // Without a usable URL there is nothing to show, so the screen closes right away.
        if (TextUtils.isEmpty(reqUrl)) {
            //오류 메시지
            Logger.error("Invalid url");
            finish();
        } else {
            web_view.loadUrl(reqUrl);
        }
    }


    @Override
    public void onError(String api, VolleyError error) {
        // Callbacks can arrive after the user has left; dialogs are not touched on a finishing
        // activity.
        if (isFinishing()) {
            return;
        }
        // Only the assignment request belongs to this screen; callbacks for other API paths are
        // ignored here.
        if ("/assignLocker.php".equals(api)) {
            showMessageRes(R.string.error_connect_network);
            hideLoading();
        }
    }

    @Override
    public void onResponse(String api, String response) {
        if (isFinishing()) {
            return;
        }

        if ("/assignLocker.php".equals(api)) {
            BaseResponse data = ResponseParser.parseResponse(api, response, BaseResponse.class);
            hideLoading();
            // A result code of "0" means success; any other code shows the server message through
            // getErrorMessage and reloads the map when the dialog closes.
            if ("0".equals(data.getResultCode())) {
                //Success
                showFinishDialog(data.getMessage());
            } else {
                showReloadDialog(getErrorMessage(data.getMessage()));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seat_ticketing);

        initWebView();
        loadMapUrl();
        // The API object is a shared instance, so this listener must be removed again in
        // onDestroy.
        LibrarySeatApi.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A page still loading leaves its dialog up; it goes with the screen.
        hidePageLoading();
        LibrarySeatApi.getInstance().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //onResume() 에서 웹뷰를 갱신해준다.
        if (web_view != null) {
            // Each resume, including the first one after onCreate, reloads the page so the map
            // reflects the current server state after returning from another screen.
            web_view.reload();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (actionBar != null) {
            actionBar.showWithTitleResId(ActionBarView.ActionBarMode.BACK_TITLE_ID, R.string.locker);
        }
    }

    /**
     * 페이지 로딩 중 표시할 다이얼로그를 보여준다.
     */
    protected void showPageLoading() {
        if (pageLoadingDialog == null) {
            pageLoadingDialog = DialogHelper.createLoadingDialog(this, false);
        }
        pageLoadingDialog.show();
    }

    /**
     * Does nothing when no page has started loading yet, because the dialog is then still null.
     */
    protected void hidePageLoading() {
        if (pageLoadingDialog != null) {
            pageLoadingDialog.dismiss();
        }
    }

    /**
     * 웹페이지에서 호출하는 자바스크립트 인터페이스
     */
    public final class MobileJsBridge {
        MobileJsBridge() {
        }

        @JavascriptInterface
        public void setSeat(String floor, String block, final String seatNo) {
            // The seat number fills the format placeholder of the confirmation text.
            final String msg = String.format(getString(R.string.would_you_locker_ticketing), seatNo);
            // The WebView calls the bridge on its own thread; dialogs open on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMessageDialogWithListener(msg, new DialogCallback() {
                        @Override
                        public void onDialogResult(int flag, int buttonId, Object returnData) {
                            // The assignment is sent only when the dialog reports button id 3; any
                            // other button just closes the prompt.
                            if (buttonId == 3) {
                                requestAssign(seatNo);
                            }
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void setSeatFail() {
            Logger.debug("setSeatFail()");
            // The page reports a locker that cannot be taken; a fixed already-taken message is
            // shown, and the map reloads when it is closed.
            showReloadDialogOnUiThread(getString(R.string.already_ticketing_seat));
        }

        @JavascriptInterface
        public void setSeatLearn(String message) {
            Logger.debug("setSeatLearn() param : " + message);
            showReloadDialogOnUiThread(message);
        }

        /**
         * Both failure callbacks arrive on the bridge thread, so the dialog is posted to the UI
         * thread first.
         */
        private void showReloadDialogOnUiThread(final String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showReloadDialog(message);
                }
            });
        }
    }

    private class LockerWebViewClient extends WebViewClient {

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
