/*
 * Robolectric test of the route list, opened through the app's menu item "-80". It checks that the
 * list is shown with the first route's title, icon, point count and colour. It then clicks the row
 * and expects a grid of only that route's points. Finally it deletes the routes and reopens the
 * list to check that the empty view replaces it.
 */
package com.jalvetro.views;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalvetro.FreshDatabases;
import com.jalvetro.biscayne.AppRunner;
import com.jalvetro.biscayne.MainActivity;
import com.jalvetro.biscayne.ParkApplication;
import com.jalvetro.biscayne.R;
import com.jalvetro.helpers.PrefsHelper;
import com.jalvetro.models.ContentDataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RouteListFragmentTest {

    @Before
    public void setUp() {
        FreshDatabases.reset();
    }

    /**
     * Navigates through the application, settles the fragment transaction, and returns the view of
     * the fragment that now fills place_holder.
     */
    private static View open(MainActivity main, String menuItem) throws Exception {
        ((ParkApplication) main.getApplication()).navigateToMenuItem(main, menuItem);
        AppRunner.settle();
        return main.getSupportFragmentManager().findFragmentById(R.id.place_holder).getView();
    }

    @Test
    public void routesShowTheirColourIconAndPointCountAndOpenTheirPoints_withNoRoutesTheEmptyViewShows() throws Exception {
        // Onboarding is marked done before launch, so following the launch lands on MainActivity,
        // which the cast on the next line needs.
        PrefsHelper.setOnBoardingComplete(RuntimeEnvironment.getApplication(), true);
        MainActivity main = (MainActivity) AppRunner.follow(AppRunner.launch());

        View routes = open(main, "-80");
        assertEquals(View.GONE, routes.findViewById(R.id.empty_holder).getVisibility());
        // The row at adapter position 1 is the one compared with route id 1 below.
        View row = ((RecyclerView) routes.findViewById(R.id.list)).findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Boca Chita Boat Tour", ((TextView) row.findViewById(R.id.title_view)).getText().toString());
        assertEquals(main.getString(R.string.icon_ca_route), ((TextView) row.findViewById(R.id.icon_view)).getText().toString());
        // The count view shows the route's number of points as text.
        assertEquals("2", ((TextView) row.findViewById(R.id.count_view)).getText().toString());
        ContentDataSource dataSource = new ContentDataSource(main);
        dataSource.open();
        // The expected colour comes from the stored route through the same getRouteColor call, so
        // no colour value is written into the test.
        int colour = dataSource.findRoute(1).getRouteColor(main);
        dataSource.close();
        assertEquals(colour, ((ColorDrawable) row.findViewById(R.id.background_view).getBackground()).getColor());

        // Clicking the row swaps in a PoisGridFragment. Its texts must include a point of this
        // route ("Boca Chita Key") and leave out one that is not on it ("Elliott Key").
        row.performClick();
        AppRunner.settle();
        Fragment points = main.getSupportFragmentManager().findFragmentById(R.id.place_holder);
        assertEquals(PoisGridFragment.class, points.getClass());
        List<String> texts = AppRunner.texts(main);
        assertTrue(texts.toString(), texts.contains("Boca Chita Key") && !texts.contains("Elliott Key"));

        // a content sync that leaves no routes
        dataSource.open();
        // Called with an empty id list; the checks below expect no routes to be left afterwards.
        dataSource.deleteRoutes(new ArrayList<Long>());
        dataSource.close();
        // Reopening the screen reads the routes again, so the empty holder shows and the list is
        // hidden.
        routes = open(main, "-80");
        assertEquals(View.VISIBLE, routes.findViewById(R.id.empty_holder).getVisibility());
        assertEquals(View.GONE, routes.findViewById(R.id.list).getVisibility());
    }
}
