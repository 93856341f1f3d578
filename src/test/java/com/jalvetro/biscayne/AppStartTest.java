/*
 * Drives a first start of the app through its welcome tour and checks where each way out of the
 * tour lands. Both tests launch the bootstrap screen, click a tour button, let the app settle and
 * take the activity it moves on to. The first test checks the home grid's tiles and the onboarding
 * flag, and the second checks the map-style preference.
 */
package com.jalvetro.biscayne;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.jalvetro.FreshDatabases;
import com.jalvetro.helpers.PrefsHelper;
import com.jalvetro.models.ContentAreaMenuHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        FreshDatabases.reset();
    }

    /**
     * Collects the names shown on the home grid. The list's adapter is unwrapped for as long as it
     * is a WrapperListAdapter, and only items that are ContentAreaMenuHolder instances add a name,
     * so any other item type is skipped and an empty grid gives an empty list.
     */
    static List<String> tiles(Activity main) {
        ListAdapter adapter = ((ListView) main.findViewById(R.id.content_area_list_grid_view)).getAdapter();
        while (adapter instanceof WrapperListAdapter) { // the list's header, then the grid's rows
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ContentAreaMenuHolder) {
                names.add(((ContentAreaMenuHolder) adapter.getItem(i)).getName());
            }
        }
        return names;
    }

    @Test
    public void skippingTheTourOpensTheHomeScreenWithTheContentAreas() throws Exception {
        Activity bootstrap = AppRunner.launch();
        assertEquals(BootstrapActivity.class, bootstrap.getClass());
        assertTrue(AppRunner.texts(bootstrap).contains("Welcome"));

        bootstrap.findViewById(R.id.tour_skip).performClick();
        AppRunner.settle();
        Activity main = AppRunner.follow(bootstrap);

        assertEquals(MainActivity.class, main.getClass());
        // Skipping counts as finishing the tour, so the onboarding flag is off once the home
        // screen opens.
        assertFalse(PrefsHelper.shouldShowOnBoarding(main));
        List<String> tiles = tiles(main);
        for (String area : new String[]{"Visitor Center", "Islands", "Shipwrecks", "Stiltsville", "Paddling", "Commercial Tours"}) {
            // The failure message carries the whole tile list, so a missing area shows beside what
            // the grid did hold.
            assertTrue(area + " in " + tiles, tiles.contains(area));
        }
    }

    @Test
    public void completingTheTourSetsTheMapStyleAndOpensTheHomeScreen() throws Exception {
        Activity bootstrap = AppRunner.launch();
        bootstrap.findViewById(R.id.tour_start).performClick();
        AppRunner.settle();
        bootstrap.findViewById(R.id.tour_map_style_individual).performClick();
        AppRunner.settle();

        // The individual style leaves clustering off, while OnboardingTest checks that the
        // clustered choice turns it on.
        assertFalse(PrefsHelper.isClusteringEnabled(bootstrap));
        assertEquals(MainActivity.class, AppRunner.follow(bootstrap).getClass());
    }
}
