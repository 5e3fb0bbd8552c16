/*
 * A barcode capture screen built on the scanner library's CaptureActivity, used by the book loan
 * screen as its scan activity. On creation it reads the stored REAL_ID and COMP_ID values from the
 * "preferences" file and registers as an API listener, then removes itself in onDestroy. Its API
 * callbacks only return early when the screen is finishing.
 */
package mmm.slpck.dankook.ui.loan;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.journeyapps.barcodescanner.CaptureActivity;

import app.norlelor.api.ApiCallback;
import app.norlelor.api.LibrarySeatApi;

public class BookBarcodeActivity extends CaptureActivity implements ApiCallback {
	private Context context = null;
	
	private String realId;
	private String compId;
	private SharedPreferences prefs = null;
	
	//API callback method
	@Override
	public void onError(String apiPath, VolleyError error) {
		if (isFinishing()) {
			return;
		}
	}

	@Override
	public void onResponse(String apiPath, String response) {
		if (isFinishing()) {
			return;
		} 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		
		prefs = getSharedPreferences("preferences", MODE_PRIVATE);	
		realId = prefs.getString("REAL_ID", "");
		compId = prefs.getString("COMP_ID", "");
		
		LibrarySeatApi.getInstance().addListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		LibrarySeatApi.getInstance().removeListener(this);
	}
	
}
