/*
 * Stand-in for the ad SDK's logger, which no registry here serves: errors go to Android's log.
 */
package logging;

import android.util.Log;

public final class Logger {

    private static final String TAG = "Ads";

    private Logger() {
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
