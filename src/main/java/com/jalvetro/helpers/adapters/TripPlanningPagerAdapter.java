/*
 * Supplies the four pages of a trip-planning wizard to a view pager, building a new fragment for
 * each position along with a matching localized title. The second page depends on the app's
 * package name: a package ending in "parks.free" or "parks.amazon" gets a location page, and any
 * other gets a calendar or time page. getItem and getPageTitle must keep the same position order
 * so that each title matches its page.
 */
package com.jalvetro.helpers.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalvetro.R;
import com.jalvetro.views.TripPlanActivitiesFragment;
import com.jalvetro.views.TripPlanExplorerTypeFragment;
import com.jalvetro.views.TripPlanGeographyFragment;
import com.jalvetro.views.TripPlanStartFragment;
import com.jalvetro.views.TripPlanTimeFragment;
import com.jalvetro.views.TripPlanningBaseFragment;

public class TripPlanningPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    /**
     * This field is public, static and not final, so any code can change the page count, and a
     * value above 4 makes the pager show a plain base fragment titled with the none-selected
     * string for the extra positions.
     */
    public static int NUM_ITEMS = 4;
    private boolean useGeography = false;

    public TripPlanningPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);

        this.context = context;
        // This is decided once from the package name, so the choice of second page holds for the
        // adapter's whole lifetime.
        useGeography = context.getPackageName().endsWith("parks.free") || context.getPackageName().endsWith("parks.amazon");

    }

    // Returns total number of pages
    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    // Returns the fragment to display for that page
    @Override
    public Fragment getItem(int position) {
        TripPlanningBaseFragment fragment;

        // Positions 0 to 3 map to start, location or time, activities and explorer type, and each
        // fragment receives its own position.
        switch (position) {
            case 0:
                fragment = TripPlanStartFragment.newInstance(position);
                break;
            case 1:
                if (useGeography) {
                    fragment = TripPlanGeographyFragment.newInstance(position);
                }
                else {
                    fragment = TripPlanTimeFragment.newInstance(position);
                }
                break;
            case 2:
                fragment = TripPlanActivitiesFragment.newInstance(position);
                break;
            case 3:
                fragment = TripPlanExplorerTypeFragment.newInstance(position);
                break;
            // This is the fallback for any other position, such as 4 if NUM_ITEMS is raised.
            default:
                fragment = new TripPlanningBaseFragment();
                break;

        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        String title;
        switch(position){
            case 1 :
                if (useGeography) {
                    title = this.context.getString(R.string.trip_planning_location_label);
                }
                else {
                    title = this.context.getString(R.string.calendar_title);
                }
                break;
            case 2 :
                title = this.context.getString(R.string.activities_label);
                break;
            case 3 :
                title = this.context.getString(R.string.explorer_type_label);
                break;
            case 0 :
                title = this.context.getString(R.string.trip_planning_hello_label);
                break;
            default:
                title = this.context.getString(R.string.none_selected);
                break;
        }
        return title;
    }

}
