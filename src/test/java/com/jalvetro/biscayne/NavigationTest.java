/*
 * Checks where the home screen's tiles, its drawer and its header lead in the main activity. Each
 * test starts with onboarding marked done, so the launch leads straight to the main activity,
 * which is held in main. The helpers click a tile or drawer item by its shown label and settle the
 * app. The tests then inspect the fragment in the place_holder container, the action bar title,
 * the status bar colour or the next started activity. Each test ends signed out.
 */
package com.jalvetro.biscayne;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvetro.FreshDatabases;
import com.jalvetro.biscayne.profile.MyProfileActivity;
import com.jalvetro.helpers.PrefsHelper;
import com.jalvetro.views.ContentAreaListFragment;
import com.jalvetro.views.GearStoreFragment;
import com.jalvetro.views.NotificationsGridFragment;
import com.jalvetro.views.OfflineStatusFragment;
import com.jalvetro.views.PhotoGalleryFragment;
import com.jalvetro.views.PoisGridFragment;
import com.jalvetro.views.RangerEventsListFragment;
import com.jalvetro.views.RegionCarouselFragment;
import com.jalvetro.views.RouteListFragment;
import com.jalvetro.views.SignUpDialogFragment;
import com.jalvetro.views.TripPlanningGridFragment;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private AppCompatActivity main;

    @Before
    public void setUp() throws Exception {
        FreshDatabases.reset();
        // Set before launching, so the app skips the tour and the launch leads to the main
        // activity.
        PrefsHelper.setOnBoardingComplete(RuntimeEnvironment.getApplication(), true);
        main = (AppCompatActivity) AppRunner.follow(AppRunner.launch());
    }

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Finds the first tile, across all rows, whose title_view text equals label. The grid's
     * adapter is taken from inside its header wrapper and asked for each row view directly, rather
     * than read from the list's on-screen children. The matching tile is then clicked and the app
     * settled; no match fails the test.
     */
    private void clickTile(String label) throws Exception {
        ListView grid = (ListView) main.findViewById(R.id.content_area_list_grid_view);
        ListAdapter rows = ((HeaderViewListAdapter) grid.getAdapter()).getWrappedAdapter();
        for (int r = 0; r < rows.getCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getView(r, null, grid);
            for (int i = 0; i < row.getChildCount(); i++) {
                if (label.equals(((TextView) row.getChildAt(i).findViewById(R.id.title_view)).getText().toString())) {
                    row.getChildAt(i).performClick();
                    AppRunner.settle();
                    return;
                }
            }
        }
        fail("no tile " + label);
    }

    private void clickDrawerItem(String name) throws Exception {
        // Only the drawer's current children are searched. Children without a name view are
        // skipped, and the first exact label match is clicked.
        ViewGroup items = (ViewGroup) main.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView label = (TextView) items.getChildAt(i).findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_name);
            if (label != null && name.equals(label.getText().toString())) {
                items.getChildAt(i).performClick();
                AppRunner.settle();
                return;
            }
        }
        fail("no drawer item " + name);
    }

    private Fragment screen() {
        // Returns the fragment currently shown in the main content container.
        return main.getSupportFragmentManager().findFragmentById(R.id.place_holder);
    }

    private String startedActivity() {
        // Robolectric's getNextStartedActivity takes the intent off the started queue, so
        // successive calls check successive starts in order.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private void assertHome() {
        assertTrue(screen() instanceof ContentAreaListFragment);
        // Home means the content area list fragment is back and the title is the app name again.
        assertEquals(main.getString(R.string.app_name), main.getSupportActionBar().getTitle());
    }

    @Test
    public void eachTileReachesItsScreenWithItsTitleAndBackReturns() throws Exception {
        // Each row holds the tile label, the fragment the tile must show and the action bar title
        // expected with it.
        Object[][] fragmentTiles = {
                {"Trip Planning", TripPlanningGridFragment.class, "Trip Plans"},
                {"Photo Gallery", PhotoGalleryFragment.class, "Photo Gallery"},
                {"Ranger Events", RangerEventsListFragment.class, "Ranger Events"},
                {"Islands", PoisGridFragment.class, "Islands"},
                {"Routes", RouteListFragment.class, "Routes"},
                {"Notifications", NotificationsGridFragment.class, "Notifications"},
                {"Gear Store", GearStoreFragment.class, "Gear Store"}};
        for (Object[] tile : fragmentTiles) {
            clickTile((String) tile[0]);
            assertEquals(tile[1], screen().getClass());
            assertEquals(tile[2], main.getSupportActionBar().getTitle());
            // Back must leave the fragment and restore home before the next tile is tried, since
            // clickTile searches the home grid.
            main.onBackPressed();
            AppRunner.settle();
            assertHome();
        }

        clickTile("Tours"); // the commercial area: its title bar takes the commercial colours
        assertEquals("Tours", main.getSupportActionBar().getTitle());
        // The darker commercial colour shown on Tours must give way to the not-commercial one once
        // back on home.
        assertEquals(ContextCompat.getColor(main, R.color.commercial_event_color_primaryDarker), main.getWindow().getStatusBarColor());
        main.onBackPressed();
        AppRunner.settle();
        assertHome();
        assertEquals(ContextCompat.getColor(main, R.color.not_commercial_primaryDarker), main.getWindow().getStatusBarColor());

        clickTile("Park Map");
        // These tiles start activities instead of replacing the fragment, so the home grid stays
        // in place for the next click.
        assertEquals(MapActivity.class.getName(), startedActivity());
        clickTile("News");
        assertEquals(NPTNewsListActivity.class.getName(), startedActivity());
        clickTile("My Profile"); // no named user: the sign-up prompt
        // The prompt is found in the framework fragment manager under the tag of its class name.
        assertNotNull(main.getFragmentManager().findFragmentByTag(SignUpDialogFragment.class.getName()));
    }

    @Test
    public void theUserLevelOpensMyProfileForANamedUser() throws Exception {
        FirebaseAuth.getInstance().signInForTest("u1", "Ann Ranger", "ann@example.org");
        // Once a named user is signed in, clicking the header's level number leads to the profile
        // activity.
        main.findViewById(R.id.content_area_header_user_level_number).performClick();
        assertEquals(MyProfileActivity.class.getName(), startedActivity());
    }

    @Test
    public void drawerItemsReachTheirScreensAndHomeClearsTheBackStack() throws Exception {
        // Drawer items that show fragments replace what is in the container; Settings and Park Map
        // start activities instead.
        clickDrawerItem("Photo Gallery");
        assertTrue(screen() instanceof PhotoGalleryFragment);
        clickDrawerItem("Notifications");
        assertTrue(screen() instanceof NotificationsGridFragment);
        clickDrawerItem("Offline content");
        assertTrue(screen() instanceof OfflineStatusFragment);
        clickDrawerItem("Settings");
        assertEquals(SettingsActivity.class.getName(), startedActivity());
        clickDrawerItem("Park Map");
        assertEquals(MapActivity.class.getName(), startedActivity());

        clickDrawerItem("Home");
        assertHome();
        // Home must leave no back-stack entries behind after the three fragment screens opened
        // before it.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aCarouselAreaOpensItsCarousel() throws Exception {
        ((ParkApplication) main.getApplication()).navigateToCarousel(main, 6);
        // The test expects the carousel fragment and the Tours title for the area number passed.
        AppRunner.settle();
        assertTrue(screen() instanceof RegionCarouselFragment);
        assertEquals("Tours", main.getSupportActionBar().getTitle());
    }
}
