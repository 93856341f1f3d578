/*
 * Robolectric tests of the ranger events list reached from the home screen, using the shared
 * helper openEventsList. The tests check the day headers, times, symbols and per-user status of
 * each row, read partly by reflection from the sticky-headers decoration. They also check that the
 * map menu sends the listed event ids and yields one marker per event. A third test checks that
 * pull-to-refresh requests one manual sync on the sync account.
 */
package com.jalvetro.views;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eowise.recyclerview.stickyheaders.HeaderStore;
import com.eowise.recyclerview.stickyheaders.StickyHeadersItemDecoration;
import com.jalvetro.FreshDatabases;
import com.jalvetro.biscayne.AppRunner;
import com.jalvetro.biscayne.MapActivity;
import com.jalvetro.biscayne.ParkApplication;
import com.jalvetro.biscayne.R;
import com.jalvetro.helpers.FirebaseHelper;
import com.jalvetro.helpers.auth.AuthenticationHelper;
import com.jalvetro.models.BadgeDataSource;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.FirebaseAccomplishment;
import com.jalvetro.models.FirebaseBookmark;
import com.jalvetro.models.RangerEvent;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class RangerEventsListFragmentTest {

    @Before
    public void setUp() {
        FreshDatabases.reset();
    }

    // the home screen after the tour is skipped, then its "Ranger Events" tile
    static Activity openEventsList() throws Exception {
        Activity main = AppRunner.home();
        ((ParkApplication) main.getApplication()).navigateToMenuItem((AppCompatActivity) main, "-70");
        AppRunner.settle();
        return main;
    }

    @Test
    public void listsTheUpcomingEventsByDayInTheParkTimeZoneWithSymbolsAndStatus() throws Exception {
        Activity main = openEventsList();

        // a bookmark and a check-in of this user, as the detail screen writes them
        ContentDataSource content = new ContentDataSource(main);
        content.open();
        // Event 4 is read so that a check-in can be built from the same object the detail screen
        // would use.
        RangerEvent paddle = content.findRangerEvent(4);
        content.close();
        FirebaseBookmark bookmark = new FirebaseBookmark();
        bookmark.itemClass = RangerEvent.class.toString();
        bookmark.itemId = 3;
        // Event 3 is marked as bookmarked, so its row should show "Bookmarked".
        FirebaseHelper.getCurrentUserBookmarkRef(3).setValue(bookmark);
        BadgeDataSource badges = new BadgeDataSource(main);
        badges.open();
        FirebaseHelper.getCurrentUserAccomplishmentRef(4).child("empty")
                .setValue(new FirebaseAccomplishment(badges.addAccomplishment(paddle, false)));
        badges.close();
        // Settling lets the rows pick up the bookmark and check-in that were just written.
        AppRunner.settle();

        assertEquals("Ranger Events", ((AppCompatActivity) main).getSupportActionBar().getTitle());
        RecyclerView list = (RecyclerView) main.findViewById(android.R.id.list);
        assertEquals(4, list.getChildCount()); // the past event (2026) is not listed
        // Each row holds its day header, start time, symbols, name and status. Status is empty
        // with no bookmark or check-in. The EST and EDT suffixes show times given in the park's
        // zone on both sides of its clock change.
        assertEquals(Arrays.asList("Sunday, February 14", "1:00 PM EST", "\uf1ae \uf193", "Family Fun Fest", ""), row(list, 0));
        assertEquals(Arrays.asList("Saturday, March 13", "10:00 AM EST", "\uf21a \uf155 \uf274", "Boca Chita Lighthouse Tour", "Bookmarked"), row(list, 1));
        assertEquals(Arrays.asList("Saturday, April 10", "9:00 AM EDT", "\uf21a \uf155 \uf274", "Jones Lagoon Paddle", "Checked in"), row(list, 2));
        assertEquals(Arrays.asList("Thursday, June 15", "9:00 AM EDT", "\uf1ae \uf193", "Fowey Rocks Lighthouse 150th Anniversary", ""), row(list, 3));
    }

    // the day header the sticky-headers decoration draws over the row, then the row's texts
    private static List<String> row(RecyclerView list, int position) throws Exception {
        // Both fields are private, so reflection reads the RecyclerView's decoration list and the
        // decoration's header store. The first decoration is taken to be the sticky-headers one.
        Field decorations = RecyclerView.class.getDeclaredField("mItemDecorations");
        Field store = StickyHeadersItemDecoration.class.getDeclaredField("headerStore");
        decorations.setAccessible(true);
        store.setAccessible(true);
        // The holder is found only if the row is laid out, which the tall screen qualifier
        // provides.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        HeaderStore headers = (HeaderStore) store.get(((List<?>) decorations.get(list)).get(0));
        View row = holder.itemView;
        return Arrays.asList(
                headers.isHeader(holder) ? ((TextView) headers.getHeaderViewByItem(holder)).getText().toString() : null,
                ((TextView) row.findViewById(R.id.event_time)).getText().toString(),
                ((TextView) row.findViewById(R.id.event_symbol)).getText().toString(),
                ((TextView) row.findViewById(R.id.event_name)).getText().toString(),
                ((TextView) row.findViewById(R.id.status_text)).getText().toString());
    }

    @Test
    public void theMapMenuShowsTheUpcomingEventsOnTheMap() throws Exception {
        Activity main = openEventsList();

        shadowOf(main).clickMenuItem(R.id.action_map);
        // peek leaves the Intent queued, so follow below can still open the map from it.
        Intent started = shadowOf(main).peekNextStartedActivity();
        assertEquals(MapActivity.class.getName(), started.getComponent().getClassName());
        // The map gets the ids of the four listed events, in list order.
        assertArrayEquals(new long[]{2, 3, 4, 5}, started.getLongArrayExtra("ranger_event_ids"));

        Activity map = AppRunner.follow(main);
        // Settles up to 50 times while the progress bar is visible, and stops as soon as it is
        // hidden.
        for (int wait = 0; wait < 50 && map.findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE; wait++) {
            AppRunner.settle(); // the pins are loaded in the background
        }
        final List<String> pins = new ArrayList<>();
        ((MapView) map.findViewById(R.id.mapboxMapView)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                for (Marker marker : mapboxMap.getMarkers()) {
                    pins.add(marker.getPosition().getLatitude() + "," + marker.getPosition().getLongitude());
                }
            }
        });
        AppRunner.settle();
        assertEquals(4, pins.size());
        assertTrue(pins.containsAll(Arrays.asList("25.4637,-80.3348", "25.5238,-80.1749", "25.3697,-80.237")));
    }

    @Test
    public void pullToRefreshRequestsAManualSync() throws Exception {
        Activity main = openEventsList();

        ((RangerEventsListFragment) ((AppCompatActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.place_holder)).onRefresh();

        // The sync status is keyed by the account and the content authority, so both must match
        // what the refresh requested.
        ShadowContentResolver.Status sync = ShadowContentResolver.getStatus(
                AuthenticationHelper.CreateSyncAccount(main), main.getString(R.string.content_authority));
        // Exactly one sync request was made, and it carries the manual flag.
        assertEquals(1, sync.syncRequests);
        assertTrue(sync.syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL));
    }
}
