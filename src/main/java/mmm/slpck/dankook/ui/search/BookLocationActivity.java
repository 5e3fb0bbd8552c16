/*
 * Shows where a copy of a book sits in the library and lets the user scan a QR code for their own
 * position. onCreate fills the labels from the intent extras, then requests the location using the
 * barcode text; the "/bookLocationInfo.php" reply reveals the map, stores the first location's
 * code, optionally prepares the shelf column view, and loads the location web page. The
 * my-location button starts a QR scan in MyLocationActivity; onActivityResult keeps the scanned
 * text and sends it with the stored location code, and a successful "/bookMyLocationCheck.php"
 * reply reloads the page with the QR added. The barcode TextView is the source of the barcode for
 * every request and URL.
 */
package mmm.slpck.dankook.ui.search;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import mmm.slpck.dankook.R;
import app.norlelor.api.ApiCallback;
import app.norlelor.api.ApiUrls;
import app.norlelor.api.LibrarySeatApi;
import app.norlelor.model.BaseResponse;
import app.norlelor.model.BookLocationResponse;
import app.norlelor.network.ResponseParser;
import norlelor.ui.common.ActionBarView;
import norlelor.ui.common.BaseActivity;
import norlelor.ui.common.LibraryColumnView;

public class BookLocationActivity extends BaseActivity implements View.OnClickListener, ApiCallback{
    WebView webView;

    LibraryColumnView columnView;

    ImageButton mapButton;
    Button myLocationButton;
    Button detailButton;

    TextView barcodeView;
    TextView locationView;
    TextView callNoView;
    TextView statusView;
    TextView repaymentDayView;

    View repaymentDayLayout;

    View preservationNoLayout;

    TextView preservationNoView;

    LinearLayout mapLayout;
    LinearLayout emptyLayout;

    TextView emptyTextView;
    TextView locationInfoView;

    // variables

    String bookId = "";
    /**
     * False shows the web map and map button; true shows the shelf column view instead. Only the
     * detail button flips it.
     */
    boolean columnMode = false;

    /**
     * Holds the last scanned QR text; it is reset to "" when the server rejects it, so later page
     * loads and the detail screen leave it out.
     */
    String myLocationQr = "";
    /**
     * Set from the first item of the location reply; saveMyLocation sends it, so a scan finished
     * before that reply arrives sends "".
     */
    String locationCode = "";
    String preservationNo = "";

