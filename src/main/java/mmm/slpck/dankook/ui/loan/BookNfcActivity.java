/*
 * Lends a book from an NFC tag. While resumed it takes foreground dispatch of all tags. A
 * discovered tag has blocks 1 and 2 read over NfcV and joined into a book code, which is looked
 * up, confirmed by the user and charged. After the charge, the tag id goes to the tag-info API,
 * any returned message is written back to the tag, and a completion dialog closes the screen.
 * checkingNfc admits one tag at a time, and pendingOps counts requests in flight so the loading
 * indicator shows once.
 */
package mmm.slpck.dankook.ui.loan;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.io.IOException;
import java.math.BigInteger;

import mmm.slpck.dankook.R;
import app.norlelor.api.ApiCallback;
import app.norlelor.api.LibrarySeatApi;
import app.norlelor.model.StatusResponse;
import mmm.slpck.dankook.model.book.BookInfoResult;
import app.norlelor.reserve.model.ResultState;
import app.norlelor.network.ResponseParser;
import norlelor.ui.common.ActionBarView;
import norlelor.ui.common.BaseActivity;
import mmm.slpck.dankook.ui.dialog.DialogCallback;
import mmm.slpck.dankook.ui.dialog.DialogHelper;
import mmm.slpck.dankook.util.AppUtils;
import mmm.slpck.dankook.util.Logger;

public class BookNfcActivity extends BaseActivity implements ApiCallback {
	private Tag tag;

