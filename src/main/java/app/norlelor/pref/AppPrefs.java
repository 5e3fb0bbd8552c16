/*
 * Stores login details, push settings, the push token and the smart-open time in one shared
 * preference store, through a single lazily built instance. Each setter writes one key
 * synchronously via the base class, and each getter reads it back with a fixed fallback (false, 0
 * or an empty string) that callers treat as never set.
 */
package app.norlelor.pref;

import android.content.Context;

public class AppPrefs extends PrefsBase {

	/**
	 * volatile so the unlocked first check in getInstance never sees a half-built instance.
	 */
	private static volatile AppPrefs instance = null;

	private AppPrefs(Context context) {
		super(context);
	}

	/**
	 * Double-checked locking: the inner test stops two threads that both saw null from building
	 * two instances, and only the first call's context is used.
	 */
	public static AppPrefs getInstance(Context context) {
		if (instance == null) {
			synchronized (AppPrefs.class) {
				if (instance == null) {
					instance = new AppPrefs(context);
				}
			}
		}
		return instance;
	}

	public void setAutoLogin(boolean value) {
		putBoolean("pref_auto_login", value);
		// Turning auto-login off also drops the saved password, so getUserPwd then falls back to
		// an empty string.
		if (value == false) {
			remove("pref_user_pwd");
		}
	}

	public void setUserId(String value) {
		putString("pref_user_id", value);
	}

	public void setUserPwd(String value) {
		putString("pref_user_pwd", value);
	}

	public void setUserNm(String value) {
		putString("pref_user_nm", value);
	}

	public void setReturnSeatPushSetting(boolean value) {
		putBoolean("pref_return_seat_push_setting", value);
	}

	public void setPreferSeatPushSetting(boolean value) {
		putBoolean("pref_prefer_seat_push_setting", value);
	}

	public void setNormalNoticePushSetting(boolean value) {
		putBoolean("pref_normal_notice_push_setting", value);
	}

	public void setIdcardSmartOpenSetting(boolean value) {
		putBoolean("pref_idcard_smart_open_setting", value);
	}

	public void setIdcardSmartOpenTime(long value) {
		putLong("pref_idcard_smart_open_time", value);
	}

	public void setPushToken(String value) {
		putString("pref_push_token", value);
	}

	public void setTodayStudyTime(String value) {
		putString("pref_today_study_time", value);
	}

	public boolean isAutoLogin() {
		return prefs.getBoolean("pref_auto_login", false);
	}

	public String getUserId() {
		return prefs.getString("pref_user_id", "");
	}

	public String getUserPwd() {
		return prefs.getString("pref_user_pwd", "");
	}

	public String getUserNm() {
		return prefs.getString("pref_user_nm", "");
	}

	public boolean isReturnSeatPushSetting() {
		return prefs.getBoolean("pref_return_seat_push_setting", false);
	}

	public boolean isPreferSeatPushSetting() {
		return prefs.getBoolean("pref_prefer_seat_push_setting", false);
	}

	public boolean isNormalNoticePushSetting() {
		return prefs.getBoolean("pref_normal_notice_push_setting", false);
	}

	public boolean isIdcardSmartOpenSetting() {
		return prefs.getBoolean("pref_idcard_smart_open_setting", false);
	}

	public long getIdcardSmartOpenTime() {
		return prefs.getLong("pref_idcard_smart_open_time", 0);
	}

	public String getPushToken() {
		return prefs.getString("pref_push_token", "");
	}

	public String getTodayStudyTime() {
		return prefs.getString("pref_today_study_time", "");
	}

}
