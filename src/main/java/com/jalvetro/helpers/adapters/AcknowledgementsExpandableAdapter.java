/*
 * Shows acknowledgement groups in an expandable RecyclerView using the view holders from
 * AcknowledgementsFragment. The library calls the parent methods for group rows and the child
 * methods for entry rows. Each create method inflates its own row layout, and each bind method
 * hands the item to the holder's bind. Groups are cast to AcknowledgementItem and entries to
 * JSONObject, so every group's children must be JSONObject values or binding throws
 * ClassCastException.
 */
package com.jalvetro.helpers.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.jalvetro.biscayne.R;
import com.jalvetro.models.AcknowledgementItem;
import com.jalvetro.views.AcknowledgementsFragment;

import org.json.JSONObject;

import java.util.List;

/**
 * Acknowledgement groups that expand to their entries (name and licence text).
 */
public class AcknowledgementsExpandableAdapter extends ExpandableRecyclerAdapter<
        AcknowledgementsFragment.GroupViewHolder, AcknowledgementsFragment.ChildViewHolder> {

    private LayoutInflater inflater;

    public AcknowledgementsExpandableAdapter(Context context, List<AcknowledgementItem> parentItemList) {
        super(parentItemList);
        // The inflater is made once from the constructor's context and reused for every row.
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public AcknowledgementsFragment.GroupViewHolder onCreateParentViewHolder(ViewGroup parent) {
        // false leaves attaching the row to the RecyclerView, so inflate must not add it to
        // parent.
        View view = inflater.inflate(R.layout.list_item_acknowledgement_group, parent, false);
        return new AcknowledgementsFragment.GroupViewHolder(view);
    }

    @Override
    public AcknowledgementsFragment.ChildViewHolder onCreateChildViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.list_item_acknowledgement, parent, false);
        return new AcknowledgementsFragment.ChildViewHolder(view);
    }

    @Override
    public void onBindParentViewHolder(AcknowledgementsFragment.GroupViewHolder groupViewHolder, int position,
                                       ParentListItem parentListItem) {
        groupViewHolder.bind((AcknowledgementItem) parentListItem);
    }

    @Override
    public void onBindChildViewHolder(AcknowledgementsFragment.ChildViewHolder childViewHolder, int position,
                                      Object childListItem) {
        childViewHolder.bind((JSONObject) childListItem);
    }
}
