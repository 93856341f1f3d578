/*
 * Tour page that asks the user to choose between a clustered and an individual map display.
 * newInstance stores the page index in the arguments, onCreate sets the layout so the base class
 * can rebuild it on a configuration change, and onViewCreated adds the two choice buttons on top
 * of the base skip button. Each choice writes the clustering preference, logs the choice to
 * Flurry, and then advances the tour through buttonPressed. A separate view event is logged on
 * every resume.
 */
package com.jalvetro.views;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvetro.biscayne.R;
import com.jalvetro.helpers.PrefsHelper;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

/**
 * Content iteration fragment, onboarding page
 */

public class OnboardingMapFragment extends OnboardingBaseFragment {

    /**
     * The index stored under "page" is what OnboardingBaseFragment.onCreate reads back; without
     * arguments the page falls back to 0.
     */
    public static OnboardingMapFragment newInstance (int page) {
        OnboardingMapFragment frg = new OnboardingMapFragment();

        Bundle args = new Bundle();
        args.putInt("page",page);
        frg.setArguments(args);
        return frg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set layout here to enable configuration changes
        layout = R.layout.fragment_onboarding_map;
    }

    /**
     * Inflates the layout id set in onCreate, which the fragment lifecycle runs first; a null
     * layout here would throw when unboxed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(layout, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base call wires the skip button. This method also runs again after a
        // configuration-change rebuild, so these listeners get reattached to the new buttons.
        super.onViewCreated(view, savedInstanceState);

        AppCompatButton clusteredButton = (AppCompatButton)view.findViewById(R.id.tour_map_style_clustered);
        // Each choice button is optional; when one is missing, the other still gets its listener.
        if (clusteredButton != null) {
            clusteredButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // this user has opted for a clustered map app experience
                    if (getActivity() != null) {
                        // turn clustering on
                        PrefsHelper.setClusteringEnabled(getActivity(), true);

                        // Logged under the app-preference axis with the map value; the individual
                        // button below logs the other value instead.
                        HashMap<String,String> params = new HashMap<>();
                        params.put(getString(R.string.flurry_axis_app_preference), getString(R.string.flurry_app_preference_map));
                        FlurryAgent.logEvent(getString(R.string.flurry_explore_tour_app_preference), params);

                        // Advances only after the preference is stored and logged; with a host
                        // other than BootstrapActivity this does nothing.
                        buttonPressed();
                    }
                }
            });
        }

        AppCompatButton individualButton = (AppCompatButton)view.findViewById(R.id.tour_map_style_individual);
        if (individualButton != null) {
            individualButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // this user has opted for a non-clustered map app experience
                    if (getActivity() != null) {
                        // turn clustering off
                        PrefsHelper.setClusteringEnabled(getActivity(), false);

                        HashMap<String,String> params = new HashMap<>();
                        params.put(getString(R.string.flurry_axis_app_preference), getString(R.string.flurry_app_preference_other));
                        FlurryAgent.logEvent(getString(R.string.flurry_explore_tour_app_preference), params);

                        buttonPressed();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logged on every resume, so returning to this page counts again.
        FlurryAgent.logEvent(getString(R.string.flurry_explore_tour_map));
    }
}
