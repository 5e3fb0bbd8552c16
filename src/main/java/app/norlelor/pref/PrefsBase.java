/*
 * Base for the preference classes: it opens one private store when the object is built, and its
 * write helpers each open an editor, change one key and commit synchronously before returning, so
 * a read right after sees the new value.
 */
package app.norlelor.pref;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PrefsBase {
	protected SharedPreferences prefs;

	protected PrefsBase(Context context) {
		prefs = context.getSharedPreferences("PREF_JEJU", Context.MODE_PRIVATE);
	}

	protected void remove(String key) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.remove(key);
		edit.commit();
	}

	protected void putLong(String key, long value) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong(key, value);
		edit.commit();
	}

	protected void putString(String key, String value) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(key, value);
		edit.commit();
	}

	protected void putBoolean(String key, boolean value) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}
}
