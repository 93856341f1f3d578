// Replacement for the AsymmetricGridView fork's grid adapter (fork not served, its other files are in src/main).
package com.felipecsl.asymmetricgridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Wraps a ListAdapter of {@link AsymmetricItem}s and lays its items in rows, left to right, each as wide as
 * its column span; a row span makes a cell that many rows tall inside its own row.
 */
public class AsymmetricGridViewAdapter extends BaseAdapter
    implements AGVBaseAdapter<RecyclerView.ViewHolder>, WrapperListAdapter {

  private final AsymmetricGridView listView;
  private final ListAdapter wrappedAdapter;
  private final PoolObjectFactory<LinearLayout> rowFactory;
  // item positions of each row
  private final List<List<Integer>> rows = new ArrayList<>();

  public AsymmetricGridViewAdapter(Context context, AsymmetricGridView listView,
      ListAdapter adapter) {
    this.listView = listView;
    this.wrappedAdapter = adapter;
    this.rowFactory = new LinearLayoutPoolObjectFactory(context);
    adapter.registerDataSetObserver(new DataSetObserver() {
      @Override public void onChanged() {
        notifyDataSetChanged();
      }

      @Override public void onInvalidated() {
        notifyDataSetInvalidated();
      }
    });
    computeRows();
  }

  /**
   * Fills each row from the left with the next items that fit; with reordering allowed a later item
   * may fill a gap that the next one is too wide for.
   */
  private void computeRows() {
    rows.clear();
    int columns = listView.getNumColumns();
    List<Integer> pending = new ArrayList<>();
    for (int i = 0; i < getActualItemCount(); i++) {
      pending.add(i);
    }
    while (!pending.isEmpty()) {
      List<Integer> row = new ArrayList<>();
      int free = columns;
      for (Iterator<Integer> it = pending.iterator(); it.hasNext() && free > 0; ) {
        int position = it.next();
        int span = columnSpan(position);
        if (span <= free) {
          row.add(position);
          it.remove();
          free -= span;
        } else if (!listView.isAllowReordering()) {
          break;
        }
      }
      rows.add(row);
    }
  }

  private int columnSpan(int position) {
    return Math.max(1, Math.min(getItem(position).getColumnSpan(), listView.getNumColumns()));
  }

  @Override public void notifyDataSetChanged() {
    computeRows();
    super.notifyDataSetChanged();
  }

  @Override public int getCount() {
    return rows.size();
  }

  @Override public AsymmetricItem getItem(int position) {
    return (AsymmetricItem) wrappedAdapter.getItem(position);
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override public int getActualItemCount() {
    return wrappedAdapter.getCount();
  }

  @Override public ListAdapter getWrappedAdapter() {
    return wrappedAdapter;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    LinearLayout row = convertView instanceof LinearLayout
        ? (LinearLayout) convertView : rowFactory.createObject();
    row.removeAllViews();
    row.setOrientation(LinearLayout.HORIZONTAL);
    row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    for (int itemPosition : rows.get(position)) {
      AsymmetricViewHolder<RecyclerView.ViewHolder> holder = onCreateAsymmetricViewHolder(
          wrappedAdapter.getItemViewType(itemPosition), row, itemPosition);
      onBindAsymmetricViewHolder(holder, row, itemPosition);
    }
    return row;
  }

  /** Makes the item's view with the wrapped adapter. */
  @Override public AsymmetricViewHolder<RecyclerView.ViewHolder> onCreateAsymmetricViewHolder(
      int viewType, ViewGroup parent, int position) {
    return new AsymmetricViewHolder<>(wrappedAdapter.getView(position, null, parent));
  }

  /** Puts the item's view into its row, sized by its spans, and passes its clicks to the grid. */
  @Override public void onBindAsymmetricViewHolder(
      AsymmetricViewHolder<RecyclerView.ViewHolder> holder, ViewGroup parent, final int position) {
    AsymmetricItem item = getItem(position);
    int columnSpan = columnSpan(position);
    int rowSpan = Math.max(1, item.getRowSpan());
    int spacing = listView.getRequestedHorizontalSpacing();
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        columnSpan * listView.getColumnWidth() + (columnSpan - 1) * spacing,
        rowSpan * listView.getColumnWidth() + (rowSpan - 1) * listView.getDividerHeight());
    params.leftMargin = parent.getChildCount() > 0 ? spacing : 0;
    View view = holder.itemView;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        listView.fireOnItemClick(position, v);
      }
    });
    parent.addView(view, params);
  }
}
