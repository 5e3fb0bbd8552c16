/*
 * Shows a server-rendered seat map for one room in a WebView and registers the seat the page
 * picks. The page calls a JavaScript bridge named "mobile": setSeat hands the room and seat
 * numbers to insertSeat on the UI thread, which calls the API, while setSeatFail and setSeatLearn
 * show an error dialog that reloads the map when answered. A "0" reply from "/insertMySelSeat.php"
 * sets RESULT_OK and finishes. A separate page-loading dialog follows WebView page loads, apart
 * from the base class's request indicator.
 */
package mmm.slpck.dankook.ui.setting;

import android.content.Intent;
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
import app.norlelor.model.BaseResponse;
import app.norlelor.api.ApiCallback;
import app.norlelor.api.ApiUrls;
import app.norlelor.api.LibrarySeatApi;
import app.norlelor.network.ResponseParser;
import mmm.slpck.dankook.util.Logger;
import mmm.slpck.dankook.ui.dialog.DialogCallback;
import mmm.slpck.dankook.ui.dialog.DialogHelper;
import mmm.slpck.dankook.ui.dialog.LoadingDialog;
import norlelor.ui.common.ActionBarView;
import norlelor.ui.common.BaseActivity;

public class PreferSeatTicketingActivity extends BaseActivity implements ApiCallback
{
	/**
	 * Created on the first page start and reused for every later load.
	 */
	private LoadingDialog pageLoadingDialog;
	private WebView webView;

	private void insertSeat(final String roomNo, final String seatNo) {
		showLoading();
		LibrarySeatApi.getInstance().insertSeat(roomNo, seatNo);
	}

	/**
	 * Whatever button closes the dialog, the seat map is reloaded.
	 */
	private void showErrorDialog(String error)
	{
		DialogHelper.createDialog(this, error, new DialogCallback()
		{
			@Override
			public void onDialogResult(int which, int buttonId, Object data)
			{
				if (webView != null)
				{
					webView.reload();
				}
			}
		}).show();
	}

	private void initWebView()
	{
		webView = (WebView) findViewById(R.id.web_view);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new SeatWebViewClient());
		// Page scripts reach the SeatJsBridge methods through the global name "mobile".
		webView.addJavascriptInterface(new SeatJsBridge(), "mobile");

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
	}

	private void loadSeatMap()
	{
		String url = null;
		Intent intent = getIntent();
		if (intent != null)
		{
			Bundle extra = intent.getExtras();
			if (extra != null)
			{
				String roomNo = extra.getString("room_no");
				String roomGB = extra.getString("room_gb");
				// Example: room_no "3" and room_gb "W" give the built base URL followed by
				// "?roomNo=3&searchGB=W".
				url = ApiUrls.buildUrl("/seatMap.php");
				url += "?roomNo=" + roomNo;
				url += "&searchGB=" + roomGB;
			}
		}
		// The URL stays null only when there are no extras, and then the screen closes without
		// loading.
		if (TextUtils.isEmpty(url))
		{
			Logger.error("Invalid url");
			finish();
		} else
		{
			webView.loadUrl(url);
		}
	}

	@Override
	public void onError(final String urlPattern, final VolleyError error) {
		if (isFinishing()) {
			return;
		}
		if ("/insertMySelSeat.php".equals(urlPattern)) {
			showMessageRes(R.string.error_connect_network);
			hideLoading();
		}
	}

	@Override
	public void onResponse(final String urlPattern, final String response) {
		if (isFinishing()) {
			return;
		}
		if ("/insertMySelSeat.php".equals(urlPattern)) {
			BaseResponse baseResponse = ResponseParser.parseResponse(urlPattern, response, BaseResponse.class);
			// Hidden before branching, so both the success and the error dialog path take the
			// indicator down.
			hideLoading();
			if ("0".equals(baseResponse.getResultCode())) {
				// The caller started this screen under request code 5, and RESULT_OK makes it
				// close as well.
				setResult(RESULT_OK);
				finish();
			} else {
				showErrorDialog(getErrorMessage(baseResponse.getMessage()));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_prefer_seat_ticketing);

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
	protected void onResume()
	{
		super.onResume();
		// Runs after onCreate too, so the load started by loadSeatMap is followed at once by a
		// reload, and again each time the screen comes back to the front.
		if (webView != null)
		{
			webView.reload();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		if (actionBar != null)
			actionBar.showWithTitleResId(ActionBarView.ActionBarMode.BACK_TITLE_ID, R.string.prefer_seat_select);
	}

	private class SeatWebViewClient extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Each page start shows the dialog and each finish hides it, so one dialog covers
			// every navigation.
			hidePageLoading();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			showPageLoading();
		}
	}

	public final class SeatJsBridge
	{
		SeatJsBridge()
		{
		}

		/**
		 * Only methods annotated with JavascriptInterface are callable from page scripts on
		 * current Android versions.
		 */
		@JavascriptInterface
		public void setSeat(final String roomName, final String roomNo, final String seatNo)
		{
			Logger.debug("setSeat() 열람실명 : " + roomName + " 열람실번호 : " + roomNo + " 좌석번호 : " + seatNo);

			// The WebView calls the bridge on its own thread; the loading and error dialogs open
			// on the UI thread.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					insertSeat(roomNo, seatNo);
				}
			});
		}

		@JavascriptInterface
		public void setSeatFail()
		{
			Logger.debug("setSeatFail()");
			// The page reports a seat that cannot be taken; the fixed "already ticketing" message
			// is shown.
			showErrorDialogOnUiThread(getString(R.string.already_ticketing_seat));
		}

        @JavascriptInterface
        public void setSeatLearn(String param)
        {
            Logger.debug("setSeatLearn() param : " + param);
            // The text supplied by the page is shown as it is.
            showErrorDialogOnUiThread(param);
        }

		/**
		 * Shared by both failure callbacks, since the dialog must be opened on the UI thread.
		 */
		private void showErrorDialogOnUiThread(final String error)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					showErrorDialog(error);
				}
			});
		}
	}

	protected void showPageLoading()
	{
		if (pageLoadingDialog == null)
			pageLoadingDialog = DialogHelper.createLoadingDialog(this, false);
		pageLoadingDialog.show();
	}

	protected void hidePageLoading()
	{
		// The null check covers an onDestroy that runs before any page has started loading.
		if (pageLoadingDialog != null)
			pageLoadingDialog.dismiss();
	}
}
