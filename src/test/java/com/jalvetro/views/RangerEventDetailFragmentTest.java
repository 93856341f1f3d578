/*
 * Robolectric tests of the ranger event detail screen. Each test opens it in one of three ways:
 * from a list row, through a deep link, or by an explicit event_id extra. The tests then check
 * what is drawn, the Intents that clicks and menu items start, and what check-in, bookmark and the
 * social counters write to the Firebase database. Those writes are read back with read. read waits
 * for one value event by idling the main looper. Check-in tests first rewrite the event's times in
 * the content database so that "now" falls inside or outside the check-in window.
 */
package com.jalvetro.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.appindexing.AndroidAppUri;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jalvetro.FreshDatabases;
import com.jalvetro.biscayne.AppRunner;
import com.jalvetro.biscayne.PhotoGalleryActivity;
import com.jalvetro.biscayne.R;
import com.jalvetro.biscayne.RangerEventDetailActivity;
import com.jalvetro.helpers.FirebaseHelper;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.FirebaseAccomplishment;
import com.jalvetro.models.FirebaseBookmark;
import com.jalvetro.models.FirebasePark;
import com.jalvetro.models.RangerEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class RangerEventDetailFragmentTest {

    /**
     * One minute in milliseconds. For example, 15 * MINUTE is 900000.
     */
    private static final long MINUTE = 60 * 1000;

    @Before
    public void setUp() {
        FreshDatabases.reset();
    }

    // the app as it starts (the tour skipped), then the detail screen with the extra the list, search, map,
    // bookmarks and trip plan screens pass
    private static AppCompatActivity openEvent(long id) throws Exception {
        // The home activity is only the context for the explicit Intent to
        // RangerEventDetailActivity.
        return open(new Intent(AppRunner.home(), RangerEventDetailActivity.class).putExtra("event_id", id));
    }

    private static AppCompatActivity open(Intent intent) throws Exception {
        // setup() runs create through resume and visible() attaches the window, so views can be
        // found and clicked. settle is called before returning, as after every action in these
        // tests.
        AppCompatActivity detail = Robolectric.buildActivity(RangerEventDetailActivity.class, intent).setup().visible().get();
        AppRunner.settle();
        return detail;
    }

    @Test
    public void aListRowOpensTheEventWithItsPhotoTimeSymbolsBodyDetailsAndRelatedPlaces() throws Exception {
        // Reuses the list test's helper. Child 1 is the second row, which that test shows to be
        // the Boca Chita Lighthouse Tour.
        Activity main = RangerEventsListFragmentTest.openEventsList();
        ((RecyclerView) main.findViewById(android.R.id.list)).getChildAt(1).performClick();
        AppRunner.settle();
        AppCompatActivity detail = (AppCompatActivity) AppRunner.follow(main);

        List<String> texts = AppRunner.texts(detail);
        assertEquals(RangerEventDetailActivity.class, detail.getClass());
        // The date line uses an en dash between start and end times. The symbol string must match
        // the list row's symbols for the same event.
        for (String shown : new String[]{"Boca Chita Lighthouse Tour",
                "Boat across the bay to Boca Chita Key and its ornamental lighthouse.",
                "Sat, Mar 13, 10:00 AM\u20132:30 PM EST", "\uf21a \uf155 \uf274",
                "More details", "N 25.523800, W 80.174900", "Tour fee", "Boat Tour", "Easy",
                "Related places", "Dante Fascell Visitor Center", "Boca Chita Key", "My badges"}) {
            // The message carries every text on screen, so a failure shows what was drawn instead.
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        String body = ((TextView) detail.findViewById(R.id.body_content)).getText().toString();
        assertTrue(body, body.startsWith("Cross Biscayne Bay by boat to Boca Chita Key, walk the island")); // markdown rendered

        detail.findViewById(R.id.photo).performClick();
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(PhotoGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery is sent only the event's single image id, 3.
        assertArrayEquals(new long[]{3}, gallery.getLongArrayExtra("image_ids"));

        ViewGroup related = (ViewGroup) detail.findViewById(R.id.related_pois_layout);
        // Clicking a related place swaps a PoiDetailFragment into fragment_container in place of
        // the event fragment.
        related.getChildAt(1).performClick();
        AppRunner.settle();
        assertTrue(detail.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PoiDetailFragment);
        assertNull(detail.findViewById(R.id.artist_company)); // the event screen is replaced, its menu with it
        // Going back pops the place fragment, and the event's date text is shown again.
        detail.onBackPressed();
        AppRunner.settle();
        assertTrue(AppRunner.texts(detail).contains("Sat, Mar 13, 10:00 AM\u20132:30 PM EST"));
        detail.findViewById(R.id.fab_bg).performClick(); // the check-in still reaches its database
        assertEquals("Checked in!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDeepLinksTheEventBuildsOpenIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Event 4 is read directly from the content database to build its links, and the source is
        // closed before the activity opens it.
        ContentDataSource content = new ContentDataSource(app);
        content.open();
        RangerEvent paddle = content.findRangerEvent(4);
        content.close();

        // AndroidAppUri wraps the app index URL, and getDeepLinkUri pulls out the deep link that
        // the manifest must route.
        Uri appLink = AndroidAppUri.newAndroidAppUri(Uri.parse(paddle.getAppIndexUrlString(app))).getDeepLinkUri();
        for (Uri link : new Uri[]{appLink, Uri.parse(paddle.getWebIndexUrlString())}) {
            // ACTION_VIEW with CATEGORY_BROWSABLE is how a link from a browser is resolved, so the
            // package manager must pick the detail activity for both link forms.
            Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
            assertEquals(RangerEventDetailActivity.class.getName(),
                    app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
            // After the resolution check, the Intent is made explicit so that open can build the
            // activity from it.
            view.setClassName(app, RangerEventDetailActivity.class.getName());
            assertEquals("Jones Lagoon Paddle", ((TextView) open(view).findViewById(R.id.title)).getText().toString());
        }
        // a link without an id falls back to the extra
        for (String link : new String[]{"https://www.parkguide.example/park/ranger_event.html", "https://www.parkguide.example"}) {
            // The id is passed as 4L because getLongExtra does not read an int extra and returns
            // its default instead.
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).putExtra("event_id", 4L)
                    .setClassName(app, RangerEventDetailActivity.class.getName());
            assertEquals("Jones Lagoon Paddle", ((TextView) open(view).findViewById(R.id.title)).getText().toString());
        }
    }

    @Test
    public void anIdThatIsNotInTheDatabaseShowsTheErrorLayout() throws Exception {
        // Id 99 has no row, so the activity falls back to its error layout.
        AppCompatActivity detail = openEvent(99);

        // Neither the scrolling content nor the check-in button is inflated in the error layout.
        assertNull(detail.findViewById(R.id.scroll));
        assertNull(detail.findViewById(R.id.fab_bg));
        assertTrue(AppRunner.texts(detail).contains(detail.getString(R.string.item_not_available)));
    }

    // the event is moved so that the real clock is 15 minutes before its start: inside the code's 20 minute margin
    @Test
    public void checkingInWithinTheTimeFrameIsVerifiedKeptAndToasted() throws Exception {
        // 15 minutes is inside the 20 minute margin, so the check-in counts as verified.
        AppCompatActivity detail = checkInAtAnEventStartingIn(15);

        // The check-in is read from the same path that the list test writes a check-in to.
        FirebaseAccomplishment checkIn = read(FirebaseHelper.getCurrentUserAccomplishmentRef(3).child("empty"))
                .getValue(FirebaseAccomplishment.class);
        // A verified check-in is worth 50 points. The 25 minute case below gets 2.
        assertEquals(50, checkIn.points);
        assertEquals("Boca Chita Lighthouse Tour", checkIn.itemName);
        assertEquals(RangerEvent.class.toString(), checkIn.itemClass);
        assertEquals("Biscayne National Park",
                read(FirebaseHelper.getCurrentUserVisitedParkRef(1)).getValue(FirebasePark.class).name);
        assertEquals("Checked in!", ShadowToast.getTextOfLatestToast());
        RecyclerView badges = (RecyclerView) detail.findViewById(R.id.badge_list);
        // One badge row is shown, and its overlay is visible for the verified check-in.
        assertEquals(1, badges.getChildCount());
        assertEquals(View.VISIBLE, badges.getChildAt(0).findViewById(R.id.badge_overlay_image).getVisibility());
    }

    @Test
    public void checkingInMoreThan20MinutesBeforeTheStartIsNotVerified() throws Exception {
        // 25 minutes is past the 20 minute margin, so the check-in is kept but not verified.
        AppCompatActivity detail = checkInAtAnEventStartingIn(25);

        assertEquals(2, read(FirebaseHelper.getCurrentUserAccomplishmentRef(3).child("empty"))
                .getValue(FirebaseAccomplishment.class).points);
        RecyclerView badges = (RecyclerView) detail.findViewById(R.id.badge_list);
        // The badge overlay is hidden when the check-in is not verified.
        assertEquals(View.GONE, badges.getChildAt(0).findViewById(R.id.badge_overlay_image).getVisibility());
    }

    /**
     * Moves event 3 so that it starts the given minutes after now and ends 120 minutes after now,
     * then writes it back before the screen reads it. The end always falls after the start for the
     * values used here (15 and 25). The check-in button is clicked and the result allowed to
     * settle.
     */
    private static AppCompatActivity checkInAtAnEventStartingIn(int minutes) throws Exception {
        ContentDataSource content = new ContentDataSource(RuntimeEnvironment.getApplication());
        content.open();
        RangerEvent boatTour = content.findRangerEvent(3);
        boatTour.setStartAt(new Date(System.currentTimeMillis() + minutes * MINUTE));
        boatTour.setEndAt(new Date(System.currentTimeMillis() + 120 * MINUTE));
        content.updateRangerEvent(boatTour);
        content.close();

        AppCompatActivity detail = openEvent(3);
        detail.findViewById(R.id.fab_bg).performClick();
        AppRunner.settle();
        return detail;
    }

    @Test
    public void bookmarkingKeepsTheEventInTheUsersBookmarksUntilItIsUnbookmarked() throws Exception {
        AppCompatActivity detail = openEvent(3);

        // The first click writes the bookmark under the event's id with its class, name and park
        // id.
        shadowOf(detail).clickMenuItem(R.id.menu_action_bookmark);
        AppRunner.settle();
        FirebaseBookmark bookmark = read(FirebaseHelper.getCurrentUserBookmarkRef(3)).getValue(FirebaseBookmark.class);
        assertEquals(RangerEvent.class.toString(), bookmark.itemClass);
        assertEquals("Boca Chita Lighthouse Tour", bookmark.itemName);
        assertEquals(1, bookmark.parkId);

        // A second click on the same item removes it, so the path reads back as null.
        shadowOf(detail).clickMenuItem(R.id.menu_action_bookmark);
        AppRunner.settle();
        assertNull(read(FirebaseHelper.getCurrentUserBookmarkRef(3)).getValue());
    }

    @Test
    public void shareAndAddToCalendarStartTheirChoosers() throws Exception {
        AppCompatActivity detail = openEvent(2);

        shadowOf(detail).clickMenuItem(R.id.menu_action_share);
        // Share starts a chooser that wraps the ACTION_SEND Intent in EXTRA_INTENT.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Family Fun Fest", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text ends with the event's web link, which carries its id of 2, and a closing
        // line naming the app.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "\nhttps://www.parkguide.example/park/ranger_event.html?id=2\nShared via the Biscayne app"));

        shadowOf(detail).clickMenuItem(R.id.menu_action_add_calendar);
        // Add to calendar also starts a chooser, titled "Add to calendar" and wrapping an
        // ACTION_EDIT Intent for a calendar event.
        chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals("Add to calendar", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent edit = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals("vnd.android.cursor.item/event", edit.getType());
        assertEquals(1802628000000L, edit.getLongExtra("beginTime", 0)); // 2027-02-14T13:00:00-05:00
        // The event lasts 1802638800000 - 1802628000000 = 10800000 ms, which is three hours.
        assertEquals(1802638800000L, edit.getLongExtra("endTime", 0));
        assertEquals("Family Fun Fest", edit.getStringExtra("title"));
        assertEquals("Dante Fascell Visitor Center, 9700 SW 328th Street, Homestead, FL 33033", edit.getStringExtra("eventLocation"));
    }

    @Test
    public void openingTheEventAddsAViewAndBookmarkAndShareMoveTheirCounters() throws Exception {
        Map<String, Object> social = new HashMap<>();
        social.put("views", 41L);
        social.put("likes", 2L);
        social.put("shares", 7L);
        // Counters for event 5 are seeded before the screen opens, so each increment can be traced
        // from a known value.
        DatabaseReference socialRef = FirebaseDatabase.getInstance().getReference().child("rangerEvents/5/social");
        socialRef.setValue(social);

        AppCompatActivity detail = openEvent(5);
        // Opening the screen adds one view: 41 becomes 42, both in the database and on screen.
        assertEquals(42L, read(socialRef.child("views")).getValue());
        assertEquals("42", ((TextView) detail.findViewById(R.id.viewcount)).getText().toString());

        // Bookmark raises likes from 2 to 3 and share raises shares from 7 to 8. Only likes is
        // checked in the database.
        shadowOf(detail).clickMenuItem(R.id.menu_action_bookmark);
        shadowOf(detail).clickMenuItem(R.id.menu_action_share);
        AppRunner.settle();
        assertEquals("3", ((TextView) detail.findViewById(R.id.likecount)).getText().toString());
        assertEquals("8", ((TextView) detail.findViewById(R.id.sharecount)).getText().toString());
        assertEquals(3L, read(socialRef.child("likes")).getValue());
    }

    /**
     * Registers a single-value listener, then idles the main looper so the callback has a chance
     * to run. It returns the snapshot, or null if no value arrived or the read was cancelled. The
     * one-element array lets the anonymous listener store into a local, because captured locals
     * must be effectively final.
     */
    private static DataSnapshot read(DatabaseReference ref) {
        final DataSnapshot[] read = new DataSnapshot[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return read[0];
    }
}
