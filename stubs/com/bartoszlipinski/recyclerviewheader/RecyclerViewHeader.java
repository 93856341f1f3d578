// Replacement for RecyclerViewHeader 1.x (not served): a header over a RecyclerView's top that scrolls with it.
package com.bartoszlipinski.recyclerviewheader;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * A header laid over the top of a RecyclerView that keeps room above the first row and scrolls with it. The
 * RecyclerView's parent must be a FrameLayout or a RelativeLayout, where the header can lie over the list.
 */
public class RecyclerViewHeader extends FrameLayout {

  private RecyclerView recyclerView;

  private RecyclerViewHeader(Context context) {
    super(context);
  }

  public static RecyclerViewHeader fromXml(Context context, @LayoutRes int layoutRes) {
    RecyclerViewHeader header = new RecyclerViewHeader(context);
    LayoutInflater.from(context).inflate(layoutRes, header, true);
    return header;
  }

  public void attachTo(RecyclerView recycler) {
    ViewParent parent = recycler.getParent();
    if (!(parent instanceof FrameLayout) && !(parent instanceof RelativeLayout)) {
      throw new IllegalStateException(
          "RecyclerViewHeader needs a RecyclerView whose parent is a FrameLayout or a RelativeLayout");
    }
    recyclerView = recycler;
    ViewGroup group = (ViewGroup) parent;
    group.addView(this, group.indexOfChild(recycler) + 1,
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
          RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0) {
          outRect.top = getMeasuredHeight();
        }
      }
    });
    recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrolled(RecyclerView rv, int dx, int dy) {
        followList();
      }
    });
    recycler.addOnLayoutChangeListener(new OnLayoutChangeListener() {
      @Override public void onLayoutChange(View v, int left, int top, int right, int bottom,
          int oldLeft, int oldTop, int oldRight, int oldBottom) {
        followList();
      }
    });
    addOnLayoutChangeListener(new OnLayoutChangeListener() {
      @Override public void onLayoutChange(View v, int left, int top, int right, int bottom,
          int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (bottom - top != oldBottom - oldTop) {
          recyclerView.invalidateItemDecorations();
        }
        followList();
      }
    });
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (recyclerView != null && recyclerView.getMeasuredWidth() > 0) {
      widthMeasureSpec = MeasureSpec.makeMeasureSpec(recyclerView.getMeasuredWidth(), MeasureSpec.EXACTLY);
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /** Puts the header just above the list's first row (at the list's top when the list is empty). */
  private void followList() {
    int listTop = recyclerView.getTop();
    int headerTop;
    RecyclerView.ViewHolder first = recyclerView.findViewHolderForAdapterPosition(0);
    if (first != null) {
      headerTop = listTop + first.itemView.getTop() - getHeight();
    } else if (recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0) {
      headerTop = listTop + recyclerView.getPaddingTop();
    } else {
      headerTop = listTop - getHeight();
    }
    setTranslationX(recyclerView.getLeft() - getLeft());
    setTranslationY(headerTop - getTop());
    // don't draw the part that has scrolled above the list
    setClipBounds(headerTop < listTop ? new Rect(0, listTop - headerTop, getWidth(), getHeight()) : null);
  }
}
