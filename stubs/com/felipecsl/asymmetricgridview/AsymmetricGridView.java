// Replacement for the AsymmetricGridView fork's grid view (fork not served, its other files are in src/main).
package com.felipecsl.asymmetricgridview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows hold the items of an {@link AsymmetricGridViewAdapter} side by side, by column span.
 */
public class AsymmetricGridView extends ListView implements AsymmetricView {

  private OnItemClickListener onItemClickListener;
  private AsymmetricGridViewAdapter gridAdapter;
  private int requestedColumnCount = 1;
  private int requestedHorizontalSpacing;
  private boolean allowReordering;
  private boolean dividersVisible;
  private int columnWidth;

  public AsymmetricGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setDivider(null);
  }

  /** Item clicks come from the cells (see {@link #fireOnItemClick}), with the wrapped adapter's positions. */
  @Override public void setOnItemClickListener(OnItemClickListener listener) {
    onItemClickListener = listener;
  }

  @Override public void setAdapter(ListAdapter adapter) {
    gridAdapter = adapter instanceof AsymmetricGridViewAdapter
        ? (AsymmetricGridViewAdapter) adapter : null;
    super.setAdapter(adapter);
  }

  /** Rows are parted by a gap as high as the horizontal spacing when dividers are visible. */
  public void setDividersVisible(boolean visible) {
    dividersVisible = visible;
    updateDividers();
  }

  public void setRequestedColumnCount(int count) {
    int newCount = Math.max(1, count);
    if (newCount != requestedColumnCount) {
      requestedColumnCount = newCount;
      relayoutRows();
    }
  }

  public void setRequestedHorizontalSpacing(int spacing) {
    requestedHorizontalSpacing = spacing;
    updateDividers();
    relayoutRows();
  }

  public void setAllowReordering(boolean allowReordering) {
    this.allowReordering = allowReordering;
    relayoutRows();
  }

  private void updateDividers() {
    if (dividersVisible) {
      setDivider(new ColorDrawable(Color.TRANSPARENT));
      setDividerHeight(requestedHorizontalSpacing);
    } else {
      setDivider(null);
    }
  }

  private void relayoutRows() {
    if (gridAdapter != null) {
      gridAdapter.notifyDataSetChanged();
    }
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
    int newColumnWidth = Math.max(0, (width - (getNumColumns() - 1) * requestedHorizontalSpacing)
        / getNumColumns());
    if (newColumnWidth != columnWidth) {
      columnWidth = newColumnWidth;
      relayoutRows();
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override public void fireOnItemClick(int position, View view) {
    if (onItemClickListener != null) {
      onItemClickListener.onItemClick(this, view, position, getItemIdOf(position));
    }
  }

  @Override public boolean fireOnItemLongClick(int position, View view) {
    OnItemLongClickListener listener = getOnItemLongClickListener();
    return listener != null
        && listener.onItemLongClick(this, view, position, getItemIdOf(position));
  }

  private long getItemIdOf(int position) {
    return gridAdapter != null ? gridAdapter.getWrappedAdapter().getItemId(position) : position;
  }

  @Override public boolean isAllowReordering() {
    return allowReordering;
  }

  /**
   * This stub always returns false, unlike the library's grid, which returns the value that
   * setDebugging set.
   */
  @Override public boolean isDebugging() {
    return false;
  }

  @Override public boolean hasVisibleDividers() {
    return dividersVisible;
  }

  @Override public int getNumColumns() {
    return requestedColumnCount;
  }

  @Override public int getColumnWidth() {
    return columnWidth;
  }

  @Override public int getRequestedHorizontalSpacing() {
    return requestedHorizontalSpacing;
  }
}
