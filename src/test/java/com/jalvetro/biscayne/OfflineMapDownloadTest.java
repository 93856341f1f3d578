/*
 * Follows the offline map download from the park map's download dialog to its notification.
 * downloadFromTheMap opens MapActivity, picks the menu item and answers the dialog. It then runs
 * main-looper tasks only until the download notification appears, so each test sees the download
 * at its start. Depending on the test, the app is then settled to the end, the download is
 * canceled through the notification's action, the network is dropped, or a download is started
 * with no park. Each test then reads the notification's text.
 */
package com.jalvetro.biscayne;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.jalvetro.FreshDatabases;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflineMapDownloadTest {

    /**
     * The tests find the download notification only under this id, so it has to match the id the
     * app posts it with.
     */
    private static final int DOWNLOAD_NOTIFICATION = 20100403;

    private Context context;

    @Before
    public void setUp() {
        FreshDatabases.reset();
        context = RuntimeEnvironment.getApplication();
    }

    /** Opens the park map and answers the download dialog with {@code button}. */
    private void downloadFromTheMap(int button) throws Exception {
        Activity map = Robolectric.buildActivity(MapActivity.class).setup().visible().get();
        AppRunner.settle();
        shadowOf(map).clickMenuItem(R.id.mapDownload);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // the dialog hands the click over through the main looper: run it, and no further than the download's start
        for (int i = 0; i < 100 && notification() == null; i++) {
            // At most 100 tasks run, and the loop stops after the first task following which the
            // notification exists.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private Notification notification() {
        // Null when nothing is posted under the id, as after a cancel.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(DOWNLOAD_NOTIFICATION);
    }

    private String text(Notification notification) {
        // String.valueOf turns missing text into the string null, so a missing text fails the
        // comparison instead of throwing.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void theParkInDetailDownloadsWithAProgressNotificationThatCanBeCanceled() throws Exception {
        downloadFromTheMap(DialogInterface.BUTTON_POSITIVE);
        Notification downloading = notification();
        assertEquals("Biscayne National Park Map Detail", String.valueOf(downloading.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(context.getString(R.string.dev_downloading), text(downloading));
        // While the download runs, the notification's first action is the cancel button.
        assertEquals(context.getString(R.string.cancel), String.valueOf(downloading.actions[0].title));

        AppRunner.settle();
        Notification done = notification();
        assertEquals(context.getString(R.string.dev_download_complete), text(done));
        // Once the download is complete, the notification keeps no actions.
        assertTrue(done.actions == null || done.actions.length == 0);
    }

    @Test
    public void theCancelActionStopsTheDownload() throws Exception {
        downloadFromTheMap(DialogInterface.BUTTON_NEGATIVE);
        // Sending the cancel action's pending intent does what a tap on the action would do.
        notification().actions[0].actionIntent.send();
        AppRunner.settle();

        assertNull(notification()); // stopped, and the notification taken away
    }

    @Test
    public void aLostConnectionEndsTheDownloadWithAnError() throws Exception {
        downloadFromTheMap(DialogInterface.BUTTON_NEGATIVE);
        // Clearing the active network info while the download runs stands for losing the
        // connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppRunner.settle();

        assertEquals(context.getString(R.string.dev_download_error), text(notification()));
    }

    @Test
    public void withoutAParkTheDownloadEndsWithAnError() throws Exception {
        ((ParkApplication) context).downloadOfflineMaps(null, false);
        AppRunner.settle();

        assertEquals(context.getString(R.string.dev_download_error), text(notification()));
    }
}
