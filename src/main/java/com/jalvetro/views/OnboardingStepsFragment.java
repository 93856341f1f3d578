/*
 * Hosts the onboarding pages: it inflates a ViewPager fed by OnboardingPagerAdapter, whose pages
 * are child fragments, and links a dot indicator to it. setPage lets outside code jump to a page
 * once the view exists.
 */
package com.jalvetro.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvetro.biscayne.R;
import com.jalvetro.helpers.adapters.OnboardingPagerAdapter;

import me.relex.circleindicator.CircleIndicator;

/**
* Content iteration fragment, onboarding page
*/

public class OnboardingStepsFragment extends Fragment {

    // reference to the viewpager
	ViewPager viewpager;

    public OnboardingStepsFragment() {
        // layout set in onCreateView
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_onboarding, container, false);
        return v;
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        viewpager = (ViewPager) view.findViewById(R.id.onboarding_viewpager);
		CircleIndicator indicator = (CircleIndicator) view.findViewById(R.id.tab_dots);

		// The child fragment manager ties the page fragments to this fragment's lifecycle rather
		// than to the activity's.
		viewpager.setAdapter(new OnboardingPagerAdapter(getChildFragmentManager()));
		
		indicator.setViewPager(viewpager);
    }

    /**
     * Ignores negative indices, indices at or past the adapter's count, and calls made before
     * onViewCreated has set viewpager. For example, with 3 pages setPage(3) does nothing while
     * setPage(2) shows the last page.
     */
    public void setPage (int page) {
        if (page >= 0) {
            if (viewpager != null && page < viewpager.getAdapter().getCount()) {
                viewpager.setCurrentItem(page);
            }
        }
    }
}
