/*
 * Keeps one shared, process-wide set of three connection flags (mobile, wifi and ethernet) and
 * refreshes them from ConnectionDetector whenever sharedInstance is given a context. isConnected
 * reports any link, while isHighSpeedConnected counts only wifi or ethernet. NetworkChangeReceiver
 * writes to the same instance through the public setters, so the flags reflect whichever refresh
 * ran last.
 */
package com.jalvetro.helpers.connectivity;

import android.content.Context;

/**
 * Singleton to be used as primary wrapper for active connection
 * with other utilities for checking what internet resource is live
 */

public class ConnectivityHelper {
    public boolean mobileConnected = false;
    public boolean wifiConnected = false;
    public boolean ethernetConnected = false;
    private static ConnectivityHelper mConnectivityHelper;

    public static ConnectivityHelper sharedInstance(Context context) {
        // The instance is created lazily on the first call, with no locking.
        if (mConnectivityHelper == null) {
            mConnectivityHelper = new ConnectivityHelper();
        }
        // With a null context, the instance is returned with its last flags unchanged.
        if (context != null) { // the status is read on every call, so that it follows the network changes
            int status = ConnectionDetector.getConnectivityStatus(context);
            // All three flags are cleared first so that a type seen on an earlier call does not
            // linger, and status 0 leaves them all false.
            mConnectivityHelper.setMobileConnected(false);
            mConnectivityHelper.setWifiConnected(false);
            mConnectivityHelper.setEthernetConnected(false);
            if (status == 0) {
                mConnectivityHelper.setMobileConnected(false);
                mConnectivityHelper.setWifiConnected(false);
                mConnectivityHelper.setEthernetConnected(false);
            }
            else {
                // Codes 1 to 3 set exactly one flag; for example, status 3 makes wifiConnected
                // true and so isHighSpeedConnected true. The default sets all three for any other
                // nonzero code, which ConnectionDetector does not produce.
                switch (status) {
                    case 1: // Mobile
                        mConnectivityHelper.setMobileConnected(true);
                        break;
                    case 2: // Ethernet
                        mConnectivityHelper.setEthernetConnected(true);
                        break;
                    case 3: // Wifi
                        mConnectivityHelper.setWifiConnected(true);
                        break;
                    default:
                        mConnectivityHelper.setMobileConnected(true);
                        mConnectivityHelper.setWifiConnected(true);
                        mConnectivityHelper.setEthernetConnected(true);
                        break;
                }
            }
        }
        return mConnectivityHelper;
    }


    public boolean isConnected() {
        return (isMobileConnected() || isHighSpeedConnected());
    }

    public boolean isMobileConnected() {
        return mobileConnected;
    }

    public boolean isHighSpeedConnected() {
        return wifiConnected || ethernetConnected;
    }

    public void setMobileConnected(boolean mobileConnected) {
        this.mobileConnected = mobileConnected;
    }

    public void setWifiConnected(boolean wifiConnected) {
        this.wifiConnected = wifiConnected;
    }

    public void setEthernetConnected(boolean ethernetConnected) {
        this.ethernetConnected = ethernetConnected;
    }
}
