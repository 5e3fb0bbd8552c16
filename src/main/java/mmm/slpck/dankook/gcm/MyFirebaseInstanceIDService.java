/*
 * Sends a refreshed push token for the stored user through LibrarySeatApi and remembers it once
 * the server answers. onTokenRefresh fetches the current token and hands it to registerToken,
 * which stops early when no user ID is saved, when the token is empty or when it equals the saved
 * one.
 */
package mmm.slpck.dankook.gcm;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import app.norlelor.api.ApiCallback;
import app.norlelor.api.LibrarySeatApi;
import app.norlelor.pref.AppPrefs;
import mmm.slpck.dankook.util.Logger;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

	private void registerToken(String token) {
		final AppPrefs prefs = AppPrefs.getInstance(getApplicationContext());
		final String userId = prefs.getUserId();
		if (TextUtils.isEmpty(userId)) {
			return;
		}

		final String prev = prefs.getPushToken();
		if (TextUtils.isEmpty(token) || TextUtils.equals(prev, token)) {
			return;
		}

		// The callback is registered before the request is sent. The token is saved only on
		// success, so a failed attempt is retried on the next refresh.
		LibrarySeatApi.getInstance().addListener(new ApiCallback() {

			@Override
			public void onError(String apiName, VolleyError error) {
				Logger.log("Failed to register token");
			}

			@Override
			public void onResponse(String apiName, String response) {
				Logger.log("Success to register token");
				prefs.setPushToken(token);
			}
		});

		LibrarySeatApi.getInstance().registerPushKey(userId, token);
	}

	@Override
	public void onTokenRefresh() {
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		Logger.log("onTokenRefresh() token refreshed");

		registerToken(refreshedToken);
	}

}
