// Replacement for MaterialViewPager (library not served): a coloured header with a picture, tabs and a ViewPager.
package com.github.florent37.materialviewpager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.florent37.materialviewpager.header.HeaderDesign;

import java.util.Map;
import java.util.WeakHashMap;

public class MaterialViewPager extends LinearLayout {

  /** Gives the header design of each page. */
  public interface Listener {
    HeaderDesign getHeaderDesign(int page);
  }

  /** The tabs above the pages. */
  public static class TabStrip extends TabLayout {

    TabStrip(Context context) {
      super(context);
    }

    public void setViewPager(ViewPager viewPager) {
      setupWithViewPager(viewPager);
    }
  }

  private static final int HEADER_HEIGHT_DP = 128;
  // the pager of each activity, for MaterialViewPagerHelper
  private static final Map<Activity, MaterialViewPager> PAGERS = new WeakHashMap<>();

  private final FrameLayout header;
  private final ImageView headerImage;
  private final TabStrip tabStrip;
  private final ViewPager viewPager;
  private Listener listener;

  public MaterialViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);

    header = new FrameLayout(context);
    headerImage = new ImageView(context);
    headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    header.addView(headerImage, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT));
    // The header is always 128dp tall here and the view's custom header attributes are not read,
    // unlike the library, which takes the header height from the layout.
    int headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEADER_HEIGHT_DP,
        getResources().getDisplayMetrics());
    addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));

    tabStrip = new TabStrip(context);
    tabStrip.setTabMode(TabLayout.MODE_SCROLLABLE);
    tabStrip.setTabTextColors(0xB3FFFFFF, Color.WHITE);
    tabStrip.setSelectedTabIndicatorColor(Color.WHITE);
    addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    viewPager = new ViewPager(context);
    // a FragmentPagerAdapter needs a container id that stays the same when the view is made again: the
    // layout's id for this view, moved to a resource type that no resource uses
    viewPager.setId(getId() != NO_ID ? getId() | 0x00800000 : generateViewId());
    viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override public void onPageSelected(int position) {
        showHeaderDesign(position);
      }
    });
    addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
  }

  public ViewPager getViewPager() {
    return viewPager;
  }

  public TabStrip getPagerTitleStrip() {
    return tabStrip;
  }

  public void setMaterialViewPagerListener(Listener listener) {
    this.listener = listener;
    showHeaderDesign(viewPager.getCurrentItem());
  }

  /**
   * Colour and picture are swapped at once here, while the library fades from one header design to
   * the next.
   */
  private void showHeaderDesign(int page) {
    HeaderDesign design = listener != null ? listener.getHeaderDesign(page) : null;
    if (design != null) {
      int color = ContextCompat.getColor(getContext(), design.getColorRes());
      header.setBackgroundColor(color);
      tabStrip.setBackgroundColor(color);
      headerImage.setImageDrawable(design.getDrawable());
    }
  }

  /** Moves the header picture at half the page's scroll and fades it out over the header's height. */
  void onPageScrolled(int scrollY) {
    int offset = Math.max(0, Math.min(scrollY, header.getHeight()));
    headerImage.setTranslationY(offset / 2f);
    headerImage.setAlpha(header.getHeight() > 0 ? 1f - (float) offset / header.getHeight() : 1f);
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    Activity activity = findActivity(getContext());
    if (activity != null) {
      PAGERS.put(activity, this);
    }
  }

  @Override protected void onDetachedFromWindow() {
    Activity activity = findActivity(getContext());
    if (activity != null && PAGERS.get(activity) == this) {
      PAGERS.remove(activity);
    }
    super.onDetachedFromWindow();
  }

  static MaterialViewPager forActivity(Activity activity) {
    return PAGERS.get(activity);
  }

  private static Activity findActivity(Context context) {
    while (context instanceof ContextWrapper) {
      if (context instanceof Activity) {
        return (Activity) context;
      }
      context = ((ContextWrapper) context).getBaseContext();
    }
    return null;
  }
}
