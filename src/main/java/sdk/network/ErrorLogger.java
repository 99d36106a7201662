/*
 * Static helpers that write errors, warnings and exception stack traces to the Android log under
 * one tag, which DebugLogger also uses.
 */
package sdk.network;

import android.util.Log;

public class ErrorLogger {

    public static final String TAG = "sdk.network";

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static void logWarning(String msg) {
        Log.w(TAG, msg);
    }

    public static void logException(Exception e) {
        Log.e(TAG, Log.getStackTraceString(e));
    }
}
