/*
 * First step of the trip-planning flow: the user picks a start date no earlier than today, names
 * the plan, and moves on. Each input is pushed at once to the host TripPlanningActivity through
 * setDate and setName, and the button asks it to show tab 1. Every callback first checks that the
 * host is a TripPlanningActivity and does nothing otherwise. The button label depends on the app's
 * package name.
 */
package com.jalvetro.views;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalvetro.biscayne.R;
import com.jalvetro.biscayne.TripPlanningActivity;
import com.gc.materialdesign.views.ButtonFlat;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.Date;

public class TripPlanStartFragment extends TripPlanningBaseFragment {
    private MaterialCalendarView calendarView;

    /**
     * The step is stored under "step", which TripPlanningBaseFragment reads back in onCreate.
     */
    public static TripPlanStartFragment newInstance(int step) {
        TripPlanStartFragment fragment = new TripPlanStartFragment();
        Bundle args = new Bundle();
        args.putInt("step", step);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.trip_planning_start_fragment, container, false);
        // Registering the scroll view lets the pager header react to this page's scrolling.
        registerScrollView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        calendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);
        if (calendarView != null) {
            Date today = new Date();
            // Days before today cannot be selected.
            calendarView.state().edit().setMinimumDate(today).commit();
            calendarView.getSelectedDate();

            // The date is forwarded whatever the selected flag says.
            calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
                @Override
                public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                    FragmentActivity activity = getActivity();
                    if (activity != null && activity instanceof TripPlanningActivity) {
                        ((TripPlanningActivity)activity).setDate(date.getDate());
                    }
                }
            });
        }

        EditText nameText = (EditText)view.findViewById(R.id.trip_plan_name);
        if (nameText != null) {
            // Only afterTextChanged acts. The whole current text, which may be empty, is sent
            // after every edit.
            nameText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    FragmentActivity activity = getActivity();
                    if (activity != null && activity instanceof TripPlanningActivity) {
                        ((TripPlanningActivity)activity).setName(s.toString());
                    }
                }
            });
        }

        ButtonFlat proceedButton = (ButtonFlat)view.findViewById(R.id.proceed_start_button);
        if (proceedButton != null) {
            // Packages ending in "parks.free" or "parks.amazon" get a label naming the geography
            // step, and all others a label naming the time step. The click target is tab 1 in both
            // cases.
            boolean isGeographicEnabled = view.getContext().getPackageName().endsWith("parks.free") ||
                    view.getContext().getPackageName().endsWith("parks.amazon");
            if (isGeographicEnabled) {
                proceedButton.setText(String.format(getString(R.string.trip_planning_proceed_button_text), getString(R.string.trip_planning_proceed_button_text_geography_step)));
            } else {
                proceedButton.setText(String.format(getString(R.string.trip_planning_proceed_button_text), getString(R.string.trip_planning_proceed_button_text_time_step)));
            }

            proceedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tab 1 is the step that follows this one.
                    FragmentActivity activity = getActivity();
                    if (activity != null && activity instanceof TripPlanningActivity) {
                        ((TripPlanningActivity)activity).goToTab(1);
                    }
                }
            });
        }
    }

    /**
     * After recreation, any date the calendar holds is sent again, so the activity's date matches
     * the widget even if no selection event fires.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (calendarView != null) {
            // Null means no date is selected, and then the activity is left unchanged.
            CalendarDay date = calendarView.getSelectedDate();
            if (date != null) {
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof TripPlanningActivity) {
                    ((TripPlanningActivity)activity).setDate(date.getDate());
                }
            }
        }
    }
}
