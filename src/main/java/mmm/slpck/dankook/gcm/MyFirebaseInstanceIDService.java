package mmm.slpck.dankook.gcm;

import android.text.TextUtils;

import com.a.a.t;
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

		LibrarySeatApi.defaultRetryPolicy().addListener(new ApiCallback() {

			@Override
			public void onError(String apiName, t error) {
				Logger.log("Failed to register token");
			}

			@Override
			public void onResponse(String apiName, String response) {
				Logger.log("Success to register token");
				prefs.setPushToken(token);
			}
		});

		LibrarySeatApi.defaultRetryPolicy().registerPushKey(userId, token);
	}

	@Override
	public void onTokenRefresh() {
		String refreshedToken = FirebaseInstanceId.getInstance().d();
		Logger.log("onTokenRefresh() token refreshed");

		registerToken(refreshedToken);
	}

}
