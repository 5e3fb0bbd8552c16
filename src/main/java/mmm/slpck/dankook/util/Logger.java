/*
 * Sends messages to Android's log under the one tag "Library", with one static method per
 * priority: verbose, debug, info and error.
 */
package mmm.slpck.dankook.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "Library";

    public static void log(String message) {
        Log.v(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
