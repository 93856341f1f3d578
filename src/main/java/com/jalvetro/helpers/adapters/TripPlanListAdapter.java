/*
 * Shows TripPlan records in a recycler view, and setList swaps the whole list and redraws every
 * row.
 */
package com.jalvetro.helpers.adapters;

import com.jalvetro.models.TripPlan;

import java.util.List;

public class TripPlanListAdapter extends BaseRecyclerViewAdapter {

    public TripPlanListAdapter(List<TripPlan> data) {
        super(data);
    }
    public void setList(List<TripPlan> tripPlans) {
        super.setData(tripPlans);
        this.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The cast is needed because the base class is extended raw, without a type argument.
        return ((TripPlan)this.getData().get(position)).getId();
    }


}
