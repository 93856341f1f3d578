/*
 * Checks that ConnectivityHelper reports whatever active network the shadow ConnectivityManager
 * holds: Wi-Fi counts as high speed, mobile counts as mobile but not high speed, and no network
 * counts as not connected. A NetworkChangeReceiver is then registered for the connectivity
 * broadcast. One broadcast after switching back to Wi-Fi must call its listener once with a
 * connected helper.
 */
package com.jalvetro.helpers.connectivity;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityHelperTest {

    private static NetworkInfo network(int type) {
        // A connected, available NetworkInfo of the given type, with subtype 0.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void theStatusFollowsTheNetworkChanges() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager network = shadowOf(app.getSystemService(ConnectivityManager.class));

        network.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        // The shared instance is asked again after each change, and each answer must match the
        // network set just before.
        assertTrue(ConnectivityHelper.sharedInstance(app).isHighSpeedConnected());
        network.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        assertTrue(ConnectivityHelper.sharedInstance(app).isMobileConnected());
        assertFalse(ConnectivityHelper.sharedInstance(app).isHighSpeedConnected());
        network.setActiveNetworkInfo(null);
        assertFalse(ConnectivityHelper.sharedInstance(app).isConnected());

        // the receiver, registered as the map registers it, hands the new status to its listeners
        final List<Boolean> connected = new ArrayList<>();
        NetworkChangeReceiver receiver = new NetworkChangeReceiver();
        // The listener gets the helper and records whether it reports a connection.
        receiver.addOnNetworkStatusChangeListener(helper -> connected.add(helper.isConnected()));
        app.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        network.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts reach the receiver through the main looper, so idling delivers this one
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // One broadcast gives exactly one callback, and it reports connected.
        assertEquals(1, connected.size());
        assertTrue(connected.get(0));
        assertTrue(ConnectivityHelper.sharedInstance(app).isHighSpeedConnected());
    }
}
