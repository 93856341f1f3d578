/*
 * Holds a list for a RecyclerView and passes row creation and binding to a RecyclerAdapterMethods
 * supplied by the screen. implementRecyclerAdapterMethods must be called before the RecyclerView
 * asks for rows, because both calls go straight to that object.
 */
package com.jalvetro.helpers.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // the screen that uses the adapter makes and binds its rows
    public interface RecyclerAdapterMethods {
        void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position);
        RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);
    }

    private List<T> data;
    private RecyclerAdapterMethods recyclerAdapterMethods;

    public BaseRecyclerViewAdapter(List<T> data) {
        this.data = data;
    }

    public List<T> getData() {
        return this.data;
    }

    public void setData(List<T> data) {
        this.data = data;
        // Redraws every row, since no finer change is known.
        this.notifyDataSetChanged();
    }

    public void implementRecyclerAdapterMethods(RecyclerAdapterMethods recyclerAdapterMethods) {
        this.recyclerAdapterMethods = recyclerAdapterMethods;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.recyclerAdapterMethods.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        this.recyclerAdapterMethods.onBindViewHolder(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return this.data == null ? 0 : this.data.size();
    }
}
