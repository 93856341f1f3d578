package com.jalvetro.helpers.connectivity;

/**
 * Provide OnChange method for all Android application layers to utilize and respond to changes
 * in connectivity.
 * Used in tandem with 'NetworkChangeReceiver'
 */
public interface OnNetworkStatusChangeListener {
    /**
     * The helper passed in already has its flags set for the new status.
     */
    public void onChange(ConnectivityHelper connectivityHelper);
}