    BookLocationResponse locationResponse = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_location);

        // ui binding
        TextView bookTitleView = (TextView)findViewById(R.id.tv_title);
        barcodeView = (TextView)findViewById(R.id.tv_barcode);
        locationView = (TextView)findViewById(R.id.tv_location);
        callNoView = (TextView)findViewById(R.id.tv_mark_no);
        statusView = (TextView)findViewById(R.id.tv_status);
        repaymentDayView = (TextView)findViewById(R.id.tv_repayment_day);
        repaymentDayLayout = findViewById(R.id.ll_repayment_day);
        preservationNoView = (TextView)findViewById(R.id.tv_preservation_no);
        preservationNoLayout = findViewById(R.id.ll_preservation_no);
        locationInfoView = (TextView)findViewById(R.id.locationInfo);
        mapLayout = (LinearLayout)findViewById(R.id.mapView);
        emptyLayout =(LinearLayout)findViewById(R.id.emptyView);

        emptyTextView = (TextView)findViewById(R.id.emptyTextView);
        // view binding
        columnView = (LibraryColumnView)findViewById(R.id.libraryColumnView);
        mapButton = (ImageButton)findViewById(R.id.btn_detail_map);
        myLocationButton = (Button)findViewById(R.id.btn_my_location);
        detailButton = (Button)findViewById(R.id.btn_detail);
        // retrieve intent value
        Intent intent = getIntent();
        if(intent != null){
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                // book title
                bookTitleView.setText(bundle.getString("bookTitle"));

                // barcode
                barcodeView.setText(bundle.getString("barcode"));
                locationView.setText(bundle.getString("location"));

                // call number
                callNoView.setText(bundle.getString("callNo"));

                // preservation no
                preservationNo = bundle.getString("preservationNo");
                // Both null and "" hide the preservation number row.
                if(preservationNo != null && !preservationNo.equals("")){
                    preservationNoLayout.setVisibility(View.VISIBLE);
                    preservationNoView.setText(preservationNo);
                }else{
                    preservationNoLayout.setVisibility(View.GONE);
                }

                // 책 상태
                String bookStatus = bundle.getString("circulationState");
                statusView.setText(bookStatus);

                final int colorGreen = ContextCompat.getColor(statusView.getContext(), R.color.color_23be77);
                final int colorOrange = ContextCompat.getColor(statusView.getContext(), R.color.color_ef561a);

                // 책 반납일
                repaymentDayView.setText(bundle.getString("dueDate"));

                // Three cases: no circulation state hides the due date and shows the item state in
                // orange if there is one; the single status literal checked below hides the due
                // date and turns the text green; any other status shows the due date in orange.
                if(TextUtils.isEmpty(bookStatus)){
                    repaymentDayLayout.setVisibility(View.GONE);

                    String itemStatus = bundle.getString("itemState");

                    if(itemStatus != null && !itemStatus.equals("")){
                        statusView.setText(itemStatus);
                        statusView.setTextColor(colorOrange);
                    }
                }else if("대출가능".equals(bookStatus)){
                    repaymentDayLayout.setVisibility(View.GONE);
                    statusView.setTextColor(colorGreen);
                }else{
                    repaymentDayLayout.setVisibility(View.VISIBLE);
                    statusView.setTextColor(colorOrange);
                }
            }
        }

        // listener binding
        mapButton.setOnClickListener(this);
        myLocationButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);

        // api listener
        LibrarySeatApi.getInstance().addListener(this);

        // etc
        setupWebView();

        // Reads the barcode text set from the extras above, so this request must come after that
        // binding; the reply is handled in onResponse.
        LibrarySeatApi.getInstance().getBookLocation(barcodeView.getText().toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        Log.e("QR", "result.getContents() : " + scanResult.getContents());
        myLocationQr = scanResult.getContents();

        // An empty or missing scan result, such as a cancelled scan, leaves myLocationQr empty and
        // sends no check.
        if (!TextUtils.isEmpty(myLocationQr))
            saveMyLocation();
    }

    private void setupWebView(){
        webView = (WebView)findViewById(R.id.libraryWebView);

        // JavaScript, zoom and a wide viewport let the server page render as a zoomable map;
        // LOAD_NO_CACHE makes each load go to the network instead of reusing a cached page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
    }

    private void loadLocationUrl() {
        // The QR parameter is added only while a scan is held. Uri.encode escapes both values, so
        // for example a QR text containing "&" is sent as "%26" and cannot split the query string.
        if (myLocationQr != null && myLocationQr.length() > 0) {
            webView.loadUrl(ApiUrls.buildUrl("/bookLocationInfoMobile.php") + "?barcodeNO=" + Uri.encode(barcodeView.getText().toString()) + "&myLocationQR=" + Uri.encode(myLocationQr));
        } else {
            webView.loadUrl(ApiUrls.buildUrl("/bookLocationInfoMobile.php") + "?barcodeNO=" + Uri.encode(barcodeView.getText().toString()));
        }
    }

    private void saveMyLocation() {
        // The loading indicator is cleared either by onResponse, which hides it for any reply, or
        // by onError for this check's session id.
        showLoading();
        LibrarySeatApi.getInstance().checkBookLocation(myLocationQr, locationCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LibrarySeatApi.getInstance().removeListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if(actionBar != null)
            actionBar.showWithTitleResId(ActionBarView.ActionBarMode.BACK_TITLE_ID, R.string.book_detail_info);
    }

    @Override
    public void onError(String sessionId, VolleyError error) {
        if(isFinishing())
            return;

        if("/bookLocationInfo.php".equals(sessionId) || "/bookMyLocationCheck.php".equals(sessionId)){
            showMessageRes(R.string.error_connect_network);
            hideLoading();
        }
    }

    @Override
    public void onResponse(String sessionId, String response) {
        // This runs before the finishing check and for every session id, so any reply, even one
        // meant for another screen, clears the loading indicator.
        hideLoading();

        if(isFinishing())
            return;

        if("/bookLocationInfo.php".equals(sessionId)){
            locationResponse = ResponseParser.parseResponse(sessionId, response, BookLocationResponse.class);

            if("0".equals(locationResponse.getResultCode())){
                // Only the first item of the list is used; an empty list shows the empty view
                // without setting a message.
                if(locationResponse.getLocationList().size() > 0){
                    mapLayout.setVisibility(View.VISIBLE);

                    BookLocationResponse.BookLocationItem locationItem = locationResponse.getLocationList().get(0);

                    locationCode = locationItem.getLocationCode();
                    locationInfoView.setText(locationItem.getLocationInfo());

                    // Only "Y" enables the column view. For example, floor "3" and position "2"
                    // call setColumnState(3, 1), because the position is turned into a zero-based
                    // index. parseInt throws NumberFormatException if either value is not a whole
                    // number.
                    if("Y".equals(locationItem.getDetailYn())){
                        detailButton.setVisibility(View.VISIBLE);

                        int floor = Integer.parseInt(locationItem.getFloor());
                        int positionIndex = Integer.parseInt(locationItem.getPosition()) - 1;

                        columnView.setColumnState(floor, positionIndex);
                    }else{
                        detailButton.setVisibility(View.INVISIBLE);
                    }

                    webView.setVisibility(View.VISIBLE);
                    // Loads without the QR unless a scan has already been confirmed.
                    loadLocationUrl();
                }else{
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }else{
                // A non-zero result code puts the server message into the empty view.
                emptyLayout.setVisibility(View.VISIBLE);
                emptyTextView.setText(locationResponse.getMessage());
            }
        }else if("/bookMyLocationCheck.php".equals(sessionId)){
            BaseResponse baseResponse = ResponseParser.parseResponse(sessionId, response, BaseResponse.class);

            if("0".equals(baseResponse.getResultCode())){
                loadLocationUrl();
            }else{
                // Clearing the QR means the next page load and the detail map screen fall back to
                // the barcode-only URL.
                myLocationQr = "";
                showMessageDialog(baseResponse.getMessage());
            }
        }
    }
    @Override
    public void onClick(View v) {

        switch(v.getId()){
            case R.id.btn_detail_map:
                Bundle bundle = new Bundle();
                bundle.putString("barcodeNO", barcodeView.getText().toString());
                // Passes the current QR, possibly "", so the detail screen builds the same URL as
                // loadLocationUrl does here.
                bundle.putString("myLocationQR", myLocationQr);

                startActivityWithExtras(BookLocationDetailActivity.class, bundle);

                break;
            case R.id.btn_my_location:
                IntentIntegrator integrator = new IntentIntegrator(this);
                // MyLocationActivity becomes the scanner screen, and its result comes back through
                // onActivityResult.
                integrator.setCaptureActivity(MyLocationActivity.class);
                integrator.setOrientationLocked(true);
                integrator.initiateScan();
                break;
            case R.id.btn_detail:
                // Each press swaps between the web map and the shelf column, and the button text
                // switches between two fixed labels to match.
                columnMode = !columnMode;
                detailButton.setText(columnMode ? "서가보기" : "상세보기");
                webView.setVisibility(columnMode ? View.GONE : View.VISIBLE);
                mapButton.setVisibility(columnMode ? View.GONE : View.VISIBLE);
                columnView.setVisibility(columnMode ? View.VISIBLE : View.GONE);
            default:
                break;
        }
    }
}
