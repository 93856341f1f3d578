/*
 * Shows one content area as a vertical list of region rows under a parallax header that features a
 * randomly picked point of interest with images. onCreateView opens a ContentDataSource, loads the
 * area by the id that newInstance stored in the arguments, loads its relations, and feeds the
 * area's regions to a ParallaxRecyclerAdapter. Each row's RegionCarouselViewHolder filters the
 * area's points of interest down to its region and shows them in a horizontal PoiListAdapter. The
 * data source is reopened in onResume and closed in onPause, and onResume also picks a new
 * featured point. Tapping a region swaps in a PoisGridFragment, tapping a point or the header
 * opens PoiDetailActivity, and the map menu item opens MapActivity.
 */
package com.jalvetro.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvetro.biscayne.MainActivity;
import com.jalvetro.biscayne.MapActivity;
import com.jalvetro.biscayne.ParkApplication;
import com.jalvetro.biscayne.PoiDetailActivity;
import com.jalvetro.biscayne.R;
import com.jalvetro.helpers.FontLoader;
import com.jalvetro.helpers.adapters.BaseRecyclerViewAdapter;
import com.jalvetro.helpers.adapters.PoiListAdapter;
import com.jalvetro.models.ContentArea;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.Image;
import com.jalvetro.models.Item;
import com.jalvetro.models.PointOfInterest;
import com.jalvetro.models.Region;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.flurry.android.FlurryAgent;
import com.poliveira.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RegionCarouselFragment extends Fragment {

	/**
	 * Log tag shared with the nested holders, which log URI errors under it.
	 */
	protected final static String TAG = RegionCarouselFragment.class.toString();

	private RecyclerView gridView;
    private View emptyView;
    /**
     * Read by the header click listener when the click happens, not when the listener is built, so
     * a new pick in onResume changes where the header leads.
     */
    private PointOfInterest featuredPOI = null;

	protected ContentDataSource dataSource;
    /**
     * Stays null when the id in the arguments matches no area; the adapter, header, title and map
     * code each check for that.
     */
    private ContentArea contentArea;

    private TextView headerTitleView;
    private SimpleDraweeView headerDraweeView;

	/**
	 * The id is stored under "content_area_id", the key onCreateView reads back, so the fragment
	 * must be created here rather than through the bare constructor.
	 */
	public static RegionCarouselFragment newInstance(long area_id) {
		RegionCarouselFragment fragment = new RegionCarouselFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("content_area_id", area_id);
		fragment.setArguments(bundle);
		return fragment;
	}

	public RegionCarouselFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag the fragment's options menu callbacks below are never called.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.bookmark_grid_fragment, container, false);

		// Open datasource
		dataSource = new ContentDataSource(getActivity());
		// Opened here for the lookups that follow; onPause closes it and onResume opens it again.
		dataSource.open();

		// Get ContentArea
        contentArea = dataSource.findContentArea(getArguments().getLong("content_area_id"));
        if(contentArea != null){
            // Done before getRegions and getPointsOfInterest are read below for the adapter, the
            // header and every row bind.
            contentArea.lazyLoadRelations(dataSource);
        }

		// Find the RecyclerView in the layout file, set it up.
        gridView = (RecyclerView) rootView.findViewById(R.id.region_carousel_recyclerview);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        gridView.setLayoutManager(llm);
        gridView.setHasFixedSize(false);

        //region adapter definition
        ParallaxRecyclerAdapter<Region> adapter = new ParallaxRecyclerAdapter<Region>(contentArea != null ? contentArea.getRegions() : new ArrayList<Region>()) {
            @Override
            public void onBindViewHolderImpl(RecyclerView.ViewHolder viewHolder, ParallaxRecyclerAdapter<Region> parallaxRecyclerAdapter, int i) {
                Region r = parallaxRecyclerAdapter.getData().get(i);
                RegionCarouselViewHolder holder = (RegionCarouselViewHolder) viewHolder;
                // The content area is passed along because each row picks its own points out of
                // the area's full list.
                holder.bindRegion(r, contentArea);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup viewGroup, ParallaxRecyclerAdapter<Region> parallaxRecyclerAdapter, int i) {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.region_carousel_item, viewGroup, false);
                final RegionCarouselViewHolder holder = new RegionCarouselViewHolder(v);
                // Final copy so the anonymous click listener can reach the adapter's data.
                final ParallaxRecyclerAdapter<Region> parallaxAdapter = parallaxRecyclerAdapter;
                v.setClickable(true);
                v.setFocusable(true);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getActivity is null once the fragment is detached, and then the tap is
                        // ignored.
                        if(getActivity() != null) {
                            int index = holder.getAdapterPosition();
                            // The adapter position counts the parallax header as a row, so one is
                            // taken off when a header is set; the first region sits at position 1
                            // and maps to data index 0.
                            index -= (parallaxAdapter.hasHeader() ? 1 : 0);
                            // The same region supplies the ids for the child grid and the long
                            // name for the title bar.
                            Region r = parallaxAdapter.getData().get(index);
                            ((ParkApplication) getActivity().getApplication()).setChildFragment((AppCompatActivity) getActivity(), PoisGridFragment.newInstance(contentArea.getId(), r.getId()));
                            //  update action bar title
                            if (getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).setupTitleBar(r.getLongName(contentArea, getActivity()), false);
                            }
                        }
                    }
                });

                return holder;
            }

            @Override
            public int getItemCountImpl(ParallaxRecyclerAdapter<Region> parallaxRecyclerAdapter) {
                // Counts regions only.
                return parallaxRecyclerAdapter.getData().size();
            }
        };
        //endregion
        //region adding header
        View header = inflater.inflate(R.layout.slider_header_fragment, gridView, false);
        // Both header views are kept in fields so onResume and the scroll callback can update them
        // later.
        headerTitleView = (TextView) header.findViewById(R.id.title_view);
        headerDraweeView = (SimpleDraweeView) header.findViewById(R.id.drawee_view);
        if(headerDraweeView != null) {
            // Aspect ratio is width over height: 2.16 by default, 4.92 when the device_width_dp
            // integer is above 6. A value of 7 gives 4.92 and 6 gives 2.16, so a 1080 px wide
            // header is 500 px tall at 2.16.
            float ratio = 2.16f;
            if(getResources().getInteger(R.integer.device_width_dp) > 6 ) {
                ratio = 4.92f;
            }
            headerDraweeView.setAspectRatio(ratio);

            // getRandomPOI returns only a point whose hasImages() is true, which is what the
            // get(0) below relies on.
            featuredPOI = getRandomPOI();
            if(featuredPOI != null) {
                Image headerImage = featuredPOI.getImages().get(0);

                if(headerImage != null) {
                    headerDraweeView.setImageURI(Uri.parse(headerImage.getUrl()));
                }
                // The title is made visible only when a featured point exists; otherwise it keeps
                // its layout visibility.
                if (headerTitleView != null)  {
                    headerTitleView.setVisibility(View.VISIBLE);
                    headerTitleView.setText(featuredPOI.getName());
                }
            }
            // Set even when no point was found, since onResume may pick one later; the click
            // checks featuredPOI at tap time.
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(featuredPOI != null) {
                        Intent targetIntent = new Intent(view.getContext(), PoiDetailActivity.class);
                        targetIntent.putExtra("poi_id", featuredPOI.getId());
                        targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        view.getContext().startActivity(targetIntent);
                    }
                }
            });
        }
        adapter.setParallaxHeader(header, gridView);
        adapter.setOnParallaxScroll(new ParallaxRecyclerAdapter.OnParallaxScroll() {
            @Override
            public void onParallaxScroll(float percentage, float offset, View parallax) {
                if(headerTitleView != null) {
                    // Moves the title by half the scroll offset, opposite to it; an offset of 100
                    // gives a translation of -50, so the text drifts slower than the list.
                    ViewCompat.setTranslationY(headerTitleView, (-offset * 0.5f));
                }
            }
        });
        //endregion
        gridView.setAdapter(adapter);

        // Empty view checks
        View emptyView = rootView.findViewById(R.id.empty_view);
        // The local view is stored in the emptyView field by setEmptyView, which then sets
        // visibility from the adapter's item count.
        if(emptyView != null){
            setEmptyView(emptyView);
        }

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Logs a page view with Flurry each time the fragment starts.
		FlurryAgent.onPageView();
	}


	@Override
	public void onResume() {
		super.onResume();
		// dataSource is null until onCreateView has run; otherwise this reopens what onPause
		// closed.
		if (dataSource != null)
			dataSource.open();

        // Show the content area name in the action bar
		if (getActivity() != null && getActivity() instanceof MainActivity && contentArea!=null) {
            // The commercial flag is passed to the title bar along with the area's human-readable
            // name.
            String title = contentArea.getHumanName(getActivity());
            ((MainActivity) getActivity()).setupTitleBar(title, contentArea.isCommercial());
		}
        //region change featured POI every onResume
        featuredPOI = getRandomPOI();
        if(featuredPOI != null) {
            Image headerImage = featuredPOI.getImages().get(0);
            if(headerImage != null) {
                headerDraweeView.setImageURI(Uri.parse(headerImage.getUrl()));

            }
            if (headerTitleView != null) {
                headerTitleView.setText(featuredPOI.getName());
                Log.d(TAG, featuredPOI.getName());
            }
        }
        //endregion
	}

	@Override
	public void onPause() {
		// Paired with the open in onResume, so the source is held open only while the fragment is
		// resumed.
		if (dataSource != null) {
			dataSource.close();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.bookmark_grid_fragment, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Hides the favorite action that the shared bookmark_grid_fragment menu may contain.
		MenuItem item = menu.findItem(R.id.action_favorite);
        if (item != null) {
            menu.findItem(R.id.action_favorite).setVisible(false);
        }
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the map action is handled here; every other item goes to the superclass.
		if (item.getItemId() == R.id.action_map) {
            launchMapFragment();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	private void launchMapFragment(){
		// Without a content area the intent carries no extras.
		Intent intent = new Intent(getActivity(), MapActivity.class);
		if (contentArea != null) {
			intent.putExtra("content_area_id", contentArea.getId());
			List<PointOfInterest> pointsOfInterest = contentArea.getPointsOfInterest();
			// Point ids are copied in list order; points with ids 4, 9 and 12 give [4, 9, 12].
			long[] poiArray = new long[pointsOfInterest.size()];
			for ( int index=0; index<pointsOfInterest.size(); index++) {
				poiArray[index] = pointsOfInterest.get(index).getId();
			}
			intent.putExtra("point_of_interest_ids", poiArray);
		}
		ActivityCompat.startActivity(getActivity(), intent,
				null);
	}

	public void checkIfEmpty() {
		// Needs the grid, the empty view and an adapter; if any is missing, visibility is left
		// unchanged.
		if (gridView != null && emptyView != null && gridView.getAdapter() != null) {
			boolean emptyViewVisible = gridView.getAdapter().getItemCount() == 0;
			// Exactly one of the two views is visible after this: the empty view when the count is
			// zero, the grid otherwise.
			emptyView.setVisibility(emptyViewVisible ? View.VISIBLE : View.GONE);
			gridView.setVisibility(emptyViewVisible ? View.GONE : View.VISIBLE);
		}
	}

	public void setEmptyView(View v) {
		emptyView = v;
		checkIfEmpty();
	}

    /**
     * Returns null when there is no area, the area has no points, or none of its points has
     * images.
     */
    public PointOfInterest getRandomPOI(){
        PointOfInterest p = null;
        if(contentArea != null){
            if(contentArea.getPointsOfInterest() != null && !contentArea.getPointsOfInterest().isEmpty()){
                // shuffle a copy: the region rows list the area's points in display order
                ArrayList<PointOfInterest> pois = new ArrayList<PointOfInterest>(contentArea.getPointsOfInterest());
                // Taking the first imaged point from a uniform shuffle makes each imaged point
                // equally likely; with two imaged points out of five, each is chosen half the
                // time.
                Collections.shuffle(pois);
                for(PointOfInterest poi : pois){
                    if(poi.hasImages()){
                        p = poi;
                        break;
                    }
                }
            }
        }
        return p;
    }

    /**
     * Holds one region row: a title, an icon text, a horizontal list of the region's points and a
     * view shown when that list is empty. Being static, it keeps no reference to the fragment.
     */
    public static final class RegionCarouselViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView iconView;
        private RecyclerView poiListView;
        private View emptyView;
        private Region region;

        /**
         * Rebuilt on every bindRegion, so a recycled row never keeps the previous region's points.
         */
        private PoiListAdapter adapter;

        public RegionCarouselViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(2131952130);
            iconView = (TextView) v.findViewById(R.id.subtitle_view);
            poiListView = (RecyclerView) v.findViewById(R.id.poi_list_view);
            emptyView = v.findViewById(R.id.header_empty_view);

            LinearLayoutManager llm = new LinearLayoutManager(v.getContext());
            // Horizontal, so a region's points scroll sideways inside the vertical region list.
            llm.setOrientation(LinearLayoutManager.HORIZONTAL);

            poiListView.setLayoutManager(llm);
            poiListView.setHasFixedSize(false);

            // Apply the ContentArea font to the ListItem view
            if(iconView != null) {
                // The icon text uses the content-area font so the glyph text from getIconText
                // renders as an icon.
                iconView.setTypeface(FontLoader.contentAreaFontTypeface(v.getContext()));
            }
        }

        /**
         * Builds the row's point list by filtering the area's points on region id; a null region
         * leaves the row as it was.
         */
        public void bindRegion(Region r, ContentArea contentArea){
            this.region = r;

            if(region != null){

                if (titleView != null) {
                    titleView.setText(region.getName());
                }

                if (iconView != null) {
                    iconView.setText(ContentArea.getIconText(iconView.getContext(), region.getName()));
                }

                List<PointOfInterest> pois = contentArea.getPointsOfInterest();
                // Sized for the whole area list, the most points a region can have.
                ArrayList<PointOfInterest> filteredPois = new ArrayList<PointOfInterest>(pois.size());
                for(PointOfInterest p : pois) {
                    // Points with no region are skipped; for region id 3 only points whose region
                    // id is 3 are kept.
                    if (p.getRegion() != null && p.getRegion().getId() == region.getId()) {
                        filteredPois.add(p);
                    }
                }

                this.adapter = new PoiListAdapter(filteredPois);
                // Chooses between the list and the empty view from the filtered count before the
                // adapter is attached.
                this.toggleViews(filteredPois.size());

                //region adapter definition
                this.adapter.implementRecyclerAdapterMethods(new BaseRecyclerViewAdapter.RecyclerAdapterMethods() {

                    @Override
                    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
                        PointOfInterest poi = adapter.getData().get(i);
                        // Membership is tested with a new Item wrapping the point, so the match
                        // depends on how Item compares.
                        boolean isBookmarked = adapter.getBookmarks().contains(new Item(poi));
                        boolean isBadged = adapter.getBadges().contains(new Item(poi));
                        ((PoiViewHolder) viewHolder).bindPointOfInterest(poi, isBadged, isBookmarked);
                    }

                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.simple_image_card_light_item, viewGroup, false);
                        final PoiViewHolder holder = new PoiViewHolder(v);
                        v.setClickable(true);
                        v.setFocusable(true);
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // This inner list has no header, so the adapter position is the
                                // data index directly.
                                PointOfInterest poi = adapter.getData().get(holder.getAdapterPosition());
                                Intent targetIntent = new Intent(holder.itemView.getContext(), PoiDetailActivity.class);
                                targetIntent.putExtra("poi_id", poi.getId());
                                // NEW_TASK allows starting from a non-activity context, and
                                // SINGLE_TOP reuses the detail screen if it is already on top.
                                targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                holder.itemView.getContext().startActivity(targetIntent);
                            }
                        });

                        return holder;
                    }
                });
                //endregion
                poiListView.setAdapter(this.adapter);
            }

        }

        /**
         * Zero or a negative size shows the empty view and hides the list; any positive size does
         * the reverse.
         */
        public void toggleViews(int size){
            if(size <= 0) {
                if (poiListView != null)
                    poiListView.setVisibility(View.GONE);
                if (emptyView != null)
                    emptyView.setVisibility(View.VISIBLE);
            } else {
                if (poiListView != null)
                    poiListView.setVisibility(View.VISIBLE);
                if (emptyView != null)
                    emptyView.setVisibility(View.GONE);
            }
        }

        public static final class PoiViewHolder extends RecyclerView.ViewHolder
        {
            private PointOfInterest poi;
            private TextView titleView;
            private SimpleDraweeView draweeView;
            private ImageView highlightView;

            /**
             * Built once per holder with the placeholder, then reused and changed on every bind.
             */
            private GenericDraweeHierarchyBuilder hierarchyBuilder;

            public PoiViewHolder(View v) {
                super(v);
                titleView = (TextView) v.findViewById(R.id.title_view);
                draweeView = (SimpleDraweeView) v.findViewById(R.id.drawee_view);
                highlightView = (ImageView) v.findViewById(R.id.bookmark_label_view);

                hierarchyBuilder = new GenericDraweeHierarchyBuilder(v.getResources())
                        .setPlaceholderImage(ResourcesCompat.getDrawable(v.getResources(), R.drawable.image_placeholder, v.getContext().getTheme()), ScalingUtils.ScaleType.CENTER_INSIDE);

            }

            /**
             * The badge wins over the bookmark; with both flags true only the badge image is
             * shown.
             */
            public void bindPointOfInterest(PointOfInterest pointOfInterest, boolean isBadge, boolean isBookmark) {
                this.poi = pointOfInterest;

                if(poi != null) {
                    if(titleView != null) {
                        titleView.setText(poi.getName());
                    }
                    if(highlightView != null) {
                        if (isBadge) {
                            highlightView.setImageResource(R.drawable.poi_badge);
                            highlightView.setVisibility(View.VISIBLE);
                        } else if (isBookmark) {
                            highlightView.setImageResource(R.drawable.bookmark_label);
                            highlightView.setVisibility(View.VISIBLE);
                        } else {
                            highlightView.setVisibility(View.GONE);
                        }
                    }
                    if(draweeView != null) {

                        // The failure image is set on the shared builder and a fresh hierarchy is
                        // built for each bind.
                        draweeView.setHierarchy(hierarchyBuilder
                                .setFailureImage(ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.image_failure, itemView.getContext().getTheme()), ScalingUtils.ScaleType.CENTER_INSIDE)
                                .build());
                        // A ratio of 1 makes every point card square.
                        draweeView.setAspectRatio(1f);

                        Image headerImage = null;
                        // Guards the get(0) below so a point without images falls through to the
                        // default drawable.
                        if(poi.hasImages()) {
                            headerImage = poi.getImages().get(0);
                        }
                        // Use the image's color as the background behind the placeholder
                        if(headerImage != null){
                            draweeView.setBackgroundColor(headerImage.getColor());

                            // Below API 17, rebuild the hierarchy with the placeholder image
                            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
                                draweeView.setHierarchy(hierarchyBuilder.setPlaceholderImage(ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.image_placeholder, itemView.getContext().getTheme()), ScalingUtils.ScaleType.CENTER_INSIDE)
                                        .build());
                            }

                            try{
                                draweeView.setImageURI(Uri.parse(headerImage.getUrl()));
                                // The URL is kept as the view's tag next to the request.
                                draweeView.setTag(headerImage.getUrl());
                            } catch(Exception e){Log.e(TAG,"Error parsing uri, "+headerImage.getUrl());}
                        } else {
                            // No image shows a bundled default drawable
                            draweeView.setImageURI(Uri.parse("res://" + draweeView.getContext().getPackageName() + "/" + 2130837767));
                        }

                    }
                }
            }
        }
    }
}
