/*
 * Shows either a grid of points of interest or a list of regions in a RecyclerView, and
 * onCreateView picks the mode from the ids stored by one of the two newInstance factories. Region
 * rows replace this fragment with a child PoisGridFragment for the tapped region through the
 * application object. Point tiles open PoiDetailActivity with a shared-element transition. From
 * onStart to onStop, two realtime database listeners push the bookmarked and accomplished items
 * from FirebaseHelper into the PoiListAdapter so tiles can show a highlight icon. The content data
 * source is opened in onCreateView, closed in onPause and reopened in onResume, and the map menu
 * action hands the shown point ids to MapActivity.
 */
package com.jalvetro.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.jalvetro.helpers.FirebaseHelper;
import com.jalvetro.helpers.adapters.BaseRecyclerViewAdapter;
import com.jalvetro.helpers.adapters.PoiListAdapter;
import com.jalvetro.models.ContentArea;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.FirebaseAccomplishment;
import com.jalvetro.models.FirebaseBookmark;
import com.jalvetro.models.Image;
import com.jalvetro.models.Item;
import com.jalvetro.models.PointOfInterest;
import com.jalvetro.models.Region;
import com.jalvetro.models.Route;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.flurry.android.FlurryAgent;
import com.jalvetro.biscayne.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.poliveira.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PoisGridFragment extends Fragment {
    /**
     * Class.toString() yields "class " followed by the full class name, so every log line from
     * here carries that prefix.
     */
    private static final String TAG = PoisGridFragment.class.toString();

    private ContentDataSource dataSource;
    private ContentArea contentArea;
    private Region region;
    private Route route;
    /**
     * Set once in onCreateView: 0 is a grid of points, 1 is a list of regions, 2 is a grid of one
     * region's points. The Firebase callbacks and the map action both branch on it.
     */
    private int displayType;

    private RecyclerView gridView;
    private View emptyView;
    /**
     * Kept as a field so the parallax scroll callback can move it long after onCreateView returns;
     * it is only assigned in region-list mode.
     */
    private View headerTitleView;

    /**
     * Each listener is stored next to its reference so that onStop can detach exactly the listener
     * that onStart attached.
     */
    private ValueEventListener firebaseBookmarksListRefListener;
    private DatabaseReference firebaseBookmarksListRef;
    private ValueEventListener firebaseAccomplishmentsListRefListener;
    private DatabaseReference firebaseAccomplishmentsListRef;

    /**
     * For a content area, optionally narrowed to one region. route_id is not set, so onCreateView
     * reads it back as 0 through Bundle.getLong's default.
     */
    public static PoisGridFragment newInstance(long contentAreaId, long regionId) {
        PoisGridFragment fragment = new PoisGridFragment();

        Bundle args = new Bundle();
        args.putLong("content_area_id", contentAreaId);
        args.putLong("region_id", regionId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * For a route; content_area_id and region_id are not set and read back as 0 in onCreateView.
     */
    public static PoisGridFragment newInstance(long routeId) {
        PoisGridFragment fragment = new PoisGridFragment();

        Bundle args = new Bundle();
        args.putLong("route_id", routeId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set this as a Fragment that has an options menu.
        // This will cause the menu methods to be called.
        setHasOptionsMenu(true);

        // Keep the bookmarks reference synced; the listener is attached in onStart
        firebaseBookmarksListRef = FirebaseHelper.getCurrentUserBookmarksListRef();
        // keepSynced keeps a local copy of this location up to date even while no listener is
        // attached, so the listener added in onStart can be answered from that copy; both
        // references must exist before onStart runs.
        firebaseBookmarksListRef.keepSynced(true);

        // Keep the accomplishments reference synced; the listener is attached in onStart
        firebaseAccomplishmentsListRef = FirebaseHelper.getCurrentUserAccomplishmentsListRef();
        firebaseAccomplishmentsListRef.keepSynced(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Open the content database
        dataSource = new ContentDataSource(getActivity());
        // The source has to be open for the lookups below and for the region filter query; onPause
        // closes it and onResume opens it again.
        dataSource.open();

        // Get back the parameters we set up when this fragment was created in the newInstance() method.
        // that will tell us what we should display, if anything.
        contentArea = dataSource.findContentArea(getArguments().getLong("content_area_id"));
        // Each lookup receives 0 for any key the chosen factory did not store.
        region = dataSource.findRegion(getArguments().getLong("region_id"));
        route = dataSource.findRoute(getArguments().getLong("route_id"));

        // 0: all POIs, 1: list of regions, 2: POIs of a single region
        displayType = 0;
        // lazyLoadRelations has to run before getRegions and getPointsOfInterest are read below.
        if (contentArea != null) {
            contentArea.lazyLoadRelations(dataSource);

            // Regions only change the mode when there are at least two: with three regions and no
            // region it becomes 1, and with a region found it becomes 2. With a single region the
            // mode stays 0 even if a region was passed, and every point of the area is shown.
            if (contentArea.getRegions().size() > 1) {
                if (region != null) {
                    displayType = 2;
                } else {
                    displayType = 1;
                }
            }
        } else if (route != null) {
            // A route has no content area of its own, so a synthetic one with id 0 is built to
            // hold the route's points; displayType stays 0, and the grid branch and the map action
            // treat it like any other area.
            contentArea = new ContentArea();
            contentArea.setName("Routes");
            contentArea.setEmphasis("normal");
            contentArea.setId(0);
            // The cast requires getPOIs to return an ArrayList at runtime.
            contentArea.setPointsOfInterest((ArrayList<PointOfInterest>) dataSource.getPOIs(route));
        }

        // The view stays null when neither a content area nor a route was found, and the fragment
        // then returns no view at all.
        View view = null;
        if (contentArea != null) {
            // With several regions and none chosen, we list the regions
            if (displayType == 1) {
                view = inflater.inflate(2130968692, container, false);
                gridView = (RecyclerView) view.findViewById(R.id.listview);

                LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                gridView.setLayoutManager(llm);
                gridView.setHasFixedSize(false);

                // The adapter holds only the regions. The header row is added further down through
                // setParallaxHeader, which is why click positions need shifting.
                final ParallaxRecyclerAdapter <Region> adapter = new ParallaxRecyclerAdapter<Region>(contentArea.getRegions()) {
                    @Override
                    public void onBindViewHolderImpl(RecyclerView.ViewHolder viewHolder, ParallaxRecyclerAdapter<Region> parallaxRecyclerAdapter, int i) {
                        Region r = parallaxRecyclerAdapter.getData().get(i);
                        ((RegionViewHolder)viewHolder).bindRegion(r, contentArea);
                    }

                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup viewGroup, final ParallaxRecyclerAdapter<Region> parallaxAdapter, int i) {
                        View view = LayoutInflater.from(viewGroup.getContext()).inflate(2130968764, viewGroup, false);
                        final RegionViewHolder viewHolder = new RegionViewHolder(view);

                        // Handle clicks of this fragment
                        view.setClickable(true);
                        view.setFocusable(true);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getActivity() != null) {
                                    // If this fragment is attached, we want to navigate to that region's list in a new fragment
                                    int position = viewHolder.getAdapterPosition();
                                    if (parallaxAdapter.hasHeader()) {
                                        position--;
                                    }
                                    Region region = parallaxAdapter.getData().get(position);

                                    ParkApplication application = (ParkApplication)getActivity().getApplication();
                                    // The child fragment receives this area's id together with the
                                    // tapped region's id, so its own onCreateView chooses mode 2
                                    // as long as the area still has more than one region.
                                    application.setChildFragment((AppCompatActivity)getActivity(), PoisGridFragment.newInstance(contentArea.getId(), region.getId()));

                                    if (getActivity() instanceof MainActivity) {
                                        MainActivity activity = (MainActivity) getActivity();
                                        // The title is set right away here; the child fragment
                                        // sets it again in its own onResume.
                                        activity.setupTitleBar(region.getLongName(contentArea, getActivity()), false);
                                    }
                                }
                            }
                        });

                        return viewHolder;
                    }

                    @Override
                    public int getItemCountImpl(ParallaxRecyclerAdapter<Region> parallaxRecyclerAdapter) {
                        return parallaxRecyclerAdapter.getData().size();
                    }
                };
                
                // Add a parallax header
                View headerView = inflater.inflate(2130968726, gridView, false);
                headerTitleView = headerView.findViewById(R.id.title_view);
                if (headerTitleView != null) {
                    // Commercial content areas give the header title a different background
                    // colour.
                    if (contentArea.isCommercial()) {
                        headerTitleView.setBackgroundColor(ContextCompat.getColor(getContext(), 2131820642));
                    }
                }

                SimpleDraweeView draweeView = (SimpleDraweeView) headerView.findViewById(R.id.artwork);
                if (draweeView != null) {
                    float aspectRatio = 2.16f;
                    // The aspect ratio is width over height: at 1080 px wide, 2.16 gives a header
                    // 500 px tall, while 4.92 gives about 220 px.
                    if (getResources().getInteger(2131689478) > 6) {
                        aspectRatio = 4.92f;
                    }
                    draweeView.setAspectRatio(aspectRatio);

                    Image headerImage = contentArea.getImage();
                    if (headerImage != null) {
                        draweeView.setImageURI(Uri.parse(headerImage.getUrl()));
                    }
                }
                // setParallaxHeader makes the header row 0 of the adapter, which the click handler
                // above has to account for.
                adapter.setParallaxHeader(headerView, gridView);

                // Parallax hook to adjust the title view within the header
                adapter.setOnParallaxScroll(new ParallaxRecyclerAdapter.OnParallaxScroll() {
                    @Override public void onParallaxScroll(float percentage, float offset, View parallax) {
                        if (headerTitleView != null) {
                            // Move the title view at half the scroll speed
                            float translationY = -offset * 0.50f;
                            ViewCompat.setTranslationY(headerTitleView, translationY);
                        }
                    }
                });

                gridView.setAdapter(adapter);
            } else {
                view = inflater.inflate(2130968688, container, false);
                gridView = (RecyclerView) view.findViewById(R.id.listview);

                // The number of grid columns comes from an integer resource.
                GridLayoutManager llm = new GridLayoutManager(getActivity(), getResources().getInteger(2131689474));
                llm.setOrientation(GridLayoutManager.VERTICAL);

                gridView.setLayoutManager(llm);
                gridView.setHasFixedSize(false); // Let this list grow and shrink

                List<PointOfInterest> pois = contentArea.getPointsOfInterest();
                // Mode 2 keeps only the area's points whose region id matches the selected region,
                // then reloads them from the data source.
                if (displayType == 2){
                    ArrayList<Long> poiIds = new ArrayList<Long>(pois.size());
                    for (PointOfInterest poi : pois) {
                        // Points that have no region are skipped.
                        if (poi.getRegion() != null) {
                            if (poi.getRegion().getId() == region.getId()) {
                                poiIds.add(poi.getId());
                            }
                        }
                    }
                    StringBuilder where = new StringBuilder();
                    where.append("id IN ( ").append(TextUtils.join(",", poiIds)).append(" )");
                    // The query result replaces pois, so this grid is ordered by display_order
                    // ascending instead of by the area's own order.
                    pois = dataSource.getPOIs(where.toString(), null, null, null, "display_order ASC");
                }

                // The adapter's bookmark and badge lists start out as the adapter sets them; the
                // listeners attached in onStart fill them later.
                final PoiListAdapter adapter = new PoiListAdapter(pois);

                adapter.implementRecyclerAdapterMethods(new BaseRecyclerViewAdapter.RecyclerAdapterMethods() {
                    @Override
                    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
                        PointOfInterest poi = adapter.getData().get(position);
                        // contains compares a freshly built Item against the stored ones, so the
                        // result depends on how Item defines equality.
                        boolean isBookmarked = adapter.getBookmarks().contains(new Item(poi));
                        boolean isBadged = adapter.getBadges().contains(new Item(poi));

                        ((PoiViewHolder) viewHolder).bindPointOfInterest(poi, contentArea, isBadged, isBookmarked);
                    }

                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                        View view = LayoutInflater.from(viewGroup.getContext()).inflate(2130968715, viewGroup, false);
                        final PoiViewHolder viewHolder = new PoiViewHolder(view);

                        // Handle clicks of this fragment
                        view.setClickable(true);
                        view.setFocusable(true);
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This adapter has no header, so the adapter position is the data
                                // index as it stands.
                                PointOfInterest poi = adapter.getData().get(viewHolder.getAdapterPosition());

                                Intent intent = new Intent(getActivity(), PoiDetailActivity.class);

                                intent.putExtra("poi_id", poi.getId());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                // Pass along the content area's symbol
                                if (contentArea != null) {
                                    // The detail screen receives the area's icon text along with
                                    // the point id.
                                    intent.putExtra("content_area_symbol", contentArea.getIconText(getActivity()));
                                }

                                // Shared elements for the scene transition
                                Pair<View, String> pair1 = Pair.create((View)viewHolder.titleView, "title");
                                Pair<View, String> pair2 = Pair.create((View)viewHolder.summaryView, "summary");
                                Pair<View, String> pair3 = Pair.create((View)viewHolder.highlightView, "action");

                                // Java cannot create a generic array directly, so a raw array is
                                // built and the unchecked warning is suppressed.
                                @SuppressWarnings("unchecked")
                                Pair<View, String>[] viewPairs = new Pair[] { pair1, pair2, pair3 };

                                // Where scene transitions are not supported, the compat call gives
                                // options that simply start the activity normally.
                                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), viewPairs);
                                ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
                            }
                        });

                        return viewHolder;
                    }
                });

                gridView.setAdapter(adapter);
            }
        }

        // If there is an empty view, display it
        View emptyView = null;
        if (view != null) {
            emptyView = view.findViewById(R.id.empty_view);
        }
        if (emptyView != null) {
            setEmptyView(emptyView);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A Flurry page view is counted on every start, including a return from another activity.
        FlurryAgent.onPageView();

        // Listen for realtime updates of our bookmarks list
        firebaseBookmarksListRefListener = firebaseBookmarksListRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<Item> bookmarkedItems = new ArrayList<>();

                // Loop over our bookmarks and pluck the POI ones so that they display a bookmark badge.
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    FirebaseBookmark bookmark = postSnapshot.getValue(FirebaseBookmark.class);
                    Item item = bookmark.getItem();

                    // Class.toString() gives "class " plus the full class name, so only stored
                    // items whose itemClass uses that exact form count as point bookmarks.
                    if (item.getItemClass().equals(PointOfInterest.class.toString())) {
                        bookmarkedItems.add(item);
                    }
                }

                // Only list that have adapters have bookmarks (region lists have no reason to display this)
                if (displayType != 1) {
                    PoiListAdapter adapter = (PoiListAdapter) gridView.getAdapter();
                    adapter.setBookmarks(bookmarkedItems);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Nothing to do here
            }
        });

        // Listen for realtime updates of our accomplishments
        firebaseAccomplishmentsListRefListener = firebaseAccomplishmentsListRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<Item> badgedItems = new ArrayList<>();

                // Loop over our accomplishments and get out the items so we can add a badge
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    // Each accomplishment entry holds nested children and only the first one is
                    // read; iterator().next() requires at least one child to exist.
                    DataSnapshot firstSnapshot = postSnapshot.getChildren().iterator().next();
                    FirebaseAccomplishment firstAccomplishment = firstSnapshot.getValue(FirebaseAccomplishment.class);

                    badgedItems.add(firstAccomplishment.getAccomplishment().getItem());
                }

                // Only list that have adapters have badges (region lists have no reason to display this)
                if (displayType != 1) {
                    PoiListAdapter adapter = (PoiListAdapter) gridView.getAdapter();
                    adapter.setBadges(badgedItems);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Nothing to do here
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The source is reopened because onPause closed it.
        if (dataSource != null) {
            dataSource.open();
        }

        // If we have a main activity, set up the title bar.
        if (getActivity() != null && getActivity() instanceof MainActivity && contentArea != null) {
            String title = contentArea.getHumanName(getActivity());
            if (route != null) {
                title = route.getName();
            } else if (region != null) {
                title = region.getLongName(contentArea, getActivity());
            }

            // Commercial areas ask the activity for the park colour scheme.
            boolean useParkColors = contentArea.isCommercial();

            MainActivity activity = (MainActivity) getActivity();
            activity.setupTitleBar(title, useParkColors);
        }
    }

    @Override
    public void onPause() {
        if (dataSource != null) {
            // The source is closed before the superclass call; any lookup made after this point
            // needs onResume to have reopened it.
            dataSource.close();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Nulling the field means a second onStop does nothing, and the next onStart stores a
        // fresh listener.
        if (firebaseBookmarksListRefListener != null) {
            firebaseBookmarksListRef.removeEventListener(firebaseBookmarksListRefListener);
            firebaseBookmarksListRefListener = null;
        }
        if (firebaseAccomplishmentsListRefListener != null) {
            firebaseAccomplishmentsListRef.removeEventListener(firebaseAccomplishmentsListRefListener);
            firebaseAccomplishmentsListRefListener = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(2132017157, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.action_routes);
        if (menuItem != null) {
            // The routes action is hidden whenever this fragment is on screen.
            menu.findItem(R.id.action_routes).setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_map ) {
            Intent intent = new Intent(getActivity(), MapActivity.class);
            if (contentArea != null) {
                // a region's grid maps that region's points, by their ids
                intent.putExtra("content_area_id", displayType == 2 ? 0 : contentArea.getId());

                // In mode 2 the adapter already holds the filtered, reordered region list. In
                // modes 0 and 1 every point of the area is sent, across all of its regions.
                List<PointOfInterest> poiList = displayType == 2 ? ((PoiListAdapter) gridView.getAdapter()).getData() : contentArea.getPointsOfInterest();
                long poiIds[] = new long[poiList.size()];
                for (int i=0; i< poiList.size(); i++) {
                    poiIds[i] = poiList.get(i).getId();
                }

                intent.putExtra("point_of_interest_ids", poiIds);
            }
            ActivityCompat.startActivity(getActivity(), intent, null);
            return true;
        }

        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Swaps the list and the empty view according to the adapter's item count. It does nothing
     * until both views and an adapter exist. Within this class only setEmptyView calls it, so the
     * visibility reflects the count at the time the view was created.
     */
    public void checkIfEmpty() {
        if (gridView != null && emptyView != null && gridView.getAdapter() != null) {
            boolean emptyViewVisible = gridView.getAdapter().getItemCount() == 0;
            emptyView.setVisibility(emptyViewVisible ? View.VISIBLE : View.GONE);
            gridView.setVisibility(emptyViewVisible ? View.GONE : View.VISIBLE);
        }
    }

    public void setEmptyView(View v) {
        emptyView = v;
        checkIfEmpty();
    }

    /**
     * Holds one point tile. Any of its child views may be missing from the layout, and binding
     * skips the ones that are absent.
     */
    public static final class PoiViewHolder extends RecyclerView.ViewHolder {
        @SuppressWarnings("unused")
        private PointOfInterest poi;

        private TextView titleView;
        private TextView summaryView;
        private SimpleDraweeView draweeView;
        private ImageView highlightView;

        /**
         * One builder per holder, changed by every bind, so settings from an earlier bind carry
         * into later hierarchies. Each bind resets the failure image; the placeholder is reset
         * only on image binds below JELLY_BEAN_MR1 and in the branch with no image.
         */
        private GenericDraweeHierarchyBuilder hierarchyBuilder;

        public PoiViewHolder(View view) {
            super(view);

            titleView = (TextView)view.findViewById(R.id.title);
            summaryView = (TextView)view.findViewById(R.id.summary);
            draweeView = (SimpleDraweeView) view.findViewById(R.id.artwork);
            highlightView = (ImageView) view.findViewById(R.id.highlight);
            hierarchyBuilder  =  new GenericDraweeHierarchyBuilder(view.getResources());
            // Starting placeholder, scaled to fit inside the view without cropping.
            hierarchyBuilder.setPlaceholderImage(ResourcesCompat.getDrawable(view.getResources(), 2130837778, view.getContext().getTheme()), ScalingUtils.ScaleType.CENTER_INSIDE);
        }

        public void bindPointOfInterest(PointOfInterest poi, ContentArea contentArea, boolean isBadged, boolean isBookmarked) {
            this.poi = poi;

            // A null point leaves the views exactly as the previous binding left them.
            if (this.poi == null) {
                return;
            }

            if (titleView != null) {
                titleView.setText(this.poi.getName());
            }

            if (summaryView != null) {
                summaryView.setText(this.poi.getDetailedSummary(summaryView.getContext()));
            }

            if (highlightView != null) {
                if (isBadged) {
                    highlightView.setImageResource(2130838073);
                    highlightView.setVisibility(View.VISIBLE);
                } else if (isBookmarked) {
                    highlightView.setImageResource(2130838074);
                    highlightView.setVisibility(View.VISIBLE);
                } else {
                    highlightView.setVisibility(View.GONE);
                }
            }

            SimpleDraweeView draweeView = this.draweeView;
            if (draweeView != null) {
                Context context = draweeView.getContext();

                Drawable failureDrawable = ResourcesCompat.getDrawable(itemView.getResources(), 2130838142, itemView.getContext().getTheme());
                // A new hierarchy is built and applied on every bind, because a recycled holder
                // may still carry the one from a tile without an image.
                draweeView.setHierarchy(hierarchyBuilder.setFailureImage(failureDrawable, ScalingUtils.ScaleType.CENTER_INSIDE).build());

                // At 0.92 (width over height), a tile 460 px wide is 500 px tall.
                draweeView.setAspectRatio(0.92f);

                Image img = null;
                // Only the first image of a point is shown.
                if (poi.hasImages()) {
                    img = poi.getImages().get(0);
                }

                if (img != null) {
                    // The image's own colour fills the background while the picture loads.
                    draweeView.setBackgroundColor(img.getColor());

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        draweeView.setHierarchy(hierarchyBuilder.setPlaceholderImage(ResourcesCompat.getDrawable(itemView.getResources(), 2130837778, itemView.getContext().getTheme()), ScalingUtils.ScaleType.CENTER_INSIDE).build());
                    }

                    // A URL that fails to parse is logged, and the tile keeps its background
                    // colour and hierarchy.
                    try {
                        draweeView.setImageURI(Uri.parse(img.getUrl()));
                        // The tag records the shown URL; it is cleared to null when the point has
                        // no image.
                        draweeView.setTag(img.getUrl());
                    } catch (Exception e) {
                        // Bad URL
                        Log.e(TAG, "Error parsing uri, " + img.getUrl());
                    }
                } else {
                    // We don't have an image, so let's do some nifty drawing
                    int backgroundColorResource = 2131821084;
                    int symbolColorResource  = 2131821029;

                    // Commercial areas swap both the background and the symbol colour.
                    if (contentArea.isCommercial()) {
                        backgroundColorResource = 2131820642;
                        symbolColorResource = 2131820643;
                    }

                    draweeView.setBackgroundColor(ContextCompat.getColor(context, backgroundColorResource));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // Decorate the image with a cool symbol
                        Drawable iconDrawable = contentArea.getIconDrawable(context, ContextCompat.getColor(context, symbolColorResource), 128);
                        Drawable insetDrawable = new InsetDrawable(iconDrawable, 0, 0, 0, 64);

                        draweeView.setHierarchy(hierarchyBuilder.setFailureImage(insetDrawable, ScalingUtils.ScaleType.CENTER_INSIDE).setPlaceholderImage(insetDrawable, ScalingUtils.ScaleType.CENTER_INSIDE).build());
                    } else {
                        Drawable photoDrawable = ResourcesCompat.getDrawable(draweeView.getContext().getResources(), 2130838068, draweeView.getContext().getTheme());

                        draweeView.setHierarchy(hierarchyBuilder.setFailureImage(photoDrawable, ScalingUtils.ScaleType.CENTER_INSIDE).setPlaceholderImage(photoDrawable, ScalingUtils.ScaleType.CENTER_INSIDE).build());
                    }

                    // Clearing the URI drops any request left over from a recycled tile, so only
                    // the drawn placeholder shows.
                    draweeView.setImageURI((String) null);
                    draweeView.setTag(null);
                }
            }
        }
    }

    /**
     * Holds one region row, with a title and a background coloured by whether the content area is
     * commercial.
     */
    public static final class RegionViewHolder extends RecyclerView.ViewHolder {
        @SuppressWarnings("unused")
        private Region region;

        private TextView titleView;
        private View backgroundView;

        public RegionViewHolder(View view) {
            super(view);

            titleView = (TextView)view.findViewById(R.id.title);
            backgroundView = view.findViewById(R.id.background);
        }

        public void bindRegion(Region r, ContentArea contentArea) {
            // A null region leaves the previous title in place, but the styling below still runs.
            this.region = r;

            if (this.region != null && titleView != null) {
                titleView.setText(this.region.getName());
            }

            if (contentArea != null) {
                if (titleView != null) {
                    if (contentArea.isCommercial()) {
                        // Before API level M only the form of setTextAppearance that takes a
                        // Context exists; M adds the form with a single argument.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            titleView.setTextAppearance(titleView.getContext(), android.support.v7.appcompat.R.style.Base_TextAppearance_AppCompat_Title_Inverse);
                        } else {
                            titleView.setTextAppearance(android.support.v7.appcompat.R.style.Base_TextAppearance_AppCompat_Title_Inverse);
                        }

                        // The colour is set after the text appearance so that it overrides the
                        // colour from the style.
                        titleView.setTextColor(ContextCompat.getColor(titleView.getContext(), 2131820583));
                    } else {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            titleView.setTextAppearance(titleView.getContext(), android.support.v7.appcompat.R.style.Base_TextAppearance_AppCompat_Title);
                        } else {
                            titleView.setTextAppearance(android.support.v7.appcompat.R.style.Base_TextAppearance_AppCompat_Title);
                        }

                        titleView.setTextColor(ContextCompat.getColor(titleView.getContext(), 2131820582));
                    }
                }

                if (backgroundView != null) {
                    if (contentArea.isCommercial()) {
                        // The same colour resource is used for the commercial header title
                        // background and for the background of commercial tiles that have no
                        // image.
                        backgroundView.setBackgroundColor(ContextCompat.getColor(backgroundView.getContext(), 2131820642));
                    } else {
                        backgroundView.setBackgroundColor(ContextCompat.getColor(backgroundView.getContext(), 2131821084));
                    }
                }
            }
        }
    }
}
