/*
 * Shows a mobile ID card. On every resume it requests card data through LibrarySeatApi, fills
 * three text views from the parsed CardInfo, and renders the returned QR string into qrView on a
 * background AsyncTask. While the screen is in front it forces maximum manual screen brightness.
 * It keeps the device's original brightness and mode in two fields so onPause and onDestroy can
 * put them back. The window is marked secure, and the loading indicator started by requestIdCard
 * stays up until an error arrives or the QR task finishes.
 */
package mmm.slpck.dankook.ui.idcard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import mmm.slpck.dankook.MyApplication;
import mmm.slpck.dankook.R;
import app.norlelor.api.ApiCallback;
import app.norlelor.api.LibrarySeatApi;
import app.norlelor.model.CardInfo;
import app.norlelor.network.ResponseParser;
import mmm.slpck.dankook.qr.QrEncoder;
import norlelor.ui.common.ActionBarView;
import norlelor.ui.common.BaseActivity;

public class IdCard extends BaseActivity implements View.OnClickListener,
		ApiCallback {
	private Context context = null;
	private ProgressDialog progressDialog; //진행창 관련
	private ImageView photoView; //사진
	private TextView userNameView;
	private TextView userNoView;
	private TextView patNameView;
	private ImageView qrView;
	
	private String realId = null;
	private SharedPreferences prefs = null;

	/**
	 * -1 means "not yet captured". applyBrightness records the system values only the first time,
	 * so later calls from onCreate and onResume never overwrite the original with the forced 255.
	 */
	private int savedBrightness = -1;
	private int savedBrightnessMode = -1;

	/**
	 * Captures the current system brightness and mode on the first call, then writes back each
	 * argument that is not negative; a negative argument skips that write. Each step has its own
	 * try, so a failure on one setting does not stop the others.
	 */
	private void applyBrightness(int brightness, int brightnessMode) {
		try {
			if (savedBrightness == -1) {
				savedBrightness = Settings.System.getInt(
						MyApplication.getInstance().getContentResolver(),
						"screen_brightness");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (savedBrightnessMode == -1) {
				savedBrightnessMode = Settings.System.getInt(MyApplication.getInstance()
						.getContentResolver(), "screen_brightness_mode");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (brightnessMode >= 0) {
				Settings.System.putInt(MyApplication.getInstance().getContentResolver(),
						"screen_brightness_mode", brightnessMode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (brightness >= 0) {
				Settings.System.putInt(MyApplication.getInstance().getContentResolver(),
						"screen_brightness", brightness);
				WindowManager.LayoutParams layoutParams = getWindow()
						.getAttributes();
				// The window value is a 0–1 fraction of the 0–255 system range: 255 gives 1.0 and
				// 128 gives about 0.5.
				layoutParams.screenBrightness = brightness / 255f;
				getWindow().setAttributes(layoutParams);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void loadQrCode(String qrData){
		new QrCodeTask().execute(qrData);
	}
	
	@Override
	public void onAction(int id) {
		switch (id) {
		case 0:
			finish();
			break;
		case 2:
			requestIdCard();
			break;
		}
	}

	@Override
	public void onError(String apiPath, VolleyError error) {
		if (isFinishing()) {
			return;
		}

		// Only the card request is handled here; callbacks for other API paths are ignored.
		if ("/idCard.php".equals(apiPath)) {
			showMessageRes(R.string.error_connect_network);
			hideLoading();
		} 
	}

	@Override
	public void onResponse(String apiPath, String response) {
		if (isFinishing()) {
			return;
		}

		if ("/idCard.php".equals(apiPath)) {
			CardInfo cardInfo = ResponseParser.parseResponse(apiPath, response, CardInfo.class);
			// A result code other than "0", including a missing one, is treated like a network
			// failure. On success the loading indicator stays up, and showQr hides it once the
			// code is drawn.
			if (!"0".equals(cardInfo.getResultCode())) {
				showMessageRes(R.string.error_connect_network);
				hideLoading();
				return;
			}  else {
				userNameView.setText(cardInfo.getUserName().trim());
				userNoView.setText(cardInfo.getUserNo().trim());
				patNameView.setText(cardInfo.getPatName().trim());
				loadQrCode(cardInfo.getQrData());
			}
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.id_card);
		context = IdCard.this;
		
		// FLAG_SECURE keeps the card out of screenshots and the recent-apps preview.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}
		
		prefs = getSharedPreferences("preferences", MODE_PRIVATE);
		realId = prefs.getString("REAL_ID", "");
		
		userNameView = (TextView) findViewById(R.id.user_name);
		userNoView = (TextView) findViewById(R.id.user_no);
		patNameView = (TextView) findViewById(R.id.pat_name);
		float density = context.getResources().getDisplayMetrics().density;
		photoView = (ImageView) findViewById(R.id.iv_photo);
		LibrarySeatApi.getInstance().addListener(this);
		
		// From Android 6.0, writing system settings needs user permission. Without it, the
		// settings screen for this package opens instead and brightness stays unchanged until
		// onResume finds the permission granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if (Settings.System.canWrite(MyApplication.getInstance())){
				applyBrightness(255, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			} else {
				Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
				intent.setData(Uri.parse("package:" + getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		} else {
			applyBrightness(255, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		}
		qrView = (ImageView) findViewById(R.id.user_qr);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			Settings.System.putInt(MyApplication.getInstance().getContentResolver(),
					"screen_brightness", savedBrightness);
			WindowManager.LayoutParams layoutParams = getWindow()
					.getAttributes();
			layoutParams.screenBrightness = savedBrightness / 255f;
			getWindow().setAttributes(layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}

		LibrarySeatApi.getInstance().removeListener(this);
		qrView.setImageDrawable(null);
		hideLoading();
	}

	/**
	 * Returns true for every key code, so all key presses are consumed here. Only back acts: it
	 * dismisses the progress dialog if there is one, then finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			finish();
			break;
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Puts back the values captured on the first applyBrightness call. If reading a setting
		// failed, its field is still -1 and that write is skipped.
		applyBrightness(savedBrightness, savedBrightnessMode);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if (Settings.System.canWrite(MyApplication.getInstance())){
				applyBrightness(255, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			}
		} else {
			applyBrightness(255, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		}
		// Runs on each resume, so returning to the screen always reloads the card and the QR code.
		requestIdCard();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (actionBar != null) {
			actionBar.showWithTitleResId(ActionBarView.ActionBarMode.ID_CARD, R.string.mobile_idcard);
		}
	}
	
	public void requestIdCard(){
		showLoading();
		LibrarySeatApi.getInstance().getIdCard();
		
	}
	
	/**
	 * Renders the QR text into a bitmap sized to qrView. The view size is read in onPreExecute on
	 * the UI thread, encoding runs in doInBackground, and the result is applied back on the UI
	 * thread.
	 */
	private class QrCodeTask extends AsyncTask<Object, Void, Bitmap> {
		private int qrWidth;
		private int qrHeight;
		@Override
		protected void onPreExecute() {
			qrWidth = qrView.getWidth();
			qrHeight = qrView.getHeight();
		}

		@Override
		protected Bitmap doInBackground(Object... data) {
			return encodeQr(data);
		}

		@Override
		protected void onPostExecute(Bitmap data) {
			showQr(data);
		}
		
		/**
		 * Maps each BitMatrix cell to one black or white pixel, so a 300×300 view gives a 300×300
		 * bitmap and 90,000 setPixel calls. Any exception is logged and null is returned; for
		 * example, createBitmap rejects the zero size that qrView reports before layout.
		 */
		protected Bitmap encodeQr(Object... data) {
			if (isFinishing()) {
				return null;
			}

			String qrData = (String) data[0];

			QrEncoder encoder = new QrEncoder();
			Bitmap qrCode = null;
			try {
				BitMatrix bitmatrix = encoder.encode(qrData,
						BarcodeFormat.QR_CODE, qrWidth,
						qrHeight);

				qrCode = Bitmap.createBitmap(qrWidth, qrHeight,
						Bitmap.Config.ARGB_8888);
				for (int i = 0; i < qrWidth; i++)
				{
					for (int j = 0; j < qrHeight; j++)
					{
						qrCode.setPixel(i, j, bitmatrix.get(i, j) ? Color.BLACK : Color.WHITE);
					}
				}
				
			} catch (WriterException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return qrCode;
		}

		protected void showQr(Bitmap qr) {
			// A null bitmap leaves the previous image in place, but loading is still hidden.
			if (!isFinishing()) {
				if (qr != null) {
					qrView.setImageBitmap(qr);
					qrView.invalidate();
				}

				hideLoading();
			}
		}
	}
}
