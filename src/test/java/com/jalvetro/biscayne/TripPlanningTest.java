/*
 * Covers trip planning: the empty plan list reached from the drawer, the wizard that saves a plan
 * with recommendations for the picked length, explorer type and activities, and the plan detail
 * screen. Tests seed the databases straight through the data sources, each one opened and closed
 * around its use, and read saved plans back the same way to check tags and recommendations.
 * Activities are either reached by tapping through the home screen and following, or built
 * directly from intents that carry a plan_id long extra. The row helper climbs from a shown text
 * to its list row and returns that row's icon, name and status texts.
 */
package com.jalvetro.biscayne;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvetro.FreshDatabases;
import com.jalvetro.models.BadgeDataSource;
import com.jalvetro.models.BookmarkDataSource;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.Item;
import com.jalvetro.models.PointOfInterest;
import com.jalvetro.models.RangerEvent;
import com.jalvetro.models.Tag;
import com.jalvetro.models.TripPlan;
import com.jalvetro.models.TripPlanDataSource;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp") // room for the whole list of a plan
public class TripPlanningTest {

    /**
     * The Robolectric application serves as the context for every data source these helpers open.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        FreshDatabases.reset();
    }

    /** The texts of the row of a list that shows {@code name}. */
    private static List<String> row(Activity activity, String name) {
        // Climbs parents until reaching the direct child of a RecyclerView, which is the row, so
        // the ids below resolve within that row only; the name must be shown inside such a row.
        View view = AppRunner.find(activity.getWindow().getDecorView(), name);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        List<String> texts = new ArrayList<>();
        // The returned list is ordered icon text, name, then status.
        for (int id : new int[]{R.id.eventIcon, R.id.eventName, R.id.status_text}) {
            texts.add(((TextView) view.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Counts the saved plans through a fresh open and close, so it sees what the wizard or the
     * delete menu committed.
     */
    private long savedPlans() {
        TripPlanDataSource trips = new TripPlanDataSource(context);
        trips.open();
        long count = trips.getTripPlanCount(null, null);
        trips.close();
        return count;
    }

    private TripPlan plan(long id) {
        TripPlanDataSource trips = new TripPlanDataSource(context);
        trips.open();
        TripPlan plan = trips.findTripPlan(id);
        trips.close();
        return plan;
    }

    private static List<String> recommendations(TripPlan plan) {
        List<String> items = new ArrayList<>();
        for (Item item : plan.getRecommendations()) {
            // Strips the package prefix from the item's class string, so "class
            // com.jalvetro.models.RangerEvent" with id 5 becomes "RangerEvent 5".
            items.add(item.getItemClass().replace("class com.jalvetro.models.", "") + " " + item.getItemId());
        }
        return items;
    }

    @Test
    public void theDrawerItemShowsTheEmptyViewAndTheAddButtonOpensTheWizard() throws Exception {
        Activity main = AppRunner.home();
        // The empty-list text shows because setUp left no plans.
        AppRunner.tap(main.findViewById(R.id.material_drawer_recycler_view), "Trip Planning");

        assertTrue(AppRunner.texts(main).contains("You have no trip plans yet. Tap + to plan a trip."));
        main.findViewById(R.id.fab).performClick();
        AppRunner.settle();
        Activity wizard = AppRunner.follow(main);
        assertEquals(TripPlanningActivity.class, wizard.getClass());
        assertTrue(AppRunner.texts(wizard).containsAll(Arrays.asList("Start", "Time of day", "Activities", "Explorer type")));
    }

    @Test
    public void doneSavesThePlanWithTheRecommendationsOfItsChoicesAndOpensItsDetail() throws Exception {
        // Built directly rather than reached from home, and made visible so the wizard's views can
        // be clicked.
        Activity wizard = Robolectric.buildActivity(TripPlanningActivity.class).setup().visible().get();
        AppRunner.settle();
        // The calendar does not offer days before today.
        assertEquals(CalendarDay.today(), ((MaterialCalendarView) wizard.findViewById(R.id.calendarView)).getMinimumDate());

        ((EditText) wizard.findViewById(R.id.trip_plan_name)).setText("Keys weekend");
        wizard.findViewById(R.id.trip_time_half_day).performClick();
        wizard.findViewById(R.id.kayaking).performClick();
        // With a name, a length and an activity set, Done stays disabled until an explorer type is
        // chosen.
        assertFalse(wizard.findViewById(R.id.btnDoneTripPlan).isEnabled());
        wizard.findViewById(R.id.explorer_type_family).performClick();
        assertTrue(wizard.findViewById(R.id.btnDoneTripPlan).isEnabled());
        wizard.findViewById(R.id.btnDoneTripPlan).performClick();
        AppRunner.settle();

        // peekNextStartedActivity reads the intent without consuming it, so it is still there for
        // the follow below.
        Intent next = shadowOf(wizard).peekNextStartedActivity();
        Activity detail = AppRunner.follow(wizard);
        assertEquals(TripPlanDetailActivity.class, detail.getClass());
        assertTrue(wizard.isFinishing());
        // The plan id travels as a long extra, with 0 as the fallback when it is absent.
        TripPlan plan = plan(next.getLongExtra("plan_id", 0));
        assertEquals("Keys weekend", plan.getName());
        // Tags are stored length, type, then activities, not in click order: kayaking was tapped
        // before family.
        assertEquals(Arrays.asList("halfday", "family", "kayaking"), plan.getTagsStringList());
        // places: half day, family and kayaking; events: half day and family
        assertEquals(Arrays.asList("PointOfInterest 12", "PointOfInterest 1", "RangerEvent 5", "RangerEvent 2", "RangerEvent 1"),
                recommendations(plan));
        assertEquals("Keys weekend", detail.getTitle().toString());
        // A row's icon text joins the plan's tag labels with commas.
        assertEquals("Half day, Family, Kayaking", row(detail, "Dante Fascell Visitor Center").get(0));
    }

    @Test
    public void theWizardOrAPlanOpenedAgainAboveTheFirstShowsOnItsOwnScreen() throws Exception {
        // A first wizard is created and stopped in the background; the second one built over it
        // must still lay out and show its own steps.
        Robolectric.buildActivity(TripPlanningActivity.class).setup().pause().stop();
        Activity wizard = Robolectric.buildActivity(TripPlanningActivity.class).setup().visible().get();
        AppRunner.settle();
        assertTrue(AppRunner.texts(wizard).contains("Time of day"));

        TripPlanDataSource trips = new TripPlanDataSource(context);
        trips.open();
        // Both plans are saved directly; the first plan's detail is then paused, saved and stopped
        // before the second plan's detail opens.
        long first = trips.createTripPlan(new TripPlan(0, "Summer visit", new Date(1910000000000L), new Date(), new Date())).getId();
        long second = trips.createTripPlan(new TripPlan(0, "Winter visit", new Date(1890000000000L), new Date(), new Date())).getId();
        trips.close();
        Intent plan = new Intent(context, TripPlanDetailActivity.class);
        // new Intent(plan) makes a copy, so putting the second id on plan later leaves the first
        // activity's intent as it was.
        Robolectric.buildActivity(TripPlanDetailActivity.class, new Intent(plan).putExtra("plan_id", first)).setup()
                .pause().saveInstanceState(new Bundle()).stop();
        Activity detail = Robolectric.buildActivity(TripPlanDetailActivity.class, plan.putExtra("plan_id", second)).setup().visible().get();
        AppRunner.settle();
        // The title must be the second plan's, not one carried over from the first screen.
        assertEquals("Winter visit", detail.getTitle().toString());
    }

    @Test
    public void aPlanWithoutANameIsNotSavedAndWithoutActivitiesTheLengthAndTypePickThePlaces() throws Exception {
        Activity wizard = Robolectric.buildActivity(TripPlanningActivity.class).setup().visible().get();
        AppRunner.settle();
        wizard.findViewById(R.id.trip_time_half_day).performClick();
        wizard.findViewById(R.id.explorer_type_family).performClick();
        // Done is pressed while the name field is still blank.
        wizard.findViewById(R.id.btnDoneTripPlan).performClick();
        AppRunner.settle();

        // A missing name gives a toast, starts no screen and saves nothing.
        assertEquals("Give your trip a name first.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wizard).peekNextStartedActivity());
        assertEquals(0, savedPlans());

        ((EditText) wizard.findViewById(R.id.trip_plan_name)).setText("Bay morning");
        wizard.findViewById(R.id.btnDoneTripPlan).performClick();
        AppRunner.settle();
        TripPlan plan = plan(shadowOf(wizard).getNextStartedActivity().getLongExtra("plan_id", 0));
        // With no activity picked, POI 2 joins the places, unlike the kayaking plan above.
        assertEquals(Arrays.asList("PointOfInterest 12", "PointOfInterest 2", "PointOfInterest 1", "RangerEvent 5",
                "RangerEvent 2", "RangerEvent 1"), recommendations(plan));
    }

    @Test
    public void aPlanCardOpensTheDetailWithSeasonStatusesAndTapsAndTheMenuDeletesThePlan() throws Exception {
        ContentDataSource content = new ContentDataSource(context);
        content.open();
        // Content rows are read so the bookmark, check-in and plan below refer to real items.
        PointOfInterest visitorCenter = content.findPOI(1);
        PointOfInterest jettyTrail = content.findPOI(2);
        RangerEvent funFest = content.findRangerEvent(1);
        content.close();
        // what the user did before: a bookmark and a check-in, taken to Firebase when the app starts
        BookmarkDataSource bookmarks = new BookmarkDataSource(context);
        bookmarks.open();
        bookmarks.createItem(new Item(visitorCenter));
        bookmarks.close();
        BadgeDataSource badges = new BadgeDataSource(context);
        badges.open();
        badges.addAccomplishment(jettyTrail, "2016", true);
        badges.close();
        // a plan for July, saved as the wizard saves it
        TripPlan saved = new TripPlan(0, "Summer visit", new Date(1910000000000L), new Date(), new Date());
        saved.setTags(new ArrayList<>(Arrays.asList(new Tag(0, "halfday", "length"), new Tag(0, "family", "type"))));
        saved.setRecommendations(new ArrayList<>(Arrays.asList(new Item(visitorCenter), new Item(jettyTrail), new Item(funFest))));
        TripPlanDataSource trips = new TripPlanDataSource(context);
        trips.open();
        trips.createTripPlan(saved);
        trips.close();

        Activity main = AppRunner.home();
        AppRunner.tap(main.findViewById(R.id.content_area_list_grid_view), "Trip Planning");
        // Taps the plan card by its name on the trip planning list.
        AppRunner.tap(main, "Summer visit");
        Activity detail = AppRunner.follow(main);

        assertEquals(TripPlanDetailActivity.class, detail.getClass());
        ImageView header = (ImageView) detail.findViewById(R.id.header_image);
        // The header drawable's resource id shows which seasonal image the plan's date selected.
        assertEquals(R.drawable.trip_summer, shadowOf(header.getDrawable()).getCreatedFromResId());
        // Statuses come from the user's own data: the bookmarked place shows Bookmarked and the
        // checked-in place shows Checked in.
        assertEquals(Arrays.asList("Half day, Family", "Dante Fascell Visitor Center", "Bookmarked"),
                row(detail, "Dante Fascell Visitor Center"));
        assertEquals(Arrays.asList("Half day, Family", "Jetty Trail", "Checked in"), row(detail, "Jetty Trail"));
        assertEquals("\uf1ae \uf193", row(detail, "Family Fun Fest").get(0)); // its symbols: kid friendly, accessible

        AppRunner.tap(detail, "Jetty Trail");
        // Tapping a row starts the place detail with that place's id as a long extra.
        Intent poiDetail = shadowOf(detail).getNextStartedActivity();
        assertEquals(PoiDetailActivity.class.getName(), poiDetail.getComponent().getClassName());
        assertEquals(2, poiDetail.getLongExtra("poi_id", 0));

        // The menu's delete item removes the plan and closes the screen.
        shadowOf(detail).clickMenuItem(R.id.trip_delete);
        assertTrue(detail.isFinishing());
        assertEquals(0, savedPlans());
    }
}
