/*
 * Reacts only to the cancel-map-download broadcast action, setting the application's map download
 * stop flag to true; any other action is ignored.
 */
package com.jalvetro.biscayne;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MapDownloadCancelReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("CANCEL_MAP_DOWNLOAD_ACTION".equals(action)) {
            ParkApplication app = (ParkApplication) context.getApplicationContext();
            app.setMapDownloadStopNotification(true);
        }
    }
}
