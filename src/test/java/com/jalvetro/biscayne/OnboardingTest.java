/*
 * Checks the welcome tour's pages and each way out of it. takeTheTour launches the bootstrap
 * screen and starts the tour. The tests then end the tour through the clustered map-style button
 * or the back key, and check the clustering and onboarding preferences and the home activity that
 * follows. The last test drives the activity's lifecycle to check that the tour's place survives
 * leaving and returning.
 */
package com.jalvetro.biscayne;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.jalvetro.FreshDatabases;
import com.jalvetro.helpers.PrefsHelper;
import com.jalvetro.helpers.adapters.OnboardingPagerAdapter;
import com.jalvetro.views.OnboardingStepsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Before
    public void setUp() {
        FreshDatabases.reset();
    }

    /**
     * Launches the bootstrap screen, clicks the start button and settles, leaving the activity on
     * the tour.
     */
    private static Activity takeTheTour() throws Exception {
        Activity bootstrap = AppRunner.launch();
        bootstrap.findViewById(R.id.tour_start).performClick();
        AppRunner.settle();
        return bootstrap;
    }

    @Test
    public void theTourShowsItsPagesWithDotsAndTheClusteredChoiceEndsIt() throws Exception {
        Activity bootstrap = takeTheTour();
        ViewPager pager = (ViewPager) bootstrap.findViewById(R.id.onboarding_viewpager);
        // The pager and the row of dots both have one entry per page, NUM_ITEMS of each.
        assertEquals(OnboardingPagerAdapter.NUM_ITEMS, pager.getAdapter().getCount());
        assertEquals(OnboardingPagerAdapter.NUM_ITEMS, ((ViewGroup) bootstrap.findViewById(R.id.tab_dots)).getChildCount());
        assertTrue(((FragmentActivity) bootstrap).getSupportFragmentManager().findFragmentById(R.id.onboarding_container) instanceof OnboardingStepsFragment);

        bootstrap.findViewById(R.id.tour_map_style_clustered).performClick(); // the last page's button ends the tour
        AppRunner.settle();
        // The clustered choice turns clustering on, the opposite of the individual choice checked
        // in AppStartTest.
        assertTrue(PrefsHelper.isClusteringEnabled(bootstrap));
        assertFalse(PrefsHelper.shouldShowOnBoarding(bootstrap));
        assertEquals(MainActivity.class, AppRunner.follow(bootstrap).getClass());

        // the next start goes straight to the home screen
        Activity again = AppRunner.launch();
        // With onboarding done, a new launch leads straight to the main activity.
        assertEquals(MainActivity.class, AppRunner.follow(again).getClass());
    }

    @Test
    public void backingOutOfTheTourEndsItAndOpensTheHomeScreen() throws Exception {
        Activity bootstrap = takeTheTour();
        bootstrap.onBackPressed();
        AppRunner.settle();
        assertFalse(PrefsHelper.shouldShowOnBoarding(bootstrap));
        assertEquals(MainActivity.class, AppRunner.follow(bootstrap).getClass());
    }

    @Test
    public void leavingAndReturningMidTourKeepsThePage() throws Exception {
        // Built with its controller rather than through AppRunner, so the test can drive pause,
        // stop and restart itself.
        ActivityController<BootstrapActivity> controller = Robolectric.buildActivity(BootstrapActivity.class).setup().visible();
        AppRunner.settle();
        controller.get().findViewById(R.id.tour_start).performClick();
        AppRunner.settle();

        controller.pause().stop().restart().start().resume();
        AppRunner.settle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.onboarding_container) instanceof OnboardingStepsFragment);
        // After the restart the steps fragment is still in the container and the back stack still
        // holds 2 entries.
        assertEquals(2, controller.get().getSupportFragmentManager().getBackStackEntryCount());
    }
}
