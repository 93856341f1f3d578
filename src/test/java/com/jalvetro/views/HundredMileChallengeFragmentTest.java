/*
 * Tests the 100 Mile Challenge screen, whose progress comes from check-ins written to Firebase.
 * setUp resets the databases, opens home, and works out the current year in the park's time zone.
 * checkIn makes an accomplishment through BadgeDataSource, may shift its park id, and stores it
 * under the place's id and the year. The tests expect only this year's verified check-ins in this
 * park to add miles, with the total stopping at a hundred.
 */
package com.jalvetro.views;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvetro.FreshDatabases;
import com.jalvetro.biscayne.R;
import com.jalvetro.biscayne.AppRunner;
import com.jalvetro.biscayne.profile.MyProfileActivityTest;
import com.jalvetro.helpers.FirebaseHelper;
import com.jalvetro.helpers.adapters.PoiListAdapter;
import com.jalvetro.models.BadgeDataSource;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.FirebaseAccomplishment;
import com.jalvetro.models.PointOfInterest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HundredMileChallengeFragmentTest {

    private Activity main;
    private String thisYear;

    @Before
    public void setUp() throws Exception {
        FreshDatabases.reset();
        main = AppRunner.home();
        ContentDataSource content = new ContentDataSource(main);
        content.open();
        // The year is taken in the park's time zone, not the JVM default, so "this year" follows
        // the park's calendar.
        thisYear = String.valueOf(Calendar.getInstance(content.getPark().getTimeZone(main)).get(Calendar.YEAR));
        content.close();
    }

    /** A check-in as the place's detail screen makes it; {@code parkShift} moves it to another park. */
    private void checkIn(long poiId, String year, boolean verified, long parkShift) {
        ContentDataSource content = new ContentDataSource(main);
        content.open();
        PointOfInterest poi = content.findPOI(poiId);
        content.close();
        BadgeDataSource badges = new BadgeDataSource(main);
        badges.open();
        // The local accomplishment is converted to its Firebase form, and only that form gets the
        // park shift, so the local badge database keeps the real park.
        FirebaseAccomplishment checkIn = new FirebaseAccomplishment(badges.addAccomplishment(poi, year, verified));
        badges.close();
        checkIn.parkId += parkShift;
        // Stored under the place's id and then the year, so the same place checked in different
        // years sits in separate children.
        FirebaseHelper.getCurrentUserAccomplishmentRef(poiId).child(year).setValue(checkIn);
    }

    private HundredMileChallengeFragment open() throws Exception {
        // openTile must return the same activity, so the challenge opens as a fragment in the main
        // screen's placeholder.
        assertSame(main, MyProfileActivityTest.openTile(main, "100 Mile Challenge"));
        return (HundredMileChallengeFragment) ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.place_holder);
    }

    private static String progress(HundredMileChallengeFragment challenge) {
        return ((TextView) challenge.getView().findViewById(R.id.progress_text)).getText().toString();
    }

    @Test
    public void challengeListsItsPlacesAndTheMilesOfThisYearsVerifiedCheckInsHere() throws Exception {
        checkIn(3, thisYear, true, 0);                                          // Boca Chita Key, 10 miles
        checkIn(6, thisYear, true, 0);                                          // Stiltsville, 11 miles
        checkIn(4, thisYear, false, 0);                                         // unverified
        checkIn(8, String.valueOf(Integer.parseInt(thisYear) - 1), true, 0);    // last year
        checkIn(10, thisYear, true, 1);                                         // in another park

        HundredMileChallengeFragment challenge = open();

        List<String> places = new ArrayList<>();
        RecyclerView cards = (RecyclerView) challenge.getView().findViewById(R.id.cardList);
        for (PointOfInterest poi : ((PoiListAdapter) cards.getAdapter()).getData()) {
            places.add(poi.getName());
        }
        // The list holds the challenge places in a fixed order, whatever the check-ins.
        assertEquals(Arrays.asList("Jetty Trail", "Boca Chita Key", "Elliott Key", "Adams Key", "Stiltsville", "Jones Lagoon",
                "Fowey Rocks Lighthouse", "Arratoon Apcar", "Mandalay", "Alicia"), places);
        // Only the first two check-ins count, 10 + 11 = 21 miles; the unverified one, last year's
        // and the one shifted to another park add nothing.
        assertEquals("21 of 100 miles", progress(challenge));
        // The bar's progress shows the same 21.
        assertEquals(21, ((ProgressBar) challenge.getView().findViewById(R.id.progress_bar)).getProgress());
        assertEquals("100 Mile Challenge", ((AppCompatActivity) main).getSupportActionBar().getTitle().toString());
    }

    @Test
    public void milesStopAtAHundred() throws Exception {
        for (long poiId = 2; poiId <= 11; poiId++) {
            checkIn(poiId, thisYear, true, 0);                                  // 107 miles in all
        }

        // The text stops at 100 instead of showing the full 107.
        assertEquals("100 of 100 miles", progress(open()));
    }
}
