/*
 * Acts as one step of the trip-planning flow: a screen of activity switches whose labels get the
 * content-area font. Turning a switch on or off adds or removes the interest named by that
 * switch's tag in the hosting TripPlanningActivity. The next button, labelled with the trip
 * summary title, asks the host to switch to tab 3. Each host callback runs only when the fragment
 * is attached to a TripPlanningActivity.
 */
package com.jalvetro.views;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalvetro.biscayne.R;
import com.jalvetro.biscayne.TripPlanningActivity;
import com.jalvetro.helpers.FontLoader;
import com.jalvetro.helpers.ViewUtils;
import com.gc.materialdesign.views.ButtonFlat;

public class TripPlanActivitiesFragment extends TripPlanningBaseFragment
{
    /**
     * Only used to apply the font. Its order is not tied to the switches array, which drives the
     * listeners.
     */
    private int[] iconLabels = {R.id.hikinglabel, R.id.bikinglabel, R.id.biddinglabel, R.id.kayakinglabel,
            R.id.canoeinglabel, R.id.geocachinglabel, R.id.paddlinglabel, R.id.meetinglabel, R.id.schoollabel, R.id.yogalabel};

    private int[] switches= {R.id.hiking, R.id.biking, R.id.bidding, R.id.kayaking,
            R.id.canoeing, R.id.geocaching, R.id.paddling,
            R.id.meetup, R.id.schoolexcursion, R.id.yoga};


    public TripPlanActivitiesFragment() {}

    /**
     * Stores the step number in the arguments under the key "step", so it survives fragment
     * recreation.
     */
    public static TripPlanActivitiesFragment newInstance(int step) {
        TripPlanActivitiesFragment fragment = new TripPlanActivitiesFragment();
        Bundle args = new Bundle();
        args.putInt( "step", step );
        fragment.setArguments( args );
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_trip_planner_activities, container, false);
        registerScrollView(rootView);
        for(int i = 0; i < iconLabels.length; i++) {
            TextView label = (TextView) rootView.findViewById(iconLabels[i]);
            // Ids missing from the inflated layout give null and are skipped.
            if(null != label) label.setTypeface(FontLoader.contentAreaFontTypeface(rootView.getContext()));
        }

        return rootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        for(int i = 0; i < switches.length; i++) {
            SwitchCompat switchButton = (SwitchCompat) view.findViewById(switches[i]);
            if(null != switchButton) {
                // One listener per switch. The interest comes from the switch's view tag, not its
                // id, so a switch without a non-blank string tag changes nothing.
                switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        FragmentActivity activity = getActivity();
                        // The instanceof check also rejects a null activity, which covers a switch
                        // change that arrives after the fragment has been detached.
                        if(null != activity && activity instanceof TripPlanningActivity) {
                            final String interest = (String) compoundButton.getTag();
                            if(!ViewUtils.checkBlank(interest)) {
                                if(isChecked) {
                                    ((TripPlanningActivity) activity).addActivity(interest);
                                } else {
                                    ((TripPlanningActivity) activity).removeActivity(interest);
                                }
                            }
                        }
                    }
                });
            }
        }

        ButtonFlat proccedbtn = (ButtonFlat) view.findViewById(R.id.nextbutton);
        if(null != proccedbtn) {
            // The string resource is a format pattern, and the summary title fills its
            // placeholder.
            proccedbtn.setText(String.format(getString(R.string.next_to_href), getString(R.string.trip_summary_title)));
            proccedbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentActivity activity = getActivity();
                    if(null != activity && activity instanceof TripPlanningActivity) {
                        ((TripPlanningActivity)activity).goToTab(3);
                    }
                }
            });
        }
    }
}
