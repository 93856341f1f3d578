/*
 * Base for the trip-planning step fragments: it reads the "step" argument in onCreate, defaulting
 * to 0, and lets subclasses register their scroll view with MaterialViewPagerHelper from
 * onCreateView.
 */
package com.jalvetro.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalvetro.biscayne.R;
import com.github.florent37.materialviewpager.MaterialViewPagerHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

public class TripPlanningBaseFragment extends Fragment {

    protected int step;
    protected ObservableScrollView mScrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments can be missing when the fragment is not built through a newInstance method.
        // The catch turns that failure into step 0.
        try {
            step = getArguments().getInt("step", 0);
        } catch (Exception ex) {
            step = 0;
        }
    }

    protected void registerScrollView(View containingView) {
        // Every layout using this method must contain R.id.scrollView as an ObservableScrollView.
        mScrollView = (ObservableScrollView) containingView.findViewById(R.id.scrollView);
        MaterialViewPagerHelper.registerScrollView(getActivity(), mScrollView, null);
    }
}
