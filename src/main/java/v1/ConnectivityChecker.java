/*
 * Asks the system ConnectivityManager, fetched once when the checker is built, for the active
 * network and answers true only when one exists and is connected.
 */
package v1;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class ConnectivityChecker {

    private final ConnectivityManager connectivityManager;

    public ConnectivityChecker(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isConnected() {
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, and so false.
        return network != null && network.isConnected();
    }
}
