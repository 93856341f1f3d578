/*
 * Lets the user pick an explorer type as the last trip-planning step. Checking a button in the
 * radio group sends that button's tag string to the hosting TripPlanningActivity through
 * setExplorerType. When this fragment is nested in a CreateTripPlanFragment, the check also makes
 * that parent show its done button. The checked id is saved under "type" and toggled back in
 * onViewStateRestored, which runs after onViewCreated has stored radioGroup. newInstance puts the
 * step number in the arguments under "step".
 */
package com.jalvetro.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvetro.biscayne.R;
import com.jalvetro.biscayne.TripPlanningActivity;

import net.soulwolf.widget.materialradio.MaterialRadioButton;
import net.soulwolf.widget.materialradio.MaterialRadioGroup;
import net.soulwolf.widget.materialradio.listener.OnCheckedChangeListener;

public class TripPlanExplorerTypeFragment extends TripPlanningBaseFragment {
    private MaterialRadioGroup radioGroup;

    public static TripPlanExplorerTypeFragment newInstance(int step) {
        TripPlanExplorerTypeFragment fragment = new TripPlanExplorerTypeFragment();
        Bundle args = new Bundle();
        args.putInt("step", step);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.trip_planning_explorer_type_fragment, container, false);
        registerScrollView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A layout without explorer_type_group leaves radioGroup null, and then the listener, save
        // and restore steps are all skipped.
        radioGroup = (MaterialRadioGroup)view.findViewById(R.id.explorer_type_group);
        if (radioGroup != null) {
            radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(MaterialRadioGroup materialRadioGroup, int checkedId) {
                    FragmentActivity activity = getActivity();
                    // The checked id is turned back into its view so that its tag can be read; a
                    // tag that is not a String makes the cast below throw.
                    View button = materialRadioGroup.findViewById(checkedId);
                    // A detached fragment, or a host other than TripPlanningActivity, ignores the
                    // check, and no done button is shown either.
                    if (activity != null && activity instanceof TripPlanningActivity && button != null) {
                        ((TripPlanningActivity)activity).setExplorerType((String)button.getTag());

                        // last page: the plan can be created now
                        Fragment parent = getParentFragment();
                        // Used as a top-level fragment, the type is still recorded, but there is
                        // no parent to show a done button.
                        if (parent != null && parent instanceof CreateTripPlanFragment) {
                            ((CreateTripPlanFragment)parent).displayDoneButton();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (radioGroup != null) {
            // The id is written even when no button is checked; the restore step skips only the
            // value -1.
            outState.putInt("type", radioGroup.getCheckedRadioButtonId());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (radioGroup != null && savedInstanceState != null) {
            // A missing key gives -1, as does a saved -1, and either leaves the group as it was
            // inflated.
            int id = savedInstanceState.getInt("type", -1);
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
