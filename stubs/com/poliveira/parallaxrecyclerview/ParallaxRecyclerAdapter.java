// Replacement for ParallaxRecyclerAdapter (android-parallax-recyclerview, not served): a header row with parallax.
package com.poliveira.parallaxrecyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * A RecyclerView adapter whose first row is a header that scrolls at half speed; subclasses make and bind the
 * data rows through the *Impl methods, with positions into {@link #getData()}.
 */
public abstract class ParallaxRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /** Told how far the header has scrolled: as a share of its height and in pixels. */
  public interface OnParallaxScroll {
    void onParallaxScroll(float percentage, float offset, View parallax);
  }

  private static final int VIEW_TYPE_HEADER = Integer.MIN_VALUE;
  private static final int VIEW_TYPE_ITEM = 1;

  private List<T> data;
  // the header's row, holding the header view
  private FrameLayout header;
  private View headerView;
  private OnParallaxScroll parallaxScroll;
  private boolean shouldClipView = true;

  public ParallaxRecyclerAdapter(List<T> data) {
    this.data = data;
  }

  public abstract void onBindViewHolderImpl(RecyclerView.ViewHolder viewHolder,
      ParallaxRecyclerAdapter<T> adapter, int i);

  public abstract RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup viewGroup,
      ParallaxRecyclerAdapter<T> adapter, int i);

  public abstract int getItemCountImpl(ParallaxRecyclerAdapter<T> adapter);

  public List<T> getData() {
    return data;
  }

  public void setData(List<T> data) {
    this.data = data;
    notifyDataSetChanged();
  }

  public boolean hasHeader() {
    return header != null;
  }

  public void setOnParallaxScroll(OnParallaxScroll parallaxScroll) {
    this.parallaxScroll = parallaxScroll;
  }

  /** Whether the moving header is cut to its row; when not, it may draw over the rows below. */
  public void setShouldClipView(boolean shouldClipView) {
    this.shouldClipView = shouldClipView;
    if (header != null) {
      header.setClipChildren(shouldClipView);
    }
  }

  /** Makes {@code headerView} the first row of {@code recyclerView} and moves it as the list scrolls. */
  public void setParallaxHeader(View headerView, final RecyclerView recyclerView) {
    this.headerView = headerView;
    header = new FrameLayout(headerView.getContext());
    header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    header.setClipChildren(shouldClipView);
    header.addView(headerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
      final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
      final GridLayoutManager.SpanSizeLookup itemSpans = grid.getSpanSizeLookup();
      grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override public int getSpanSize(int position) {
          return position == 0 && hasHeader() ? grid.getSpanCount()
              : itemSpans.getSpanSize(position - (hasHeader() ? 1 : 0));
        }
      });
    }
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrolled(RecyclerView rv, int dx, int dy) {
        if (header != null && header.getParent() == rv) {
          translateHeader(-header.getTop());
        }
      }
    });
    notifyDataSetChanged();
  }

  private void translateHeader(float offset) {
    headerView.setTranslationY(offset / 2f);
    if (parallaxScroll != null) {
      float percentage = header.getHeight() > 0 ? Math.min(1f, offset / header.getHeight()) : 0f;
      parallaxScroll.onParallaxScroll(percentage, offset, headerView);
    }
  }

  @Override public int getItemViewType(int position) {
    return position == 0 && hasHeader() ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == VIEW_TYPE_HEADER) {
      if (header.getParent() != null) {
        ((ViewGroup) header.getParent()).removeView(header);
      }
      return new RecyclerView.ViewHolder(header) {
      };
    }
    return onCreateViewHolderImpl(parent, this, viewType);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (hasHeader()) {
      if (position == 0) {
        return;
      }
      position--;
    }
    onBindViewHolderImpl(holder, this, position);
  }

  @Override public int getItemCount() {
    return getItemCountImpl(this) + (hasHeader() ? 1 : 0);
  }
}
