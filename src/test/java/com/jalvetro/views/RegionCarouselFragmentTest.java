/*
 * Robolectric tests of the Local Tours carousel, run on fresh databases with the screen size
 * pinned by the qualifiers. The first test starts at home, opens Local Tours and reads the
 * on-screen texts in order: a featured tour comes first, and the region rows begin two texts
 * later. It then opens a region, comes back, and taps tours to check which detail screen they
 * open. The second test mounts the fragment directly for an area id with no stored data.
 */
package com.jalvetro.views;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.jalvetro.FreshDatabases;
import com.jalvetro.biscayne.AppRunner;
import com.jalvetro.biscayne.ParkApplication;
import com.jalvetro.biscayne.PoiDetailActivity;
import com.jalvetro.biscayne.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class RegionCarouselFragmentTest {

    /**
     * The expected order of the row texts after the featured tour; the featured tour must also be
     * one of these texts.
     */
    private static final List<String> ROWS = Arrays.asList("Northern Keys", "Heritage of Stiltsville Tour",
            "Elliott Key Island Tour", "Shipwreck Snorkel Tour", "S", "Southern Keys", "Jones Lagoon Paddle Tour");

    @Before
    public void setUp() {
        // Runs before each test, so the stored content and its ids are the same in every test.
        FreshDatabases.reset();
    }

    @Test
    public void theLocalToursShowAFeaturedTourAndTheRegionRowsInDisplayOrder() throws Exception {
        Activity main = AppRunner.home();
        AppRunner.tap(main, "Local Tours");
        List<String> texts = AppRunner.texts(main);
        // Index 0 is the featured tour, index 1 is skipped, and the rows fill indexes 2 to 8 for
        // these seven entries.
        String featured = texts.get(0);
        assertTrue(texts.toString(), ROWS.contains(featured));
        assertEquals(texts.toString(), ROWS, texts.subList(2, 2 + ROWS.size()));

        // the featured tour is drawn again on the way back, the rows keep their order
        AppRunner.tap(main, "Southern Keys");
        assertTrue(AppRunner.texts(main).contains("Jones Lagoon Paddle Tour"));
        // The back press is settled before the texts are read again, so the list is the one
        // redrawn after returning.
        main.onBackPressed();
        AppRunner.settle();
        texts = AppRunner.texts(main);
        assertEquals(texts.toString(), ROWS, texts.subList(2, 2 + ROWS.size()));

        // a tap on the featured tour or on a row's tour opens its detail
        AppRunner.tap(main, texts.get(0));
        // Expected poi id: an entry at index 0 to 3 gives 12 plus its index, so "Heritage of
        // Stiltsville Tour" at index 1 gives 13; any later entry gives 16. A missing extra reads
        // as 0 and fails the check.
        assertEquals(ROWS.indexOf(texts.get(0)) < 4 ? 12 + ROWS.indexOf(texts.get(0)) : 16,
                shadowOf(main).getNextStartedActivity().getLongExtra("poi_id", 0));
        // Picks a tour other than the featured one, so this tap lands on a row and not on the
        // header again.
        String other = "Jones Lagoon Paddle Tour".equals(texts.get(0)) ? "Shipwreck Snorkel Tour" : "Jones Lagoon Paddle Tour";
        AppRunner.tap(main, other);
        // Screens.next checks that the tap asked for PoiDetailActivity and starts it; the detail's
        // first text must be the tapped tour.
        assertEquals(other, AppRunner.texts(Screens.next(main, PoiDetailActivity.class)).get(0));
    }

    @Test
    public void anAreaThatIsNotStoredShowsNoRows() throws Exception {
        AppCompatActivity main = (AppCompatActivity) AppRunner.home();
        ((ParkApplication) main.getApplication()).setChildFragment(main, RegionCarouselFragment.newInstance(4242));
        AppRunner.settle();
        RecyclerView rows = (RecyclerView) main.findViewById(R.id.region_carousel_recyclerview);
        assertEquals(1, rows.getAdapter().getItemCount()); // the featured tour's header alone
    }
}
