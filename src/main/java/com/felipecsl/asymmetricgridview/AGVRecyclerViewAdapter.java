package com.felipecsl.asymmetricgridview;

import android.support.v7.widget.RecyclerView;

/**
 * An adapter for RecyclerView
 *
 * @param <VH> view holder
 */
public abstract class AGVRecyclerViewAdapter<VH extends RecyclerView.ViewHolder>
    extends RecyclerView.Adapter<VH> {

  /**
   * Gets an {@link AsymmetricItem} for the specified {@code position}, then update
   * {@link AGVBaseAdapter#onBindAsymmetricViewHolder(
   * AsymmetricViewHolder, android.view.ViewGroup, int)}
   * to properly display the same
   *
   * @param position position to get the item from
   * @return item
   */
  public abstract AsymmetricItem getItem(int position);
}
