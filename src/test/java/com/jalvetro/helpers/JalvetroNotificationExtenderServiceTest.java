/*
 * Sends one push message twice through the notification extender intent service. It checks that
 * the message is stored once in the content database and that it is shown as a system notification
 * with a Share action. It then sends the notification's content intent and checks that the
 * notifications grid opened with that intent lists the message.
 */
package com.jalvetro.helpers;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.jalvetro.FreshDatabases;
import com.jalvetro.biscayne.AppRunner;
import com.jalvetro.biscayne.NotificationGridActivity;
import com.jalvetro.models.ContentDataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JalvetroNotificationExtenderServiceTest {

    private static final String MESSAGE = "Boca Chita Key harbor is closed today.";

    @Before
    public void setUp() {
        FreshDatabases.reset();
    }

    private static void push(String message) {
        // Builds the service with an intent whose "alert" extra carries the message, then runs
        // create and handleIntent at once on the test thread.
        Robolectric.buildIntentService(JalvetroNotificationExtenderService.class,
                new Intent("com.onesignal.NotificationExtender").putExtra("alert", message)).create().handleIntent();
    }

    @Test
    public void aPushIsStoredOnceAndShownWithShare_openingItShowsTheParkNotifications() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        push(MESSAGE);
        // The second, identical push is what the single stored row below checks.
        push(MESSAGE);

        ContentDataSource dataSource = new ContentDataSource(app);
        dataSource.open();
        // Counts the rows whose message column equals the pushed text.
        assertEquals(1, dataSource.getNotificationCount("message = ?", new String[]{MESSAGE}));
        dataSource.close();

        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // The first notification shown is the one for the push.
        Notification notification = shown.get(0);
        assertEquals(MESSAGE, shadowOf(notification).getContentText());
        assertEquals("Share", notification.actions[0].title);
        Intent share = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the message, a newline, then the site address.
        assertEquals(MESSAGE + "\nhttps://www.parkguide.example/", share.getStringExtra(Intent.EXTRA_TEXT));

        // Sending the content intent only records the activity start on the application's shadow.
        notification.contentIntent.send();
        AppRunner.settle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationGridActivity.class.getName(), opened.getComponent().getClassName());
        // The recorded intent is used to build and show the grid activity, since the start itself
        // is only recorded.
        Activity notifications = Robolectric.buildActivity(NotificationGridActivity.class, opened).setup().visible().get();
        AppRunner.settle();
        assertTrue(AppRunner.texts(notifications).contains(MESSAGE));
    }
}
