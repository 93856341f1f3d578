/*
 * Lets the user pick a region for a trip plan and then move on. Checking a button in the radio
 * group passes its tag string to the hosting TripPlanningActivity through setRegion. The proceed
 * button, when the layout has one, switches that activity to tab 2. The checked button's id is
 * saved under "region" and toggled back in onViewStateRestored, which runs after onViewCreated has
 * looked up radioGroup. newInstance puts the step number in the arguments under "step".
 */
package com.jalvetro.views;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvetro.biscayne.R;
import com.jalvetro.biscayne.TripPlanningActivity;
import com.gc.materialdesign.views.ButtonFlat;

import net.soulwolf.widget.materialradio.MaterialRadioButton;
import net.soulwolf.widget.materialradio.MaterialRadioGroup;
import net.soulwolf.widget.materialradio.listener.OnCheckedChangeListener;

public class TripPlanGeographyFragment extends TripPlanningBaseFragment {
    private MaterialRadioGroup radioGroup;

    public static TripPlanGeographyFragment newInstance(int step) {
        TripPlanGeographyFragment fragment = new TripPlanGeographyFragment();
        Bundle args = new Bundle();
        args.putInt("step", step);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.trip_planning_geography_fragment, container, false);
        registerScrollView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A layout without geography_info_group leaves radioGroup null, so selection, saving and
        // restoring are all skipped.
        radioGroup = (MaterialRadioGroup)view.findViewById(R.id.geography_info_group);
        if (radioGroup != null) {
            radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(MaterialRadioGroup materialRadioGroup, int checkedId) {
                    FragmentActivity activity = getActivity();
                    View button = materialRadioGroup.findViewById(checkedId);
                    // Choosing a region only records it on the activity; unlike the explorer-type
                    // step, nothing else on screen changes.
                    if (activity != null && activity instanceof TripPlanningActivity && button != null) {
                        ((TripPlanningActivity)activity).setRegion((String)button.getTag());
                    }
                }
            });
        }

        // The proceed button is optional in the layout, and without it this step offers no way
        // forward of its own.
        ButtonFlat proceedButton = (ButtonFlat)view.findViewById(R.id.proceed_start_button);
        if (proceedButton != null) {
            // The label is the trip_planning_proceed_button_text string used as a format pattern,
            // with the trip_planning_proceed_button_text_tag_step string as its argument.
            proceedButton.setText(String.format(getString(R.string.trip_planning_proceed_button_text), getString(R.string.trip_planning_proceed_button_text_tag_step)));
            proceedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentActivity activity = getActivity();
                    // The click goes to tab 2 whether or not a region has been picked.
                    if (activity != null && activity instanceof TripPlanningActivity) {
                        ((TripPlanningActivity)activity).goToTab(2);
                    }
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (radioGroup != null) {
            // The id is written even when nothing is checked; the restore step below skips only
            // -1.
            outState.putInt("region", radioGroup.getCheckedRadioButtonId());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (radioGroup != null && savedInstanceState != null) {
            int id = savedInstanceState.getInt("region", -1);
            if (id != -1) {
                // XML ids stay the same when the layout is inflated again, so the saved int finds
                // the matching button in the new group.
                MaterialRadioButton button = (MaterialRadioButton)radioGroup.findViewById(id);
                if (button != null) {
                    button.toggle();
                }
            }
        }
    }
}
