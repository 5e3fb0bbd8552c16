/*
 * Shows the book-location web page full screen for the barcode and optional QR passed in the
 * "barcodeNO" and "myLocationQR" extras, which BookLocationActivity's map button supplies. The web
 * view uses the same settings and the same URL rule as that screen, and the close image finishes
 * the activity.
 */
package mmm.slpck.dankook.ui.search;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import mmm.slpck.dankook.R;
import app.norlelor.api.ApiUrls;
import norlelor.ui.common.BaseActivity;

public class BookLocationDetailActivity extends BaseActivity{
    String barcode;
    String myLocationQr;

    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_location_detail);

        Intent intent = getIntent();

        if(intent != null){
            Bundle extras = intent.getExtras();

            if(extras != null){
                barcode = extras.getString("barcodeNO");
                myLocationQr = extras.getString("myLocationQR");
            }
        }
        ((ImageView)findViewById(R.id.close)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });

        setupWebView();
        loadLocationUrl();
    }

    private void setupWebView(){
        webView = (WebView)findViewById(R.id.libraryWebView);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
    }

    private void loadLocationUrl() {
        // The QR parameter is added only when it is non-empty, and both values are escaped with
        // Uri.encode, so the URL matches the one BookLocationActivity loads for the same values.
        if (myLocationQr != null && myLocationQr.length() > 0) {
            webView.loadUrl(ApiUrls.buildUrl("/bookLocationInfoMobile.php") + "?barcodeNO=" + Uri.encode(barcode) + "&myLocationQR=" + Uri.encode(myLocationQr));
        } else {
            webView.loadUrl(ApiUrls.buildUrl("/bookLocationInfoMobile.php") + "?barcodeNO=" + Uri.encode(barcode));
        }
    }
}
