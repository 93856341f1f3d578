/*
 * Shows the first onboarding page from the layout chosen in onCreate and wires its start button to
 * swap in the tour steps.
 */
package com.jalvetro.views;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvetro.biscayne.R;

/**
 * First onboarding page: welcomes the user and starts the tour (or skips it)
 */

public class OnboardingWelcomeFragment extends OnboardingBaseFragment {

    public static OnboardingWelcomeFragment newInstance() {
        // Takes no arguments, since the page needs no data passed in.
        return new OnboardingWelcomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set layout here to enable configuration changes
        layout = R.layout.fragment_onboarding_welcome;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment manager adds the view to the container
        // itself.
        View v = inflater.inflate(layout, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatButton startButton = (AppCompatButton)view.findViewById(R.id.tour_start);
        // The null check lets a layout without tour_start still show, just with no button to move
        // on.
        if (startButton != null) {
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // show the tour pages in place of the welcome page
                    if (getActivity() != null) {
                        // Going on the back stack means Back returns to this page. The replace
                        // targets onboarding_container, so the hosting activity's layout needs
                        // that id.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.onboarding_container, new OnboardingStepsFragment())
                                .addToBackStack(null)
                                .commit();
                    }
                }
            });
        }
    }
}
