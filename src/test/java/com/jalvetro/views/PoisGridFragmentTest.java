/*
 * Robolectric tests that drive the home screen's Islands and Routes grids by tapping tiles by
 * their label, check which texts are shown and in what order, and check the Intent that the map
 * menu item starts. The helper map is called after each level of navigation. Each call removes one
 * started Intent from the activity's queue, so later calls see only later starts.
 */
package com.jalvetro.views;

import android.app.Activity;
import android.content.Intent;

import com.jalvetro.FreshDatabases;
import com.jalvetro.biscayne.AppRunner;
import com.jalvetro.biscayne.MapActivity;
import com.jalvetro.biscayne.PoiDetailActivity;
import com.jalvetro.biscayne.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen qualifier gives room for many tiles, since a RecyclerView lays out only the rows
 * that fit on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class PoisGridFragmentTest {

    @Before
    public void setUp() {
        FreshDatabases.reset();
    }

    /**
     * Clicks the map menu item, takes the next started Intent (which removes it from the shadow's
     * queue), asserts that it targets MapActivity, and returns it so the caller can check its
     * extras.
     */
    private static Intent map(Activity main) {
        shadowOf(main).clickMenuItem(R.id.action_map);
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        return map;
    }

    @Test
    public void islandsListTheirRegionsThenARegionsIslandsWhichOpenAndMap() throws Exception {
        Activity main = AppRunner.home();
        AppRunner.tap(main, "Islands");
        List<String> texts = AppRunner.texts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Northern Keys", "Southern Keys")));
        assertFalse(texts.contains("Boca Chita Key"));
        // At the top level only region tiles are listed, yet the map is sent three
        // point-of-interest ids.
        assertEquals(3, map(main).getLongArrayExtra("point_of_interest_ids").length);

        AppRunner.tap(main, "Northern Keys");
        texts = AppRunner.texts(main);
        // Within a region the tiles keep a fixed order: Boca Chita Key comes before Elliott Key.
        assertTrue(texts.toString(), texts.indexOf("Boca Chita Key") < texts.indexOf("Elliott Key"));
        assertFalse(texts.contains("Adams Key"));
        Intent map = map(main);
        // The default of -1 means that a result of 0 shows the extra was set to 0, not left out.
        assertEquals(0, map.getLongExtra("content_area_id", -1));
        assertArrayEquals(new long[]{3, 4}, map.getLongArrayExtra("point_of_interest_ids"));

        AppRunner.tap(main, "Elliott Key");
        PoiDetailActivity detail = Screens.next(main, PoiDetailActivity.class);
        // The detail screen's first text is the place name, and its action bar title is the
        // islands icon string.
        assertEquals("Elliott Key", AppRunner.texts(detail).get(0));
        assertEquals(main.getString(R.string.icon_ca_islands), detail.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aRoutesPointsOfInterestInTheirOrderAndOnTheMap() throws Exception {
        Activity main = AppRunner.home();
        AppRunner.tap(main, "Routes");
        AppRunner.tap(main, "Boca Chita Boat Tour");
        List<String> texts = AppRunner.texts(main);
        assertTrue(texts.toString(), texts.contains("Dante Fascell Visitor Center"));
        assertTrue(texts.toString(), texts.indexOf("Dante Fascell Visitor Center") < texts.indexOf("Boca Chita Key"));

        Intent map = map(main);
        assertEquals(0, map.getLongExtra("content_area_id", -1));
        // The map receives the route's ids in route order: 1 (the visitor center) before 3.
        assertArrayEquals(new long[]{1, 3}, map.getLongArrayExtra("point_of_interest_ids"));
    }
}
