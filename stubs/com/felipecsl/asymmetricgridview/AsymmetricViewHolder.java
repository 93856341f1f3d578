// Replacement for the AsymmetricGridView fork's item holder (fork not served, its other files are in src/main).
package com.felipecsl.asymmetricgridview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class AsymmetricViewHolder<VH extends RecyclerView.ViewHolder> extends RecyclerView.ViewHolder {

  public AsymmetricViewHolder(View itemView) {
    super(itemView);
  }
}