	/**
	 * True while a tag is being processed. onNewIntent ignores further tags until a failure, a
	 * cancel or a back press clears it.
	 */
	private boolean checkingNfc;
	private NfcAdapter nfcAdapter; // nfc adpater
	/**
	 * Number of API requests in flight. It is raised before each showLoading and lowered before
	 * each hideLoading, and both overrides gate the base indicator on this count.
	 */
	private int pendingOps;

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * Each byte becomes two uppercase hex digits. Masking with 0xFF stops sign extension, so byte
	 * -1 gives "FF" rather than a negative index.
	 */
	private String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for ( int j = 0; j < bytes.length; j++ ) {
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = HEX_DIGITS[v >>> 4];
			hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
		}
		return new String(hexChars);
	}

	/**
	 * Builds a command of two fixed header bytes, the tag id, then the block number, and returns
	 * the tag's raw reply. Returns null when the tag is null, is not NfcV, or the exchange throws
	 * IOException. The connection is closed in finally, so each block read opens its own.
	 */
	private byte[] readBlock(Tag tag, int blockNumber) {
		byte[] response = null;
		if (tag != null) {
			byte[] id = tag.getId();

			byte[] cmd = new byte[3 + id.length];

			cmd[0] = (byte)0x20;
			cmd[1] = (byte)0x20;
			System.arraycopy(id, 0, cmd, 2, id.length);
			cmd[2 + id.length] = (byte)blockNumber;

			try {
				Logger.debug("Reading block " + blockNumber +
						", cmd:[" + bytesToHex(cmd) + "]");
			} catch (Exception e) {
				e.printStackTrace();
			}

			NfcV nfcv = NfcV.get(tag);
			if (nfcv != null) {
				try {
					nfcv.connect();
					response = nfcv.transceive(cmd);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						nfcv.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return response;
	}

	private void showBookConfirm(String bookName, String bookId) {
		DialogHelper.createConfirmDialog(BookNfcActivity.this, String.format(getString(R.string.would_you_book_loan), bookName), new DialogCallback() {
			@Override
			public void onDialogResult(int headId, int btnId, Object result) {
				switch (btnId) {
				case 3: // confirm
					loanBookByNfc();
					break;
				// Cancel or any other button clears the flag so another tag can be tapped.
				default:
					checkingNfc = false;
					break;
				}
			}
		}).show();		
	}

	private void enableNfc(boolean enable) {
		Logger.debug("enableNfc() : " + enable);

		if (nfcAdapter != null) {
			if (enable && nfcAdapter.isEnabled()) {
				// SINGLE_TOP makes tag intents reach this instance through onNewIntent instead of
				// starting a new copy.
				Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pending = PendingIntent.getActivity(this, 0, intent, 0);

				// setup tech list
				String[][] techLists = null;

				// Null filters and tech lists make Android deliver every tag to this activity as
				// ACTION_TAG_DISCOVERED while it is in the foreground.
				nfcAdapter.enableForegroundDispatch(this, pending, null, techLists);
			} else {
				nfcAdapter.disableForegroundDispatch(this);
			}
		}
	}

	private void readTagInfo(Intent intent) {
		tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		Logger.debug("getTagInfo() tag : " + tag);

		String tagData = "";
		byte[] bytes;
		String blockText;
		if (tag != null) {
			Logger.debug("getTagInfo() tagId : " + tag.getId());

			try {
				// Reads blocks 1 and 2 and drops the first character of each, so "x1234" and
				// "y5678" join into "12345678". A null block makes the String constructor throw,
				// and the catch ends the loop, keeping whatever earlier blocks added.
				for (int i=1;i<3;i++) {
					bytes = readBlock(tag, i);

					blockText = new String(bytes, "UTF-8");

					blockText = blockText.substring(1 , blockText.length());

					Logger.debug("getTagInfo() block[" + i + "] : " + blockText);

					tagData += blockText;

				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}

		mTagData = tagData;

		// An empty result clears the flag so the next tag can be read, and the empty data is shown
		// in a toast.
		if (!TextUtils.isEmpty(mTagData)) {
			submitTagBookLoan(mTagData);
		} else {
			// clear flag
			checkingNfc = false;
			Toast.makeText(this, "Error : ["+tagData+"]", Toast.LENGTH_SHORT).show();
		}
	}

	private String mTagData;

	private void submitTagBookLoan(String tagData) {
		pendingOps++;
		showLoading();
		LibrarySeatApi.getInstance().getBookInfo(tagData);
	}

	private void writeBlock(String val) {

		byte[] bytes;

		// The converted bytes of val are sent as the whole command. connect sits outside the inner
		// try, so close runs only after a successful connect. Any failure is logged and otherwise
		// ignored.
		try {
			bytes = AppUtils.toBytes(val);
			if (val != null) {
				if (tag != null) {
					NfcV nfcV = NfcV.get(tag);
					if(nfcV != null) {
						nfcV.connect();
						try {
							nfcV.transceive(bytes);
						} finally {
							nfcV.close();
						}
					}
				}
			}
		} catch (Exception e){
			Logger.error("Exception: " + e.getMessage());
		}
	}

	private void checkNfcEnabled(){
		if (nfcAdapter != null) {
			boolean enabled = nfcAdapter.isEnabled();
			Logger.debug("nfc enable : " + enabled);

			if (!enabled) {
				promptEnableNfc();
			} else {
				enableNfc(true);
			}
		}
	}

	private void loanBookByNfc() {
		pendingOps++;
		showLoading();
		LibrarySeatApi.getInstance().chargeBook(mTagData);
	}

	private void submitTagId() {
		pendingOps++;
		showLoading();
		// BigInteger reads the id bytes as a signed number, and toString(16) gives lowercase hex
		// without leading zeros, so bytes 00 1F become "1f".
		String tagId = new BigInteger(tag.getId()).toString(16);
		LibrarySeatApi.getInstance().getTagInfo(tagId);

	}

	private void promptEnableNfc() {
		DialogHelper.createButtonDialog(BookNfcActivity.this, getString(R.string.nfc_setting_on), R.string.cancel, R.string.confirm, new DialogCallback() {
			@Override
			public void onDialogResult(int headId, int btnId, Object result) {
				if (btnId == 3) { // confirm
					// Above Jelly Bean (API 16) the NFC settings page opens, otherwise the
					// wireless settings page; onResume checks again when the user returns.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
						startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
					} else {
						startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				} else { // cancel
					finish();
				}
			}
		}).show();
	}

	private void showLoanComplete() {
		DialogHelper.createAlertDialog(BookNfcActivity.this, getString(R.string.book_loan_complete), new DialogCallback() {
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
		if("/RunCharge.asp".equals(apiPath)){
			showMessageRes(R.string.error_connect_network);
			pendingOps--;
			hideLoading();
			checkingNfc = false;
		} else if("/GetBookInfo.asp".equals(apiPath)){
			showMessageRes(R.string.error_connect_network);
			pendingOps--;
			hideLoading();
			checkingNfc = false;
		} else if("/tagInfo.php".equals(apiPath)){
			pendingOps--;
			hideLoading();
			showLoanComplete();
		}
	} 

	@Override
	public void onResponse(String apiPath, String response) {
		if (isFinishing()) {
			return;
		}
		if("/RunCharge.asp".equals(apiPath)){
			ResultState result = AppUtils.fromJson(response, ResultState.class);

			if(result != null){
				if(result.ok){
					// submitTagId raises pendingOps before this branch lowers it: 1 becomes 2,
					// then 1 again, so the indicator stays up until the tag-info reply brings the
					// count to 0.
					submitTagId();
				} else {
					showMessageDialog(result.message);
					checkingNfc = false;
				}
			}
			pendingOps--;
			hideLoading();
		} else if("/GetBookInfo.asp".equals(apiPath)){	
			BookInfoResult bookInfo = AppUtils.fromJson(response, BookInfoResult.class);

			if(bookInfo != null){
				if(bookInfo.ok){
					if(bookInfo.info != null){
						String bookId = "" + bookInfo.info.id;
						String bookName = bookInfo.info.name;
						showBookConfirm(bookName, bookId);
					} else {
						showMessageRes(R.string.error_connect_network);
						checkingNfc = false;
					}
				} else {
					showMessageDialog(bookInfo.message);
					checkingNfc = false;
				}
			}			
			pendingOps--;
			hideLoading();
		} else if("/tagInfo.php".equals(apiPath)){
			StatusResponse statusResponse = ResponseParser.parseResponse(apiPath, response, StatusResponse.class);

			// Only a result code of "0" writes the returned message to the tag. Either way the
			// completion dialog follows, and its button closes the screen.
			if("0".equals(statusResponse.getResultCode())){
				writeBlock(statusResponse.getMessage());
			}
			pendingOps--;
			hideLoading();
			showLoanComplete();
		}
	}

	@Override
	protected void openIdCard() {
		// Marks a scan as in progress before the base action, so tags that arrive meanwhile are
		// ignored.
		checkingNfc = true;
		super.openIdCard();
	}

	@Override
	protected void onBackKeyPressed() {
		// clear nfc flag
		checkingNfc = false;
		super.onBackKeyPressed();
	}

	@Override
	protected void showLoading() {
		// Only the first pending request reaches the base indicator; later ones rely on it already
		// showing.
		if (pendingOps == 1) {
			super.showLoading();
		}
	}

	@Override
	protected void hideLoading() {
		if (pendingOps <= 0) {
			super.hideLoading();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_nfc);

		// init nfc
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);


		// Without an adapter the listener is never added and checkNfcEnabled does nothing, so
		// neither the tag flow nor the API flow runs.
		if (nfcAdapter == null) {
			Logger.debug("nfcAdapter is null");
			showToast(R.string.not_support_nfc);
		} else {
			pendingOps = 0;
			LibrarySeatApi.getInstance().addListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LibrarySeatApi.getInstance().removeListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logger.debug("onNewIntent() intent action : " + intent.getAction());
		Logger.debug("onNewIntent() isCheckingNfc : " + checkingNfc);
		new StringBuffer().append("isCheckingNfc : " + checkingNfc).append("\n");

		// check nfc
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction()) && !checkingNfc) {
			checkingNfc = true;
			readTagInfo(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Foreground dispatch is released while paused and taken again in onResume through
		// checkNfcEnabled.
		enableNfc(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkNfcEnabled();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (actionBar != null) {
			actionBar.showWithTitleResId(ActionBarView.ActionBarMode.BACK_TITLE_ID, R.string.book_loan);
		}
	}
}
