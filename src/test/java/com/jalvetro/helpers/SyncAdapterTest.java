/*
 * Tests the sync adapter of SyncService by binding the service as the sync framework would and
 * starting syncs through the ISyncAdapter binder against local test servers. The servers are
 * started in setUp and stopped in tearDown. The tests check the park data moving from version 1.0
 * to 1.1 and the content-area, ranger-event and notification changes that come with it. They also
 * check the progress notifications, a media file the server answers with an error, the 24-hour
 * lockout, the feeds kept for the screens, and the daily periodic sync registered when the app
 * starts. setUp clears the adapter that SyncService keeps in a static field, so each test gets a
 * fresh one.
 */
package com.jalvetro.helpers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.PeriodicSync;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Process;

import com.androidquery.util.AQUtility;
import com.jalvetro.FreshDatabases;
import com.jalvetro.biscayne.AppRunner;
import com.jalvetro.biscayne.LocalServers;
import com.jalvetro.biscayne.R;
import com.jalvetro.models.Audio;
import com.jalvetro.models.ContentArea;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.Park;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncAdapterTest.PostedNotifications.class)
public class SyncAdapterTest {

    /**
     * One hour in milliseconds, for moving the last sync time back.
     */
    private static final long HOUR = 3600 * 1000L;
    private static final String PUSHED = "Manatee season: idle speed in the marked zones.";

    /** Keeps every notification posted, also those cancelled later (the sync's progress ends cancelled). */
    @Implements(NotificationManager.class)
    public static class PostedNotifications extends ShadowNotificationManager {
        /**
         * Static because the shadow instance is made by Robolectric, and shared across tests, so
         * setUp clears it.
         */
        static final List<Notification> posted = new ArrayList<>();

        @Implementation
        @Override
        protected void notify(String tag, int id, Notification notification) {
            // Only notifications posted with this id are recorded. Others pass straight through.
            if (id == 20100402) {
                posted.add(notification);
            }
            // Still passed to the base shadow, so its list of shown notifications reflects both
            // posts and cancels, which the end-of-sync check relies on.
            super.notify(tag, id, notification);
        }
    }

    private Application app;
    private LocalServers servers;
    private ContentDataSource dataSource;

    @Before
    public void setUp() throws Exception {
        FreshDatabases.reset();
        Field adapter = SyncService.class.getDeclaredField("syncAdapter"); // the service keeps the first test's one
        adapter.setAccessible(true);
        // The field is static, so null is passed as the target object.
        adapter.set(null, null);
        PostedNotifications.posted.clear();
        app = RuntimeEnvironment.getApplication();
        servers = LocalServers.start(app);
        dataSource = new ContentDataSource(app);
        dataSource.open();
    }

    @After
    public void tearDown() {
        dataSource.close();
        servers.stop();
    }

