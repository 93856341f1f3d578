/*
 * Shared base for onboarding tour pages: it reads the page index from the fragment arguments,
 * wires an optional skip button, and can re-inflate its layout when the configuration changes.
 * Subclasses set the protected layout resource in their own onCreate, which turns on the refresh
 * path. buttonPressed lets a subclass advance the tour from its own controls. Skipping and
 * advancing reach the host only when it is a BootstrapActivity; with any other host, skipping only
 * logs its event and advancing does nothing.
 */
package com.jalvetro.views;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvetro.biscayne.BootstrapActivity;
import com.jalvetro.biscayne.R;
import com.flurry.android.FlurryAgent;
import com.gc.materialdesign.views.ButtonFlat;

import java.util.HashMap;

/**
 * Content iteration fragment, onboarding page (used for basic onboarding)
 */

public class OnboardingBaseFragment extends Fragment {

    /**
     * Index of this page within the tour. It is sent to BootstrapActivity.advanceTour and logged
     * as the duration value when the tour is skipped.
     */
    protected int page;

    // Page layout object, set in child's onCreate if not null attempts layout refresh
    protected Integer layout;

    public OnboardingBaseFragment() {
        // Layout set in child's onCreate
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // calls onCreate
        super.onCreate(savedInstanceState);

        try {
            // getArguments() returns null when no Bundle was set, which throws here, and the catch
            // turns that into page 0; a missing "page" key also gives 0 through the default.
            page = getArguments().getInt("page", 0);
        }
        catch (Exception e) {
            page = 0;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButtonFlat buttonFlat = (ButtonFlat)view.findViewById(R.id.tour_skip);

        // The skip button is optional: a layout without R.id.tour_skip simply gets no listener.
        if (buttonFlat != null) {
            buttonFlat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // tell bootstrap that this user has skipped the tour
                    if (getActivity() != null && getActivity() instanceof BootstrapActivity) {
                        ((BootstrapActivity)getActivity()).setTourComplete();
                    }

                    HashMap<String,String> params = new HashMap<>();
                    // Records how far the user got before skipping; for example, skipping on page
                    // 2 logs "2" under the duration axis.
                    params.put(getString(R.string.flurry_axis_duration), String.valueOf(page));
                    FlurryAgent.logEvent(getString(R.string.flurry_explore_tour_skip), params);
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);

        // Refresh layout on configuration change, if layout object is initiated
        if (layout != null) {
            // Clear and redraw view
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
            // The fragment's root view is reused as the container, so this cast needs that root to
            // be a ViewGroup. Inflating the same layout id again picks up resources for the new
            // configuration.
            ViewGroup container = (ViewGroup) getView();
            View v = inflater.inflate(layout, container, false);
            if (container != null) {
                container.removeAllViews();
                container.addView(v);
                // Listeners are attached again because the freshly inflated children have none,
                // and null stands for no saved state. Through virtual dispatch, a subclass's
                // onViewCreated runs here too.
                onViewCreated(container, null);
            }
        }
    }

    /**
     * Hook for subclass buttons: asks the bootstrap activity to move on from this page's index.
     */
    protected void buttonPressed() {
        if (getActivity() != null && getActivity() instanceof BootstrapActivity) {
            ((BootstrapActivity)getActivity()).advanceTour(page);
        }
    }
}
