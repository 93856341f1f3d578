/*
 * Reads the active network from the system connectivity service and reduces it to a small integer
 * code, which ConnectivityHelper and NetworkChangeReceiver turn into flags.
 */
package com.jalvetro.helpers.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {
    /**
     * Returns the type of the active network connection.
     */
    public static int getConnectivityStatus(Context context) {
        int result = 0; // Returns connection type. 0: none; 1: mobile data; 2: ethernet; 3: wifi
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service, no active network, or any other network type such as
        // Bluetooth or VPN all fall through to 0.
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null){ // Ethernet case
                // Each check returns early, so exactly one code is produced, and their order
                // doesn't matter because the types exclude each other.
                if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    result = 2;
                    return result;
                }
                // Wifi case
                else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    result = 3;
                    return result;
                }
                // Mobile case
                else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    result = 1;
                    return result;
                }
            }
        }
        return result;
    }


}
