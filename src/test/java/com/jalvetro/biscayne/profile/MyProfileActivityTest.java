/*
 * Robolectric tests that open the profile screen from its home-screen tile and check it and each
 * screen it leads to. Before each test the databases are reset and a new test user is signed in.
 * profile() stores that user's check-ins in two parks and one visited-park record per park, then
 * taps the tile. The tests then tap tiles with tap(), read list rows with rows() and tile numbers
 * with count(), and check the counts, sort orders, filter, rendered text, bookmarks, share intent
 * and sign-out. Every helper that clicks calls AppRunner.settle() before AppRunner.follow(), so
 * queued work and activity starts have run before the top activity is read.
 */
package com.jalvetro.biscayne.profile;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.felipecsl.asymmetricgridview.AsymmetricGridView;
import com.google.firebase.auth.FirebaseAuth;
import com.jalvetro.FreshDatabases;
import com.jalvetro.biscayne.AppRunner;
import com.jalvetro.biscayne.CheckInListActivity;
import com.jalvetro.biscayne.R;
import com.jalvetro.helpers.FirebaseHelper;
import com.jalvetro.helpers.login.LoginManager;
import com.jalvetro.models.BadgeDataSource;
import com.jalvetro.models.ContentAreaMenuHolder;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.FirebaseAccomplishment;
import com.jalvetro.models.FirebaseBookmark;
import com.jalvetro.models.FirebasePark;
import com.jalvetro.models.Park;
import com.jalvetro.models.PointOfInterest;
import com.jalvetro.models.RangerEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest {

    /**
     * Id of the second visited park, which has only an id and a name. The tests expect two
     * separate parks, so it must differ from the content database's park id.
     */
    private static final long EVERGLADES = 7777;
    /**
     * Static because JUnit makes a new test instance per test. It is raised on each setUp, so each
     * test signs in with a new uid: "ranger-1", "ranger-2" and so on.
     */
    private static int users = 0;

    /**
     * Set by profile() from the content database. The bookmark test reuses it for the bookmark's
     * park id.
     */
    private Park park;

    @Before
    public void setUp() {
        // Runs before the sign-in, so the new user starts from the reset stores.
        FreshDatabases.reset();
        // The display name given here is the one the welcome line on the profile screen must show.
        FirebaseAuth.getInstance().signInForTest("ranger-" + (++users), "Ranger Rick", "rick@example.org");
    }

    @After
    public void signOut() {
        // Signs out after each test, so the next setUp signs in with no user left over.
        FirebaseAuth.getInstance().signOut();
    }

    /** A check-in as the detail screens keep it: a place's by year, a ranger event's (badge text "") under "empty". */
    private static void checkIn(long parkId, long itemId, String name, String badgeText, int points, long createdOn) {
        // An empty badge text marks a ranger-event check-in. It is stored with the RangerEvent
        // class under the key "empty". Any other text marks a place check-in, stored with the
        // PointOfInterest class under that text. Two check-ins of one item with the same key write
        // to one path, so the second overwrites the first.
        boolean event = badgeText.isEmpty();
        FirebaseAccomplishment checkIn = new FirebaseAccomplishment();
        checkIn.parkId = parkId;
        checkIn.itemId = itemId;
        // The class is stored as Class.toString(), which gives "class " plus the full class name.
        // FirebaseHelperTest expects the same form.
        checkIn.itemClass = (event ? RangerEvent.class : PointOfInterest.class).toString();
        checkIn.itemName = name;
        checkIn.badgeText = badgeText;
        checkIn.badgeImage = "badge_visited_1";
        checkIn.points = points;
        // createdOn is what the "most recent" sort orders by. updatedOn just repeats it.
        checkIn.createdOn = createdOn;
        checkIn.updatedOn = createdOn;
        FirebaseHelper.getCurrentUserAccomplishmentRef(itemId).child(event ? "empty" : badgeText).setValue(checkIn);
    }

    /** Taps the home screen tile named {@code name}, as its cell does, and returns the activity on top. */
    public static Activity openTile(Activity main, String name) throws Exception {
        AsymmetricGridView grid = (AsymmetricGridView) main.findViewById(R.id.content_area_list_grid_view);
        ListAdapter adapter = grid.getAdapter();
        // The grid may hand out a wrapping adapter, possibly more than one layer deep. The loop
        // peels every layer so that getItem returns the menu holders themselves.
        while (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only menu-holder items are compared by name, and the first match is clicked.
            if (adapter.getItem(i) instanceof ContentAreaMenuHolder && name.equals(((ContentAreaMenuHolder) adapter.getItem(i)).getName())) {
                // The click goes to the position in the unwrapped adapter, with no view.
                grid.fireOnItemClick(i, null);
                // Settling first lets the tile's activity start be recorded before follow() looks
                // for it.
                AppRunner.settle();
                return AppRunner.follow(main);
            }
        }
        throw new AssertionError("no tile " + name);
    }

    /** Starts the app as a signed-in user with check-ins in two parks and taps the My Profile tile. */
    private Activity profile() throws Exception {
        // Starts the app at its home screen. The same activity is later used to tap the profile
        // tile.
        Activity main = AppRunner.home();
        ContentDataSource content = new ContentDataSource(main);
        content.open();
        // The check-ins below use this park's id, so the first five land in the app's own park.
        park = content.getPark();
        content.close();

        // five verified check-ins here (250 points) and an unverified one at a ranger event in another park (2 points)
        checkIn(park.getId(), 3, "Boca Chita Key", "2025", 50, 1000);
        checkIn(park.getId(), 4, "Elliott Key", "2025", 50, 5000);
        checkIn(park.getId(), 6, "Stiltsville", "2025", 50, 3000);
        checkIn(park.getId(), 7, "Jones Lagoon", "2025", 50, 4000);
        checkIn(park.getId(), 11, "Alicia", "2025", 50, 2000);
        checkIn(EVERGLADES, 9001, "Anhinga Trail Walk", "", 2, 6000);
        // The check-ins do not make the visited-park records. Each park gets its own record here,
        // and the visited-parks list reads these two.
        FirebaseHelper.getCurrentUserVisitedParkRef(park.getId()).setValue(new FirebasePark(park));
        FirebasePark everglades = new FirebasePark();
        everglades.id = EVERGLADES;
        everglades.name = "Everglades National Park";
        FirebaseHelper.getCurrentUserVisitedParkRef(EVERGLADES).setValue(everglades);

        // Everything is stored before the tile is tapped, so the profile reads it all when it is
        // created.
        Activity profile = openTile(main, "My Profile");
        assertEquals(MyProfileActivity.class, profile.getClass());
        return profile;
    }

    private static Activity tap(Activity activity, int id) throws Exception {
        // Clicks the view with the given id on the given activity and returns the activity on top
        // after settling.
        activity.findViewById(id).performClick();
        AppRunner.settle();
        return AppRunner.follow(activity);
    }

    /**
     * Each row is the String.valueOf of its adapter item. A place check-in reads as "badge text,
     * name" and an event check-in as its name alone.
     */
    private static List<String> rows(Activity list) {
        ListView listView = (ListView) list.findViewById(R.id.list_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(listView.getAdapter().getItem(i)));
        }
        return rows;
    }

    private static String count(Activity profile, int tile) {
        // The number shown on a profile tile, read from the tile's icon label.
        return ((TextView) profile.findViewById(tile).findViewById(R.id.image_thumb_icon_tv)).getText().toString();
    }

    @Test
    public void namedUserSeesNameRangerLevelPointsParksAndCheckIns() throws Exception {
        Activity profile = profile();

        List<String> texts = AppRunner.texts(profile);
        // The whole text list goes in the failure message, so a miss shows what the screen held.
        assertTrue(texts.toString(), texts.contains("Welcome back, Ranger Rick!"));
        // The level and the next target follow from the 252 points.
        assertEquals("Junior Ranger", ((TextView) profile.findViewById(R.id.badge_label_tv)).getText().toString());
        assertEquals(R.drawable.badge_juniorranger,
                shadowOf(((ImageView) profile.findViewById(R.id.badge_image_view)).getDrawable()).getCreatedFromResId());
        // The 252 points come from five verified check-ins at 50 each (250) plus the 2-point event
        // check-in.
        assertEquals("252", ((TextView) profile.findViewById(R.id.points_tv)).getText().toString());
        assertEquals("1000", ((TextView) profile.findViewById(R.id.next_score_tv)).getText().toString());
        // Two visited parks and six check-ins; the unverified event check-in counts too.
        assertEquals("2", count(profile, R.id.park_visits_grid_item));
        assertEquals("6", count(profile, R.id.check_ins_grid_item));
    }

    @Test
    public void everyRangerLevelHasTheBadgeDrawableTheProfileLooksUp() {
        // Scores that cover the levels from zero upward. Each level name must lead to a drawable.
        for (long score : new long[]{0, 250, 1000, 5000, 10000, 50000}) {
            String level = BadgeDataSource.levelFromScore(RuntimeEnvironment.getApplication(), score);
            // The name is lower-cased and its whitespace and hyphens are removed. For example,
            // "Junior Ranger" becomes "drawable/badge_juniorranger", the drawable the profile test
            // checks for 252 points.
            String name = "drawable/badge_" + level.toLowerCase(Locale.ENGLISH).replaceAll("[\\s\\-]", "");
            // getIdentifier returns 0 when no resource has that name. The failure message is the
            // name that was looked up.
            assertNotEquals(name, 0, RuntimeEnvironment.getApplication().getResources().getIdentifier(name, null, "com.jalvetro.biscayne"));
        }
    }

    @Test
    public void visitedParksOpenEachParksCheckIns() throws Exception {
        Activity parks = tap(profile(), R.id.park_visits_grid_item);
        assertEquals(VisitedParksListActivity.class, parks.getClass());
        // One row per visited-park record, in this order.
        assertEquals(Arrays.asList("Biscayne National Park", "Everglades National Park"), rows(parks));

        ListView listView = (ListView) parks.findViewById(R.id.list_view);
        // Position 1 is the second row, the Everglades park. The view is null and the row id is 1.
        listView.performItemClick(null, 1, 1);
        AppRunner.settle();
        Activity checkIns = AppRunner.follow(parks);

        assertEquals(SingleParkCheckInListActivity.class, checkIns.getClass());
        assertEquals("Everglades National Park", ((TextView) checkIns.findViewById(R.id.header_label)).getText().toString());
        // Only the check-in stored under that park's id is listed.
        assertEquals(Arrays.asList("Anhinga Trail Walk"), rows(checkIns));
    }

    @Test
    public void checkInsAreSortedByNameByDateOrVerifiedOnly() throws Exception {
        Activity checkIns = tap(profile(), R.id.check_ins_grid_item);
        assertEquals(CheckInListActivity.class, checkIns.getClass());
        // The default order is by item name, not by the displayed text: Alicia, Anhinga, Boca,
        // Elliott, Jones, Stiltsville. So the event row, which has no badge prefix, falls second.
        assertEquals(Arrays.asList("2025, Alicia", "Anhinga Trail Walk", "2025, Boca Chita Key", "2025, Elliott Key",
                "2025, Jones Lagoon", "2025, Stiltsville"), rows(checkIns));

        checkIns.findViewById(R.id.toggle_most_recent).performClick();
        AppRunner.settle(); // ButterKnife takes no second click before the looper has run
        // Newest first by createdOn: 6000, 5000, 4000, 3000, 2000, 1000.
        assertEquals(Arrays.asList("Anhinga Trail Walk", "2025, Elliott Key", "2025, Jones Lagoon", "2025, Stiltsville",
                "2025, Alicia", "2025, Boca Chita Key"), rows(checkIns));

        // The verified filter leaves out the event check-in, which is the unverified one. The five
        // place check-ins remain.
        checkIns.findViewById(R.id.toggle_verified).performClick();
        AppRunner.settle();
        assertFalse(rows(checkIns).contains("Anhinga Trail Walk"));
        assertEquals(5, rows(checkIns).size());
    }

    @Test
    public void howItWorksShowsTheRenderedMarkdown() throws Exception {
        Activity howItWorks = tap(profile(), R.id.join_the_game_grid_item);
        assertEquals(HowItWorksActivity.class, howItWorks.getClass());

        CharSequence text = ((TextView) howItWorks.findViewById(R.id.how_it_works_textview)).getText();
        // The help text must be rendered from its markdown into the TextView, not left blank.
        assertTrue(text.toString(), text.toString().contains("from Visitor to Super Ranger"));
        // Exactly two style spans, so the markdown's emphasis turned into styled text rather than
        // staying as plain characters.
        assertEquals(2, ((Spanned) text).getSpans(0, text.length(), StyleSpan.class).length);
    }

    @Test
    public void bookmarksListsTheBookmarkedPlaces() throws Exception {
        Activity profile = profile();
        // The bookmark is stored after the profile is already open. It is only shown because the
        // bookmarks screen reads its data when it opens.
        FirebaseBookmark bookmark = new FirebaseBookmark();
        bookmark.parkId = park.getId();
        bookmark.itemId = 5;
        bookmark.itemClass = PointOfInterest.class.toString();
        bookmark.itemName = "Adams Key";
        // Bookmarks are stored per item id, here 5.
        FirebaseHelper.getCurrentUserBookmarkRef(5).setValue(bookmark);

        Activity bookmarks = tap(profile, R.id.bookmarks_grid_item);
        assertEquals(BookmarksListActivity.class, bookmarks.getClass());

        RecyclerView list = (RecyclerView) bookmarks.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getItemCount());
        List<String> texts = AppRunner.texts(bookmarks);
        assertTrue(texts.toString(), texts.contains("Adams Key"));
        // Each bookmark row shows the item's name and a "Bookmarked" label.
        assertTrue(texts.toString(), texts.contains("Bookmarked"));
    }

    @Test
    public void shareSendsMyCheckIns() throws Exception {
        Activity profile = profile();
        Menu menu = new RoboMenu(profile);
        // Inflates the profile's menu into a standalone menu, only to check the share item's
        // title.
        profile.onCreateOptionsMenu(menu);
        assertEquals("Share", menu.findItem(R.id.menu_action_share).getTitle().toString());

        shadowOf(profile).clickMenuItem(R.id.menu_action_share);

        // The share action starts a chooser, and the SEND intent it offers travels in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The text starts with a header line, then one line per check-in.
        assertTrue(text, text.startsWith("My check-ins:\n"));
        for (String checkIn : new String[]{"2025, Boca Chita Key", "Anhinga Trail Walk"}) {
            // Newlines on both sides prove that each check-in, the event one included, sits on a
            // line of its own and is neither first nor last.
            assertTrue(text, text.contains("\n" + checkIn + "\n"));
        }
    }

    @Test
    public void signOutLeavesAnAnonymousUser() throws Exception {
        Activity profile = profile();

        profile.findViewById(R.id.sign_out_btn).performClick();
        AppRunner.settle();

        // Signing out finishes the profile screen and shows a toast.
        assertTrue(profile.isFinishing());
        assertEquals("You are signed out.", ShadowToast.getTextOfLatestToast());
        // After sign-out an anonymous user is signed in, not no user at all.
        assertTrue(LoginManager.isSignedInAsAnonymousUser(profile));
    }
}
