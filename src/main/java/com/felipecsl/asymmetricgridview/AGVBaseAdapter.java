/*
 * Declares what an adapter must supply to the asymmetric grid: creating and binding wrapped view
 * holders by position, item lookup, view types, change notification and the real item count.
 */
package com.felipecsl.asymmetricgridview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

@SuppressWarnings("unused")
interface AGVBaseAdapter<T extends RecyclerView.ViewHolder> {
  void onBindAsymmetricViewHolder(AsymmetricViewHolder<T> holder, ViewGroup parent, int position);
  AsymmetricViewHolder<T> onCreateAsymmetricViewHolder(int viewType, ViewGroup parent,
      int position);
  AsymmetricItem getItem(int position);
  void notifyDataSetChanged();
  int getActualItemCount();
  int getItemViewType(int position);
}
