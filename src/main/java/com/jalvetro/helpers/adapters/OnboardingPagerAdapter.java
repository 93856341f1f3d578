package com.jalvetro.helpers.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalvetro.views.OnboardingMapFragment;

public class OnboardingPagerAdapter extends FragmentPagerAdapter {

    // the tour's steps: the map style page is the one step the app has
    public static int NUM_ITEMS = 1;

    public OnboardingPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    // Returns total number of pages
    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    // Returns the fragment to display for that page
    @Override
    public Fragment getItem(int position) {
        return OnboardingMapFragment.newInstance(position);
    }

}
