/*
 * Robolectric test of the settings screen, reached from MainActivity through menu item "-120". It
 * checks the version summaries and toggles preferences, reading each result back through
 * PrefsHelper. With push turned off, it restarts the application and delivers a push through the
 * notification extender service, expecting nothing stored or shown. Last, it saves one recent
 * search and clears it, first cancelling the confirmation dialog and then accepting it.
 */
package com.jalvetro.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.SearchRecentSuggestions;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalvetro.FreshDatabases;
import com.jalvetro.biscayne.AppRunner;
import com.jalvetro.biscayne.MainActivity;
import com.jalvetro.biscayne.ParkApplication;
import com.jalvetro.biscayne.R;
import com.jalvetro.biscayne.RecentSearchSuggestionsProvider;
import com.jalvetro.biscayne.SettingsActivity;
import com.jalvetro.helpers.JalvetroNotificationExtenderService;
import com.jalvetro.helpers.PrefsHelper;
import com.jalvetro.models.ContentDataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * The suggestions table of the recent-search provider; counting its rows gives the number of
     * saved searches.
     */
    private static final Uri RECENT = Uri.parse("content://" + RecentSearchSuggestionsProvider.AUTHORITY + "/suggestions");

    @Before
    public void setUp() {
        FreshDatabases.reset();
    }

    /**
     * Clicks every list row whose preference has the given key, by position; an absent key clicks
     * nothing. It settles afterwards, so the click's effects are in place.
     */
    private static void tap(PreferenceFragment settings, String key) throws InterruptedException {
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(null, i, adapter.getItemId(i));
            }
        }
        AppRunner.settle();
    }

    private static int recentSearches(Activity activity) {
        // The cursor is closed by try-with-resources once its row count is read.
        try (Cursor cursor = activity.getContentResolver().query(RECENT, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void settingsShowTheVersionsSetThePreferencesTheAppReadsAndClearRecentSearchesWhenConfirmed() throws Exception {
        PrefsHelper.setOnBoardingComplete(RuntimeEnvironment.getApplication(), true);
        MainActivity main = (MainActivity) AppRunner.follow(AppRunner.launch());
        // One search is saved before settings open, so the clear action has something to remove.
        new SearchRecentSuggestions(main, RecentSearchSuggestionsProvider.AUTHORITY, RecentSearchSuggestionsProvider.DATABASE_MODE_QUERIES)
                .saveRecentQuery("lighthouse", null);
        ((ParkApplication) main.getApplication()).navigateToMenuItem(main, "-120");
        Activity activity = AppRunner.follow(main);
        assertEquals(SettingsActivity.class, activity.getClass());
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        // The summaries show the app version ("v1.0") and the data version ("1.0").
        assertEquals("v1.0", settings.findPreference("version").getSummary());
        assertEquals("1.0", settings.findPreference("data").getSummary());

        // One tap on each of these keys leaves clustering on and mobile data off, as the next two
        // checks expect.
        tap(settings, "map_clusters_enabled");
        tap(settings, "mobile_enabled");
        assertTrue(PrefsHelper.isClusteringEnabled(activity));
        assertFalse(PrefsHelper.isMobileDataEnabled(activity));

        // push off: from the app's next start on, pushes don't arrive
        tap(settings, "push_enabled");
        assertFalse(PrefsHelper.isPushEnabled(activity));
        ((ParkApplication) activity.getApplication()).onCreate();
        // Delivers a "Bay closed" push through the extender service; neither a stored notification
        // nor a system notification may result.
        Robolectric.buildIntentService(JalvetroNotificationExtenderService.class,
                new Intent("com.onesignal.NotificationExtender").putExtra("alert", "Bay closed")).create().handleIntent();
        ContentDataSource dataSource = new ContentDataSource(activity);
        dataSource.open();
        assertEquals(0, dataSource.getNotificationCount("message = ?", new String[]{"Bay closed"}));
        dataSource.close();
        assertTrue(shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());

        // Polls every 20 ms, at most 100 times (about 2 seconds), until the saved search shows up.
        for (int wait = 0; recentSearches(activity) == 0 && wait < 100; wait++) {
            Thread.sleep(20); // the query is saved on a thread of its own
        }
        assertEquals(1, recentSearches(activity));
        tap(settings, "clear_search");
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling keeps the search, so the count stays at 1.
        confirmation.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.settle();
        assertEquals(1, recentSearches(activity));
        // A second tap opens a new dialog, so the latest dialog is fetched again; accepting it
        // clears the count to 0.
        tap(settings, "clear_search");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle();
        assertEquals(0, recentSearches(activity));
    }
}
