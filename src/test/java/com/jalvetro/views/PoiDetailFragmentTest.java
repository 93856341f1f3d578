/*
 * Robolectric tests of the place detail screen across its entry points: a web link, an intent with
 * an id extra, a search result, a ranger event's related points and the home screen. They check
 * the shown texts and glyph, the gallery and media intents, and the bookmarks and check-ins
 * written under the current user in Firebase. They also check the share intent and the map shown
 * in place of the detail. read() turns a Firebase reference into a snapshot by idling the main
 * looper. checkIn feeds a location reading before tapping the check-in button, so the tap sees
 * that position.
 */
package com.jalvetro.views;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.util.AQUtility;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.jalvetro.FreshDatabases;
import com.jalvetro.biscayne.AppRunner;
import com.jalvetro.biscayne.PhotoGalleryActivity;
import com.jalvetro.biscayne.PoiDetailActivity;
import com.jalvetro.biscayne.R;
import com.jalvetro.biscayne.RangerEventDetailActivity;
import com.jalvetro.biscayne.profile.BookmarksListActivity;
import com.jalvetro.helpers.FirebaseHelper;
import com.jalvetro.models.BadgeDataSource;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.FirebaseAccomplishment;
import com.jalvetro.models.FirebaseBookmark;
import com.google.samples.apps.iosched.ui.widget.CheckableFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One screen configuration for every test in the class: 360 dp wide and 2400 dp tall.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class PoiDetailFragmentTest {

    /**
     * Id of the Stiltsville place in the seeded content; the share link and the map's poi_ids
     * argument are both expected to carry 6.
     */
    private static final long STILTSVILLE = 6;

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        FreshDatabases.reset();
    }

    /** The detail as a grid or the bookmarks open it. */
    private PoiDetailActivity detail(long poiId) throws Exception {
        // Starts the detail through Screens with the id in the poi_id extra.
        return Screens.start(PoiDetailActivity.class, new Intent(app, PoiDetailActivity.class).putExtra("poi_id", poiId));
    }

    private static DataSnapshot read(DatabaseReference ref) {
        // A one-element array lets the anonymous listener hand back the snapshot.
        final DataSnapshot[] value = new DataSnapshot[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Idling the main looper lets the single-value event be delivered before returning; if it
        // was not delivered, or the read was cancelled, the result is null.
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    /** Check-ins are kept per year of the park's time zone. */
    private static String thisYear() {
        // The year is computed in the America/New_York zone, so the test and the app agree even
        // when the host's zone would give a different year.
        return String.valueOf(Calendar.getInstance(TimeZone.getTimeZone("America/New_York")).get(Calendar.YEAR));
    }

    /** The user's phone reports where they are, then they tap the check-in button. */
    private void checkIn(Activity detail, double latitude, double longitude) throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // The time is set to now so the reading counts as current.
        here.setTime(System.currentTimeMillis());
        // The simulated reading reaches the location listeners before the tap on fab_bg.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        AppRunner.settle();
        detail.findViewById(R.id.fab_bg).performClick();
        AppRunner.settle();
    }

    /** The search field the menu's search item opened. */
    private static SearchView searchView(View view) {
        // Depth-first: descends into view groups that are not SearchViews and returns the first
        // SearchView found, or null if the tree has none.
        for (int i = 0; view instanceof ViewGroup && !(view instanceof SearchView) && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = searchView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof SearchView ? (SearchView) view : null;
    }

    private static Fragment shown(Activity activity) {
        // The fragment currently in fragment_container, used to tell the detail apart from the map
        // that replaces it.
        return ((PoiDetailActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void aLinkOpensThePointWithItsDetailsRelatedPointsAndGallery() throws Exception {
        // Both location permissions are granted so the detail can listen for location, which the
        // listener counts below check.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.parkguide.example/park/point_of_interest.html?id=1"));
        // The link is resolved through the package manager, so the app's intent filters must route
        // it to the detail screen.
        link.setComponent(app.getPackageManager().resolveActivity(link, 0).activityInfo.getComponentName());
        PoiDetailActivity detail = Screens.start(PoiDetailActivity.class, link);

        List<String> texts = AppRunner.texts(detail);
        // Texts come in order: the name, then the short description, then the long description,
        // followed by contact and related entries.
        assertEquals("Dante Fascell Visitor Center", texts.get(0));
        assertTrue(texts.get(1), texts.get(1).startsWith("The park's mainland visitor center at Convoy Point"));
        assertTrue(texts.get(2), texts.get(2).startsWith("The Dante Fascell Visitor Center sits on Convoy Point"));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("9700 SW 328th Street, Homestead, FL 33033",
                "9:00 AM - 5:00 PM daily", "(305) 230-1144", "Jetty Trail", "Biscayne National Park Institute Tours")));
        // The action bar title is the glyph string of the place's area.
        assertEquals(detail.getString(R.string.icon_ca_visitorcenter), detail.getSupportActionBar().getTitle().toString());

        detail.findViewById(R.id.photo).performClick();
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(PhotoGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The photo opens the gallery with exactly image id 1.
        assertArrayEquals(new long[]{1}, gallery.getLongArrayExtra("image_ids"));

        // a related point opens in its place, back returns; only the point shown follows the location
        AppRunner.tap(detail, "Jetty Trail");
        assertEquals("Jetty Trail", AppRunner.texts(detail).get(0));
        // A HashSet collapses repeated registrations of the same listener, so the count is of
        // distinct listeners, both after the related point replaces the first and after back.
        assertEquals(1, new HashSet<>(location.getLocationUpdateListeners()).size());
        detail.onBackPressed();
        AppRunner.settle();
        assertEquals("Dante Fascell Visitor Center", AppRunner.texts(detail).get(0));
        assertEquals(1, new HashSet<>(location.getLocationUpdateListeners()).size());
    }

    // a link without an id falls back to the extra; a referrer without a scheme or deep link is taken as it is
    @Test
    public void aLinkWithoutAnIdOpensThePointOfItsExtra() throws Exception {
        // Each pair is a link and an EXTRA_REFERRER_NAME: a page link without an id with a plain
        // package referrer, and a bare site link with an android-app referrer. In both cases the
        // poi_id extra decides the place.
        String[][] links = {{"https://www.parkguide.example/park/point_of_interest.html", "com.example.mail"},
                {"https://www.parkguide.example", "android-app://com.google.android.googlequicksearchbox"}};
        for (String[] link : links) {
            // setClassName targets the detail directly instead of resolving the link.
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link[0])).putExtra("poi_id", STILTSVILLE)
                    .putExtra(Intent.EXTRA_REFERRER_NAME, link[1]).setClassName(app, PoiDetailActivity.class.getName());
            assertEquals("Stiltsville", AppRunner.texts(Screens.start(PoiDetailActivity.class, view)).get(0));
        }
    }

    @Test
    public void aSearchResultOpensItsDetailUnderItsAreasGlyph() throws Exception {
        Activity main = AppRunner.home();
        AppRunner.tap(main, "Search");
        // The search field is found in the decor view after the Search tap; submitting the query
        // and settling shows the result tapped next.
        SearchView search = searchView(main.getWindow().getDecorView());
        search.setQuery("Stiltsville", true);
        AppRunner.settle();
        AppRunner.tap(main, "Stiltsville");
        // Screens.next returns the detail activity the tap started.
        PoiDetailActivity detail = Screens.next(main, PoiDetailActivity.class);
        assertEquals("Stiltsville", AppRunner.texts(detail).get(0));
        assertEquals(detail.getString(R.string.icon_ca_stiltsville), detail.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aRelatedPointOfARangerEventOpensInItsPlaceAndBackReturns() throws Exception {
        // Event 3's related points include Boca Chita Key, which replaces the event fragment in
        // the same container.
        RangerEventDetailActivity event = Screens.start(RangerEventDetailActivity.class,
                new Intent(app, RangerEventDetailActivity.class).putExtra("event_id", 3L));
        Fragment eventDetail = event.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        AppRunner.tap(event, "Boca Chita Key");
        assertTrue(event.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PoiDetailFragment);
        // The event fragment is removed while the point is shown and added back when back is
        // pressed.
        assertFalse(eventDetail.isAdded());
        assertEquals("Boca Chita Key", AppRunner.texts(event).get(0));

        event.onBackPressed();
        AppRunner.settle();
        assertTrue(eventDetail.isAdded());
        assertEquals("Boca Chita Lighthouse Tour", AppRunner.texts(event).get(0));
    }

    @Test
    public void aBookmarkIsKeptUnderTheUsersBookmarksAndListedUntilRemoved() throws Exception {
        PoiDetailActivity detail = detail(STILTSVILLE);
        shadowOf(detail).clickMenuItem(R.id.menu_action_bookmark);
        AppRunner.settle();
        // The bookmark is read back from the current user's bookmark reference for this id;
        // itemClass holds the class's toString form and parkId is 1.
        FirebaseBookmark bookmark = read(FirebaseHelper.getCurrentUserBookmarkRef(STILTSVILLE)).getValue(FirebaseBookmark.class);
        assertEquals("Stiltsville", bookmark.itemName);
        assertEquals("class com.jalvetro.models.PointOfInterest", bookmark.itemClass);
        assertEquals(1, bookmark.parkId);

        // The bookmarks list is started while the detail stays open, and it must reflect the later
        // removal without being started again.
        Activity bookmarks = Screens.start(BookmarksListActivity.class, new Intent(app, BookmarksListActivity.class));
        assertTrue(AppRunner.texts(bookmarks).toString(), AppRunner.texts(bookmarks).contains("Stiltsville"));

        // A second tap on the same menu item removes the bookmark: the reference reads null and
        // the list shows the empty_list text.
        shadowOf(detail).clickMenuItem(R.id.menu_action_bookmark);
        AppRunner.settle();
        assertNull(read(FirebaseHelper.getCurrentUserBookmarkRef(STILTSVILLE)).getValue());
        assertFalse(AppRunner.texts(bookmarks).contains("Stiltsville"));
        assertTrue(AppRunner.texts(bookmarks).contains(app.getString(R.string.empty_list)));
    }

    @Test
    public void checkingInAtThePointEarnsAVerifiedBadgeShownThereAndCountedOnHome() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity main = AppRunner.home();
        // Two taps on that text from home lead to the detail that Screens.next picks up.
        AppRunner.tap(main, "Stiltsville");
        AppRunner.tap(main, "Stiltsville");
        PoiDetailActivity detail = Screens.next(main, PoiDetailActivity.class);

        // A position at the point's own coordinates, so the check-in is made at the point.
        checkIn(detail, 25.6529, -80.1778);

        // Check-ins are stored under their year as the key; the first child is this one.
        DataSnapshot checkIn = read(FirebaseHelper.getCurrentUserAccomplishmentRef(STILTSVILLE)).getChildren().iterator().next();
        String year = thisYear();
        assertEquals(year, checkIn.getKey());
        FirebaseAccomplishment accomplishment = checkIn.getValue(FirebaseAccomplishment.class);
        // A check-in at the point is worth 50 points and its badge text is the year.
        assertEquals(50, accomplishment.points);
        assertEquals(year, accomplishment.badgeText);

        assertTrue(((CheckableFrameLayout) detail.findViewById(R.id.fab_bg)).isChecked());
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.badge_list)).getAdapter().getItemCount());
        // Two backs return to home, whose level progress shows the 50 points.
        main.onBackPressed();
        main.onBackPressed();
        AppRunner.settle();
        assertEquals(50, ((ArcProgress) main.findViewById(R.id.content_area_header_user_level_progress)).getProgress());
    }

    @Test
    public void aCheckInAwayFromThePointIsUnverifiedAndThisYearsCanBeTakenBack() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PoiDetailActivity detail = detail(STILTSVILLE);
        // a check-in of an earlier year is listed, this year's is still to make
        BadgeDataSource badges = new BadgeDataSource(app);
        badges.open();
        ContentDataSource content = new ContentDataSource(app);
        content.open();
        DatabaseReference checkIns = FirebaseHelper.getCurrentUserAccomplishmentRef(STILTSVILLE);
        // An earlier year's check-in is written locally through BadgeDataSource and remotely under
        // its year key, so the badge list shows it next to this year's.
        checkIns.child("2016").setValue(new FirebaseAccomplishment(badges.addAccomplishment(content.findPOI(STILTSVILLE), "2016", true)));
        // the user is at the visitor center on the mainland
        checkIn(detail, 25.4637, -80.3348);
        String year = thisYear();
        assertEquals(2, read(checkIns).child(year).getValue(FirebaseAccomplishment.class).points);
        RecyclerView.Adapter shown = ((RecyclerView) detail.findViewById(R.id.badge_list)).getAdapter();
        // Two badges are listed: the earlier year's and this year's.
        assertEquals(2, shown.getItemCount());

        CheckableFrameLayout button = (CheckableFrameLayout) detail.findViewById(R.id.fab_bg);
        // Tapping the checked button again takes back this year's check-in: its record becomes
        // null, the button unchecks, and only the earlier badge is left.
        button.performClick();
        AppRunner.settle();
        assertNull(read(checkIns).child(year).getValue());
        assertFalse(button.isChecked());
        assertEquals(1, shown.getItemCount());
    }

    @Test
    public void sharingSendsTheLinkToThePointAndTheMapShowsIt() throws Exception {
        PoiDetailActivity detail = detail(STILTSVILLE);
        shadowOf(detail).clickMenuItem(R.id.menu_action_share);
        // Share starts a chooser wrapping an ACTION_SEND whose subject is the name and whose text
        // holds the point's link with its id.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Stiltsville", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.parkguide.example/park/point_of_interest.html?id=6"));

        Fragment stiltsville = shown(detail);
        // View on map replaces the detail fragment with a MapFragment in the same container; its
        // poi_ids argument is the id as a string.
        shadowOf(detail).clickMenuItem(R.id.menu_view_on_map);
        AppRunner.settle();
        Fragment map = shown(detail);
        assertTrue(map instanceof MapFragment);
        assertEquals("6", map.getArguments().getString("poi_ids"));
        assertFalse(stiltsville.isAdded());
        // Back restores the detail fragment.
        detail.onBackPressed();
        AppRunner.settle();
        assertTrue(stiltsville.isAdded());
    }

    /** The view intent a tap on a media row started (the detail's location request aside). */
    private static Intent played(Activity detail) {
        // Consumes started intents in order and returns the first one with ACTION_VIEW.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(intent.getAction())) {
            intent = shadowOf(detail).getNextStartedActivity();
        }
        return intent;
    }

    @Test
    public void audioAndVideoAreListedAndPlayTheSyncsCachedCopyOrTheirUrl() throws Exception {
        // the audio the sync saved, where it saves it (AQuery keeps the cache folder of a test before in a static)
        AQUtility.setCacheDir(null);
        // AQUtility derives the cache file from the audio URL, which is how the app finds the copy
        // the sync saved.
        File cached = AQUtility.getCacheFile(AQUtility.getCacheDir(app), "https://cdn.parkguide.example/audio/bisc/boca_chita_key.mp3");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // A few bytes make the file non-empty, so the size the provider reports can be
            // compared.
            out.write("ID3 audio".getBytes("UTF-8"));
        }

        // Place 3 lists its audio by title and credit.
        PoiDetailActivity bocaChita = detail(3);
        assertTrue(AppRunner.texts(bocaChita).containsAll(Arrays.asList("Boca Chita Key: Honeywell's Island", "NPS")));
        AppRunner.tap(bocaChita, "Boca Chita Key: Honeywell's Island");
        Intent audio = played(bocaChita);
        assertEquals("audio/*", audio.getType());
        // The cached audio is played through a content URI with a read grant rather than a file
        // path.
        assertEquals("content", audio.getData().getScheme());
        assertTrue((audio.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying that URI through the app's provider must report the cached file's name and byte
        // length.
        Cursor served = app.getContentResolver().query(audio.getData(), null, null, null, null); // the app's provider
        assertTrue(served.moveToFirst());
        assertEquals(cached.getName(), served.getString(served.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(cached.length(), served.getLong(served.getColumnIndex(OpenableColumns.SIZE)));
        served.close();

        // Place 11's video has no cached copy, so its view intent carries the remote URL itself.
        PoiDetailActivity alicia = detail(11);
        AppRunner.tap(alicia, "Diving the Maritime Heritage Trail");
        Intent video = played(alicia);
        assertEquals("video/*", video.getType());
        assertEquals(Uri.parse("https://cdn.parkguide.example/video/bisc/maritime_heritage_trail.mp4"), video.getData());
    }
}
