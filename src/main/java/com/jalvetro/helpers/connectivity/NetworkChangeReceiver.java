/*
 * Reacts to connectivity broadcasts by refreshing the shared ConnectivityHelper flags and then
 * passing that instance to every registered listener. Listeners are held in this receiver object's
 * own list, so they only hear broadcasts delivered to the same receiver they were added to.
 */
package com.jalvetro.helpers.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private List<OnNetworkStatusChangeListener> listeners = new ArrayList<>();

    @Override
    public void onReceive(Context context, final Intent intent) {
        // sharedInstance with a non-null context already refreshes the flags, and the block below
        // then sets them again from this call's own status reading.
        int status = ConnectionDetector.getConnectivityStatus(context);
        ConnectivityHelper connHelper = ConnectivityHelper.sharedInstance(context);

        if (status == 0) {
            connHelper.setMobileConnected(false);
            connHelper.setWifiConnected(false);
            connHelper.setEthernetConnected(false);
        }
        else {
            // Clear the previous connection type before setting the new one
            connHelper.setMobileConnected(false);
            connHelper.setWifiConnected(false);
            connHelper.setEthernetConnected(false);
            // Status 1 sets mobile, 2 sets ethernet and 3 sets wifi, while the default, which sets
            // all three, covers codes ConnectionDetector never returns.
            switch (status) {
                case 1: // Mobile
                    connHelper.setMobileConnected(true);
                    break;
                case 2: // Ethernet
                    connHelper.setEthernetConnected(true);
                    break;
                case 3: // Wifi
                    connHelper.setWifiConnected(true);
                    break;
                default:
                    connHelper.setMobileConnected(true);
                    connHelper.setWifiConnected(true);
                    connHelper.setEthernetConnected(true);
                    break;
            }
        }

        // Null entries are skipped, and the listeners run in the order they were added, each
        // receiving the same shared helper.
        for (OnNetworkStatusChangeListener listener: listeners) {
            if (listener != null)
                listener.onChange(connHelper);
        }
    }

    public void addOnNetworkStatusChangeListener(OnNetworkStatusChangeListener onNetworkStatusChangeListener) {
        // The contains check stops duplicate registration, so each listener is called once per
        // broadcast.
        if (!listeners.contains(onNetworkStatusChangeListener))
            listeners.add(onNetworkStatusChangeListener);
    }

    public void removeOnNetworkStatusChangeListener(OnNetworkStatusChangeListener onNetworkStatusChangeListener) {
        // Removal matches by equals, so a listener that was never added is simply ignored.
        if (listeners.contains(onNetworkStatusChangeListener))
            listeners.remove(onNetworkStatusChangeListener);
    }
}
