/*
 * Contract for querying the grid's layout values (columns, column width, spacing, dividers) and
 * forwarding item clicks and long clicks by position.
 */
package com.felipecsl.asymmetricgridview;

import android.view.View;

@SuppressWarnings("unused")
interface AsymmetricView {

  void fireOnItemClick(int position, View view);

  boolean fireOnItemLongClick(int position, View view);

  boolean isAllowReordering();

  boolean isDebugging();

  boolean hasVisibleDividers();

  int getDividerHeight();

  int getNumColumns();

  int getColumnWidth();

  int getRequestedHorizontalSpacing();
}
