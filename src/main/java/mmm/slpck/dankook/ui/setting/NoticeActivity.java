/*
 * Loads a notice board page into a WebView with JavaScript, zoom and wide-viewport layout enabled.
 * The address is the system property "library.notice" (or a fixed fallback) followed by the board
 * path. Link taps are loaded back into the same view, and the back key steps through the WebView
 * history before closing the screen.
 */
package mmm.slpck.dankook.ui.setting;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mmm.slpck.dankook.R;
import norlelor.ui.common.ActionBarView;
import norlelor.ui.common.PagedListActivity;

/**
 * Shows a web board in a WebView. The list machinery of the base class is unused, and loadPage is
 * empty.
 */
public class NoticeActivity extends PagedListActivity{
	/**
	 * Assigned in onCreate; onKeyDown reads it without a null check, so it relies on onCreate
	 * having run.
	 */
	WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
        webView = (WebView) findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Each load goes to the network instead of the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.getSettings().setDefaultTextEncodingName("UTF-8");

        // The base address comes from the system property when one is set; the board path is
        // appended in either case.
        webView.loadUrl(System.getProperty("library.notice", "https://library.example") + "/bbs/list/1");
        
        // The WebResourceRequest overload of shouldOverrideUrlLoading exists only from Lollipop,
        // so older devices get a client that uses the String-URL overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	webView.setWebViewClient(new WebViewClient() {
        	    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        	    @Override
        	    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	            // Link taps are loaded into this same WebView instead of being handed to
        	            // another app.
        	            view.loadUrl(request.getUrl().toString());
        	        }
        	        
        	        return false;
        	    }
        	});
        	
        	
        } else {
        	webView.setWebViewClient(new WebViewClient() {
        		@SuppressWarnings("deprecation")
        		@Override
        		public boolean shouldOverrideUrlLoading(WebView view, String url) {
        			// Same handling as the Lollipop client, using the deprecated String-URL
        			// callback.
        			view.loadUrl(url);
        			
        			return false;
        		}
        	});
        }
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the press is handled; the release falls through to the base class.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_BACK:
                    // Back returns to the previous board page, and the screen closes only when the
                    // history is empty; returning true consumes the key either way.
                    if(webView.canGoBack()) {
                    	webView.goBack();
                    }else {
                    	finish();
                    }
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onStart() {
		super.onStart();
        // 액션바를 설정한다.
        if (actionBar != null)
        {
            actionBar.showWithTitleResId(ActionBarView.ActionBarMode.BACK_TITLE_ID,R.string.notice_title);
        }
	}
	
	@Override
	protected void loadPage() {}
}
