/*
 * Hosts the trip-plan creation wizard: a MaterialViewPager whose pages come from
 * TripPlanningPagerAdapter, under a header design that is the same for every page, with a Done
 * button beneath. Changing pages hides the soft keyboard. Tapping Done asks a TripPlanningActivity
 * host to create and show the plan, then returns to the first page. goToTab, displayDoneButton and
 * hideDoneButton let other code move between pages and fade the button in or out. The two data
 * source fields are opened in onResume and closed in onPause only when they are non-null.
 */
package com.jalvetro.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.jalvetro.biscayne.R;
import com.jalvetro.biscayne.TripPlanningActivity;
import com.jalvetro.helpers.adapters.TripPlanningPagerAdapter;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.TripPlanDataSource;
import com.flurry.android.FlurryAgent;
import com.github.florent37.materialviewpager.MaterialViewPager;
import com.github.florent37.materialviewpager.header.HeaderDesign;

/**
 * Show the create trip plan fragment
 */
public class CreateTripPlanFragment extends Fragment {

    private static final String TAG = CreateTripPlanFragment.class.toString();
    private ContentDataSource dataSource;
    private TripPlanDataSource tripDataSource;
    private AppCompatButton doneButton;
    private MaterialViewPager viewPager;

    /**
     * Instantiate a new CreateTripPlanFragment instance
     *
     * @return The new CreateTripPlanFragment instance
     */
    public static CreateTripPlanFragment newInstance() {
        return new CreateTripPlanFragment();
    }

    public CreateTripPlanFragment() {}

    /**
     * Inflate the view
     *
     * @param inflater LayoutInflater
     * @param container The container
     * @param savedInstanceState Saved instance state
     * @return The view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is set each time the view is created, so it is restored whenever the view is
        // recreated.
        getActivity().setTitle(R.string.trips_create);

        View view = inflater.inflate(R.layout.fragment_create_trip_plan, container, false);

        viewPager = (MaterialViewPager) view.findViewById(R.id.materialViewPagerTripPlanning);
        final Context context = view.getContext();
        // The child fragment manager nests the page fragments inside this fragment rather than in
        // the activity.
        viewPager.getViewPager().setAdapter(new TripPlanningPagerAdapter(getChildFragmentManager(), context));
        viewPager.setMaterialViewPagerListener(new MaterialViewPager.Listener() {
            // The page index is ignored, so every page shows the same color and drawable.
            @Override
            public HeaderDesign getHeaderDesign(int page) {
                    return HeaderDesign.fromColorResAndDrawable(
                                R.color.primary_dark_trip_planning,
                            ContextCompat.getDrawable(context, R.drawable.energy_help));
                }
        });

        viewPager.getViewPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Hide keyboard with each swipe
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    // Hiding needs the window token of the view that currently has focus; when
                    // nothing has focus, there is no keyboard to hide and this is skipped.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        // Keep all pages "loaded"
        viewPager.getViewPager().setOffscreenPageLimit(viewPager.getViewPager().getAdapter().getCount());

        // Bind the tabs to the ViewPager
        viewPager.getPagerTitleStrip().setViewPager(viewPager.getViewPager());

        return view;
    }

    /**
     * Setup the listener for the View that's created
     *
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The button is looked up after the view exists; the null checks here and in the show and
        // hide methods let all of them work when the layout has no such button.
        doneButton = (AppCompatButton) view.findViewById(R.id.btnDoneTripPlan);
        if (doneButton != null) {
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentActivity activity = getActivity();
                    // Only a TripPlanningActivity host creates the plan, but the pager returns to
                    // page 0 for any host.
                    if (activity != null && activity instanceof TripPlanningActivity) {
                        ((TripPlanningActivity) activity).createAndShowTripPlan();
                    }

                    if (viewPager != null) {
                        viewPager.getViewPager().setCurrentItem(0);
                    }
                }
            });
        }
    }

    /**
     * Setup the Flurry page tracking
     */
    @Override
    public void onStart() {
        super.onStart();

        FlurryAgent.onPageView();
        // Logged on every start, so coming back to this screen logs the event again.
        FlurryAgent.logEvent(getString(R.string.event_start_plan_create));
    }

    /**
     * Refresh the content
     */
    @Override
    public void onResume() {
        super.onResume();

        // Both sources are null-guarded, so this only reopens sources that were set and then
        // closed in onPause.
        if (dataSource != null) {
            dataSource.open();
        }

        if (tripDataSource != null) {
            tripDataSource.open();
        }
    }

    /**
     * Cleanup data sources when the activity is paused
     */
    @Override
    public void onPause() {
        if (dataSource != null) {
            dataSource.close();
        }

        if (tripDataSource != null) {
            tripDataSource.close();
        }

        super.onPause();
    }

    /**
     * Go to a specific tab of the view pager
     *
     * @param tabIndex The tab number
     */
    public void goToTab(int tabIndex) {
        // Out-of-range indexes are ignored; with an adapter count of 4, only 0 through 3 change
        // the page, and -1 or 4 do nothing.
        if (viewPager != null && tabIndex >= 0 && tabIndex < viewPager.getViewPager().getAdapter().getCount()) {
            viewPager.getViewPager().setCurrentItem(tabIndex);
        }
    }

    /**
     * Show the "Done" button at the bottom of the create trip plan view
     */
    public void displayDoneButton() {
        if (doneButton != null) {
            // The button is enabled before it fades in, so it responds to taps while its alpha
            // rises from its current value to 1 over 540 ms.
            doneButton.setEnabled(true);
            ObjectAnimator showAnimation = ObjectAnimator.ofFloat(doneButton, View.ALPHA, 1f);
            showAnimation.setDuration(540);
            showAnimation.setRepeatMode(ObjectAnimator.REVERSE);
            showAnimation.start();
        }
    }

    /**
     * Hide the "Done" button at the bottom of the create trip plan view
     */
    public void hideDoneButton() {
        if (doneButton != null) {
            // Fades alpha from its current value to 0 over 400 ms. The button is disabled as soon
            // as the fade starts, so taps made while it is still visible are ignored.
            ObjectAnimator hideAnimation = ObjectAnimator.ofFloat(doneButton, View.ALPHA, 0f);
            hideAnimation.setDuration(400);
            hideAnimation.setRepeatMode(ObjectAnimator.REVERSE);
            hideAnimation.start();
            doneButton.setEnabled(false);
        }
    }
}
