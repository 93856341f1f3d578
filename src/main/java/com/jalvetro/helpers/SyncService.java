/*
 * Builds one SyncAdapter shared by every instance of the service and returns its binder to
 * whatever binds.
 */
package com.jalvetro.helpers;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// Runs the SyncAdapter for the sync framework
public class SyncService extends Service {

    private static final Object syncAdapterLock = new Object();
    private static SyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // The lock stops two services from each making their own adapter at the same moment.
        synchronized (syncAdapterLock) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