    /** Runs a sync as the sync framework does: binds the SyncService and starts a sync on the adapter it hands out. */
    private void sync(boolean manual) throws Exception {
        SyncService service = Robolectric.setupService(SyncService.class);
        // onBind returns the adapter's binder, and asInterface wraps it as the ISyncAdapter the
        // framework would call.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
        // Released from onFinished, whatever the sync's result, so the wait below ends even when
        // the sync does nothing.
        final CountDownLatch finished = new CountDownLatch(1);
        Bundle extras = new Bundle();
        // Marks the sync as requested by hand (true) or started by the system (false). The lockout
        // test uses manual syncs.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, manual);
        ShadowBinder.setCallingUid(Process.SYSTEM_UID); // the adapter takes syncs from the system's sync manager only
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.countDown();
            }
        }, app.getString(R.string.content_authority), new Account("park", app.getString(R.string.account_type)), extras);
        // Keeps running queued work and server requests until onFinished has released the latch.
        LocalServers.settleUntil(() -> finished.getCount() == 0);
    }

    private List<String> contentAreas() {
        List<String> names = new ArrayList<>();
        // Areas are listed in display order and reduced to their names.
        for (ContentArea area : dataSource.getContentAreas(null, null, null, null, "display_order ASC")) {
            names.add(area.getName());
        }
        return names;
    }

    @Test
    public void theSyncTakesTheParksNewDataWithAProgressNotification() throws Exception {
        // a push stored as the push service stores it, with id -1; the server lists it with its own id
        dataSource.createNotification(new com.jalvetro.models.Notification(-1, PUSHED, new Date(), new Date(), new Date()));
        // Ranger events exist before the sync, so the empty list after it shows they were removed.
        assertFalse(dataSource.getRangerEvents(null, null, null, null, null).isEmpty());

        sync(false);

        // The data version moves from 1.0, as the lockout test shows before any sync, to 1.1.
        assertEquals("1.1", dataSource.getPark().getDbVersion());
        List<String> areas = contentAreas();
        assertTrue(areas.toString(), areas.contains("Keys and Islands") && areas.contains("Snorkeling"));
        assertFalse(areas.toString(), areas.contains("Islands") || areas.contains("Commercial Tours"));
        assertTrue(dataSource.getRangerEvents(null, null, null, null, null).isEmpty()); // none left on the server
        assertEquals(PUSHED, dataSource.findNotification(3).getMessage());
        // The row stored with id -1 is gone, and the same message now sits under the server's id
        // 3.
        assertNull(dataSource.findNotification(-1));

        List<Notification> progress = PostedNotifications.posted;
        // The first progress notification is titled with the downloading string.
        assertEquals(app.getString(R.string.sync_progress_downloading),
                shadowOf(progress.get(0)).getContentTitle().toString());
        // The last progress value recorded is higher than the first.
        assertTrue(shadowOf(progress.get(progress.size() - 1)).getProgress() > shadowOf(progress.get(0)).getProgress());
        // Nothing is left shown once the sync is done, because the progress notification was
        // cancelled.
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty()); // done
    }

    @Test
    public void aMediaFileTheServerAnswersWithAnErrorIsNotKept() throws Exception {
        Park park = dataSource.getPark();
        park.setDbVersion("1.1"); // the data is up to date: the sync fetches only the media
        dataSource.updatePark(park);
        Audio audio = dataSource.getAllAudios().get(0);
        // Points the first audio at a file under the content CDN that the test server answers with
        // an error.
        audio.setUrl(app.getString(R.string.content_cdn_url) + "missing.mp3");
        dataSource.updateAudio(audio);

        sync(true);
        // No cache file may exist for that URL after the sync.
        assertFalse(AQUtility.getCacheFile(AQUtility.getCacheDir(app), audio.getUrl()).exists());
    }

    @Test
    public void aSyncWithin24HoursOfTheLastOneIsLockedOut() throws Exception {
        // 23 hours is inside the 24-hour window. The sync leaves the version at 1.0 and posts no
        // progress. At 25 hours, below, the same manual sync runs and reaches 1.1.
        PrefsHelper.setLastSyncTime(app, System.currentTimeMillis() - 23 * HOUR);
        sync(true);
        assertEquals("1.0", dataSource.getPark().getDbVersion());
        assertTrue(PostedNotifications.posted.isEmpty());

        PrefsHelper.setLastSyncTime(app, System.currentTimeMillis() - 25 * HOUR);
        sync(true);
        assertEquals("1.1", dataSource.getPark().getDbVersion());
    }

    @Test
    public void thePeriodicSyncKeepsTheFeedsWhereTheScreensReadThem() throws Exception {
        sync(false);
        servers.news.stop(); // from now on only the copies kept by the sync

        Activity news = Robolectric.buildActivity(com.jalvetro.biscayne.NPTNewsListActivity.class).setup().visible().get();
        // Waits until the pull-to-refresh spinner stops, meaning the news screen has finished
        // loading.
        LocalServers.settleUntil(() -> !((android.support.v4.widget.SwipeRefreshLayout)
                news.findViewById(R.id.refresh_layout)).isRefreshing());
        // The headline has to come from the copy kept by the sync, since the news server is
        // stopped.
        assertTrue(AppRunner.texts(news).contains("Boca Chita Key lighthouse reopens"));
    }

    @Test
    public void theAppsStartRegistersTheDailyPeriodicSyncForTheSyncAccount() throws Exception {
        // Only starting the home screen; the account and the sync below are registered by the
        // app's start.
        AppRunner.home();

        // The sync account is named after the app and uses the app's account type.
        Account account = new Account(app.getString(R.string.app_name), app.getString(R.string.account_type));
        String authority = app.getString(R.string.content_authority);
        assertTrue(Arrays.asList(AccountManager.get(app).getAccountsByType(account.type)).contains(account));
        assertTrue(ContentResolver.getSyncAutomatically(account, authority));
        List<PeriodicSync> periodic = ContentResolver.getPeriodicSyncs(account, authority);
        assertEquals(1, periodic.size());
        // The period is in seconds: 24 × 3600 = 86400, one day.
        assertEquals(24 * 3600, periodic.get(0).period);
    }
}
