/*
 * Shows a room's seat map as a web page addressed by the "room_no" and "room_gb" extras, and lets
 * the page ask for a seat. The page calls SeatJsBridge under the name "mobile". setSeat confirms
 * with a dialog and sends "/assignSeat.php", whose answer returns through the shared
 * LibrarySeatApi listener. After success the screen ends with RESULT_OK once the dialog closes;
 * failures and bridge messages show a dialog that reloads the page. A separate page-loading dialog
 * follows the WebView's page start and finish events, apart from the request loading from
 * showLoading.
 */
package mmm.slpck.dankook.ui.room;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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

public class SeatTicketingActivity extends BaseActivity implements ApiCallback {

    private WebView webView;
    /**
     * Created on the first page start and reused for later loads.
     */
    private LoadingDialog pageLoadingDialog;

    private void assignSeat(String roomNo, String seatNum) {
        showLoading();
        LibrarySeatApi.getInstance().assignSeat(roomNo, seatNum);
    }

    private void showMessage(String message) {
        DialogHelper.createDialog(this, message, new DialogCallback() {
            @Override
            public void onDialogResult(int dialogType, int which, Object o) {
                // Dismissing any message reloads the map, so it shows the current seat state.
                if (webView != null) {
                    webView.reload();
                }
            }
        }).show();
    }

    private void showSuccess(String message) {
        DialogHelper.createDialog(this, message, new DialogCallback() {
            @Override
            public void onDialogResult(int dialogType, int which, Object o) {
                // RESULT_OK tells the caller, which started this screen with request code 3, that
                // a seat was assigned.
                setResult(RESULT_OK);
                finish();
            }
        }).show();
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.web_view);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new SeatPageClient());
        // Pages call the bridge as "mobile"; JavaScript is enabled below, and bridge calls need
        // it.
        webView.addJavascriptInterface(new SeatJsBridge(), "mobile");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        // Wide viewport with overview mode lays the page out at its own width and scales it to
        // fit, and zoom lets the user enlarge it.
        webSettings.setUseWideViewPort(true);

        // LOAD_NO_CACHE makes every load and reload fetch current seat state.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("UTF-8");
    }

    private void loadSeatMap() {
        String url = null;

        Intent data = getIntent();
        if (data != null) {
            Bundle args = data.getExtras();
            if (args != null) {
                String roomNo = args.getString("room_no");
                String searchGB = args.getString("room_gb");
                // roomNo 12 with searchGB S gives buildUrl("/seatMap.php") +
                // "?roomNo=12&searchGB=S".
                url = ApiUrls.buildUrl("/seatMap.php") + "?roomNo=" + roomNo;
                url += "&searchGB=" + searchGB;
            }
        }

        // Without extras the URL stays null and the screen closes.
        if (TextUtils.isEmpty(url)) {
            Logger.error("Invalid url");
            finish();
        } else {
            Log.i("MyTag","URL: " + url);
            webView.loadUrl(url);
        }
    }

    @Override
    public void onError(String method, VolleyError error) {
        if (!isFinishing()) {
            if ("/assignSeat.php".equals(method)) {
                showMessageRes(R.string.error_connect_network);
                hideLoading();
            }
        }
    }

    @Override
    public void onResponse(String method, String response) {
        if (!isFinishing()) {
            if ("/assignSeat.php".equals(method)) {
                BaseResponse baseResponse = ResponseParser.parseResponse(method, response, BaseResponse.class);
                // Request loading is hidden before either dialog opens.
                hideLoading();
                if ("0".equals(baseResponse.getResultCode())) {
                    showSuccess(baseResponse.getMessage());
                } else {
                    showMessage(getErrorMessage(baseResponse.getMessage()));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seat_ticketing);

        initWebView();

        loadSeatMap();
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
        // This also runs right after onCreate, so the first display reloads the page that was just
        // requested.
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (actionBar != null) {
            actionBar.showWithTitleResId(ActionBarView.ActionBarMode.BACK_TITLE_ID, R.string.seat_ticketing);
        }
    }

    protected void showPageLoading() {
        if (pageLoadingDialog == null) {
            pageLoadingDialog = DialogHelper.createLoadingDialog(this, false);
        }

        pageLoadingDialog.show();
    }

    protected void hidePageLoading() {
        // Does nothing when no page has started yet.
        if (pageLoadingDialog != null) {
            pageLoadingDialog.dismiss();
        }
    }

    private class SeatPageClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Each start, including reloads, shows the page dialog, and each finish hides it.
            hidePageLoading();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showPageLoading();
        }

    }

    // 좌석 배치도 웹 페이지에서 "mobile" 이름으로 호출하는 인터페이스
    public final class SeatJsBridge {
        SeatJsBridge() {}

        @JavascriptInterface
        public void setSeat(String room, final String roomNo, final String seatNum) {
            Logger.info("setSeat() 열람실명 : " + room + " 열람실번호 : " +  roomNo + " 좌석번호 : " + seatNum);

            // Same confirmation text as on the reading room screen: room name and seat number.
            final String message = String.format(getString(R.string.would_you_seat_ticketing), room, seatNum);

            // The WebView calls the bridge on its own thread; dialogs open on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMessageDialogWithListener(message, new DialogCallback() {
                        @Override
                        public void onDialogResult(int dialogType, int which, Object data) {
                            // Only a dialog result of 3 sends the assignment.
                            if (which == 3) {
                                assignSeat(roomNo, seatNum);
                            }
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void setSeatFail() {
            Logger.info("setSeatFail()");
            // Shows a fixed message; dismissing it reloads the page.
            showMessageOnUiThread(getString(R.string.already_ticketing_seat));
        }

        @JavascriptInterface
        public void setSeatLearn(String param) {
            Logger.info("setSeatLearn() param : " + param);

            // The page's own text is shown as the message as it was passed.
            showMessageOnUiThread(param);
        }

        /**
         * Bridge messages all go through showMessage on the UI thread, so dismissing any of them
         * reloads the seat map.
         */
        private void showMessageOnUiThread(final String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMessage(message);
                }
            });
        }


    }
}
