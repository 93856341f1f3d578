/*
 * Collects a trip plan's choices from the CreateTripPlanFragment pages and turns them into a saved
 * plan. The pages fill the fields through the setters and addActivity/removeActivity, and move
 * between pages through goToTab. createAndShowTripPlan then reads all the fields at once and turns
 * each non-blank choice into a tag. It gathers matching points of interest and ranger events from
 * the content database as recommendations, stores the plan in the trips database and opens its
 * detail screen. The floating window setup, when used, runs before the base class's onCreate.
 */
package com.jalvetro.biscayne;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.jalvetro.helpers.ViewUtils;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.Item;
import com.jalvetro.models.PointOfInterest;
import com.jalvetro.models.RangerEvent;
import com.jalvetro.models.Tag;
import com.jalvetro.models.TripPlan;
import com.jalvetro.models.TripPlanDataSource;
import com.jalvetro.views.CreateTripPlanFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TripPlanningActivity extends SingleFragmentActivity {

    private String name;
    /**
     * Starts as the moment the activity was made, so a plan still gets a date if setDate is never
     * called.
     */
    private Date date = new Date();
    private String lengthOfTrip;
    private String region;
    private String explorerType;
    /**
     * Kept free of duplicates by addActivity, in the order added; each entry becomes one activity
     * tag and is also passed as a filter for recommendations.
     */
    private List<String> activities = new ArrayList<>();

    @Override
    protected Fragment createFragment() {
        return CreateTripPlanFragment.newInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean shouldBeFloatingWindow = shouldBeFloatingWindow();

        // Placed before super.onCreate so it runs ahead of the base class's own setup.
        if(shouldBeFloatingWindow ) {
            setupFloatingWindow();
        }

        super.onCreate(savedInstanceState);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /*
     * Takes the id of the checked radio button of the time page
     */
    public void setLengthOfTrip(int checkedId) {
        // The three radio ids map to the names used both as the length tag and as the length
        // filter; any other id clears the choice, so no length tag is made.
        if (checkedId == R.id.trip_time_half_day) {
            lengthOfTrip = "halfday";
        } else if (checkedId == R.id.trip_time_full_day) {
            lengthOfTrip = "fullday";
        } else if (checkedId == R.id.trip_time_multi_day) {
            lengthOfTrip = "multiday";
        } else {
            lengthOfTrip = null;
        }
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setExplorerType(String explorerType) {
        this.explorerType = explorerType;
    }

    public void addActivity(String activity) {
        // Adding an activity already in the list does nothing, so each activity yields one tag.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(String activity) {
        // Removing an activity that is not in the list leaves the list unchanged.
        activities.remove(activity);
    }

    public void goToTab(int tabIndex) {
        // Does nothing if the container holds some other fragment or none.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        if (fragment instanceof CreateTripPlanFragment) {
            ((CreateTripPlanFragment) fragment).goToTab(tabIndex);
        }
    }

    /*
     * Saves the plan with the places and ranger events that match its choices, then shows it
     */
    public void createAndShowTripPlan() {
        // a plan can't be saved without a name
        if (ViewUtils.checkBlank(name)) {
            Toast.makeText(this, R.string.trip_plan_name_required, Toast.LENGTH_LONG).show();
            return;
        }

        Date now = new Date();
        // Creation and update times share one instant, and the name is stored trimmed, e.g. "
        // Keys " becomes "Keys".
        TripPlan tripPlan = new TripPlan(0, name.trim(), date, now, now);

        ArrayList<Tag> tags = new ArrayList<>();
        // Blank or null choices give no tag, e.g. choosing only half day and one activity yields a
        // length tag and an activity tag.
        if (!ViewUtils.checkBlank(lengthOfTrip)) {
            tags.add(new Tag(0, lengthOfTrip, "length"));
        }
        if (!ViewUtils.checkBlank(region)) {
            tags.add(new Tag(0, region, "region"));
        }
        if (!ViewUtils.checkBlank(explorerType)) {
            tags.add(new Tag(0, explorerType, "type"));
        }
        for (String activity : activities) {
            tags.add(new Tag(0, activity, "activity"));
        }
        tripPlan.setTags(tags);

        // Points of interest come first in the recommendations, then ranger events, each in the
        // order the data source returns them.
        ArrayList<Item> recommendations = new ArrayList<>();
        ContentDataSource dataSource = new ContentDataSource(this);
        dataSource.open();
        for (PointOfInterest poi : dataSource.getPOIs(lengthOfTrip, region, explorerType, activities)) {
            recommendations.add(new Item(poi));
        }
        for (RangerEvent rangerEvent : dataSource.getRangerEvents(lengthOfTrip, region, explorerType, activities)) {
            recommendations.add(new Item(rangerEvent));
        }
        // The content database is closed before the trips database is opened, so only one is open
        // at a time here.
        dataSource.close();
        tripPlan.setRecommendations(recommendations);

        TripPlanDataSource tripDataSource = new TripPlanDataSource(this);
        tripDataSource.open();
        // The returned plan replaces the local one, so the id handed to the detail screen is the
        // stored plan's id.
        tripPlan = tripDataSource.createTripPlan(tripPlan);
        tripDataSource.close();

        Intent intent = new Intent(this, TripPlanDetailActivity.class);
        intent.putExtra("plan_id", tripPlan.getId());
        startActivity(intent);
        // finish removes this screen, so going back from the detail screen does not return to the
        // planner.
        finish();
    }
}
