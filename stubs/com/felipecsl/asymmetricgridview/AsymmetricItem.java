// Replacement for the rest of the AsymmetricGridView fork whose other files are in src/main (fork not served):
// an item that spans columns and rows of the grid.
package com.felipecsl.asymmetricgridview;

import android.os.Parcelable;

public interface AsymmetricItem extends Parcelable {
  int getColumnSpan();

  int getRowSpan();
}
