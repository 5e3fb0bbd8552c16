/*
 * Lends a book by barcode. The button starts a scan through IntentIntegrator using
 * BookBarcodeActivity, and the scanned text comes back in onActivityResult and goes to the
 * book-info API. A successful lookup asks the user to confirm a loan of the named book. Confirming
 * sends the same scanned code to the charge API, and a successful charge shows a completion dialog
 * whose button closes the screen. The scanned code is kept in a field between the scan and the
 * confirmation.
 */
package mmm.slpck.dankook.ui.loan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.volley.VolleyError;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import mmm.slpck.dankook.R;
import app.norlelor.api.ApiCallback;
import app.norlelor.api.LibrarySeatApi;
import mmm.slpck.dankook.model.book.BookInfoResult;
import app.norlelor.reserve.model.ResultState;
import norlelor.ui.common.ActionBarView;
import norlelor.ui.common.BaseActivity;
import mmm.slpck.dankook.ui.dialog.DialogCallback;
import mmm.slpck.dankook.ui.dialog.DialogHelper;
import mmm.slpck.dankook.util.AppUtils;

public class BookLoanActivity extends BaseActivity implements ApiCallback{
	// BookLoan
	private String scannedCode = "";

	// Barcode callback method
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		Log.e("QR", "result.getContents() : " + result.getContents());
		
		// Contents are null when the scan is cancelled. TextUtils.isEmpty covers both null and
		// empty, so nothing is requested in that case.
		scannedCode = result.getContents();
		
		if (!TextUtils.isEmpty(scannedCode)) {
			requestBookInfo(scannedCode);
		}
	}
	
	private void requestBookInfo(String bookcode){
		showLoading();
		LibrarySeatApi.getInstance().getBookInfo(bookcode);		
	}
	
	/**
	 * The book name fills the placeholder in the confirmation string. The loan itself uses the
	 * scannedCode field, not the id from the lookup.
	 */
	private void confirmBookLoan(String bookName){
		DialogHelper.createConfirmDialog(this,String.format(getString(R.string.would_you_book_loan), bookName), new DialogCallback() {
			@Override
			public void onDialogResult(int headId, int btnId, Object result) {
				if (btnId == 3) { // confirm
					submitLoan(scannedCode);
				}
			}
		}).show();
	}
	
	private void submitLoan(String code){
		showLoading();
		LibrarySeatApi.getInstance().chargeBook(code);
	}
	
	private void showLoanComplete(){
		DialogHelper.createAlertDialog(this, getString(R.string.book_loan_complete), new DialogCallback() {
			@Override
			public void onDialogResult(int headId, int btnId, Object result) {
				finish();
			}
		}).show();
	}

	// API callback method
	@Override
	public void onError(String apiPath, VolleyError error) {
		if (isFinishing()) {
			return;
		}
		// The charge and the lookup both show the same network error and hide loading; other paths
		// are ignored.
		if("/RunCharge.asp".equals(apiPath)){
			showMessageRes(R.string.error_connect_network);
			hideLoading();
		} else if("/GetBookInfo.asp".equals(apiPath)){
			showMessageRes(R.string.error_connect_network);
			hideLoading();
		} 
	}

	@Override
	public void onResponse(String apiPath, String response) {
		if (isFinishing()) {
			return;
		}
		if("/RunCharge.asp".equals(apiPath)){
			ResultState result = AppUtils.fromJson(response, ResultState.class);
			Log.i("MyTag", "result: " + result);
			// If the response cannot be parsed into a result, no message is shown, but loading is
			// still hidden.
			if(result != null){
				if(result.ok){
					showLoanComplete();
				} else {
					showMessageDialog(result.message);
				}
			}
			hideLoading();
		} else if("/GetBookInfo.asp".equals(apiPath)){	
			Log.i("MyTag", "onResponseSuccess.0");
			BookInfoResult bookInfo = AppUtils.fromJson(response, BookInfoResult.class);

			if(bookInfo != null){
				if(bookInfo.ok){
					// A successful lookup with no book details is reported like a network failure;
					// a failed lookup shows the server's message.
					if(bookInfo.info != null){
						String bookId = "" + bookInfo.info.id;
						String bookName = bookInfo.info.name;
						Log.i("MyTag", "bookId: " + bookId);
						Log.i("MyTag", "bookName: " + bookName);
						confirmBookLoan(bookName);
					} else {
						showMessageRes(R.string.error_connect_network);
					}
				} else {
					showMessageDialog(bookInfo.message);
				}
			}			
			hideLoading();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_loan);
		LibrarySeatApi.getInstance().addListener(this);

		findViewById(R.id.btn_book_loan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 대출하기 버튼 클릭
				IntentIntegrator integrator = new IntentIntegrator(BookLoanActivity.this);
				integrator.setCaptureActivity(BookBarcodeActivity.class);
				integrator.setOrientationLocked(true);
				integrator.initiateScan();
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (actionBar != null) {
			actionBar.showWithTitleResId(ActionBarView.ActionBarMode.BACK_TITLE_ID, R.string.book_loan);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addListener in onCreate, so the shared API stops calling a closed screen.
		LibrarySeatApi.getInstance().removeListener(this);
	}
}
