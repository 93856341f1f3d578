/*
 * Shows one stored trip plan as a list of its recommended points of interest and ranger events
 * under a parallax header image, and marks each row as badged or bookmarked using two lists kept
 * in Firebase. onCreate gets the two Firebase references. onCreateView loads the plan from the
 * local trip store and builds the adapter. onStart attaches listeners that refill bookmarkedItems
 * and badgedItems and rebind every row, and onStop detaches them. Rows look up full records from
 * ContentDataSource at bind time, while onResume and onPause reopen and close both local stores.
 * Tapping a row opens its detail screen with a shared-element transition, and the menu can delete
 * the plan.
 */
package com.jalvetro.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvetro.biscayne.PoiDetailActivity;
import com.jalvetro.biscayne.R;
import com.jalvetro.biscayne.RangerEventDetailActivity;
import com.jalvetro.helpers.FirebaseHelper;
import com.jalvetro.helpers.FontLoader;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.FirebaseAccomplishment;
import com.jalvetro.models.FirebaseBookmark;
import com.jalvetro.models.Item;
import com.jalvetro.models.PointOfInterest;
import com.jalvetro.models.RangerEvent;
import com.jalvetro.models.TripPlan;
import com.jalvetro.models.TripPlanDataSource;
import com.flurry.android.FlurryAgent;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.poliveira.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Create this through newInstance: onCreateView reads the "plan_id" argument with no fallback.
 */
public class TripPlanDetailFragment extends Fragment {
    @SuppressWarnings("unused")
    private static final String TAG = TripPlanDetailFragment.class.toString();

    private RecyclerView listView;
    private View emptyView;

    /**
     * Filled from the bookmarks snapshot. Rows test membership with contains on a new Item built
     * from the looked-up record, so a match depends on Item equality, not on object identity.
     */
    private List<Item> bookmarkedItems = new ArrayList<>();
    /**
     * Unlike bookmarkedItems, this list is replaced with a new list on each accomplishments update
     * rather than cleared in place.
     */
    private List<Item> badgedItems = new ArrayList<>();

    /**
     * Kept so onStop can remove exactly the listeners onStart added. Null means no listener is
     * attached.
     */
    private ValueEventListener firebaseBookmarksListRefListener;
    private ValueEventListener firebaseAccomplishmentsListRefListener;
    private ContentDataSource dataSource;
    private TripPlanDataSource tripSource;
    private TripPlan tripPlan;
    private DatabaseReference firebaseBookmarksListRef;
    private DatabaseReference firebaseAccomplishmentsListRef;

    /**
     * The id is stored under "plan_id", the key onCreateView reads back.
     */
    public static TripPlanDetailFragment newInstance(long tripId) {
        TripPlanDetailFragment tripPlanFragment = new TripPlanDetailFragment();

        Bundle args = new Bundle();
        args.putLong("plan_id", tripId);
        tripPlanFragment.setArguments(args);

        return tripPlanFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tripplan_detail_fragment, container, false);

        listView = (RecyclerView) rootView.findViewById(R.id.list);
        emptyView = rootView.findViewById(R.id.empty_list_item);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(llm);
        listView.setHasFixedSize(false);

        dataSource = new ContentDataSource(getActivity());
        tripSource = new TripPlanDataSource(getActivity());
        // The trip store must be open before findTripPlan. The content store is not opened here;
        // each row bind opens it.
        tripSource.open();

        // The plan supplies the title, the list data, the tags used for the icon line, and the
        // header image.
        tripPlan = tripSource.findTripPlan(getArguments().getLong("plan_id"));
        getActivity().setTitle(tripPlan.getName());

        // The adapter's data is the plan's recommendation list. Each Item carries only a kind and
        // an id, and the full record is fetched per bind.
        RecyclerView.Adapter adapter = new ParallaxRecyclerAdapter<Item>(tripPlan.getRecommendations()) {
            @Override
            public void onBindViewHolderImpl(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter<Item> adapter, int position) {
                // Opened on every bind because onPause closes this store. Binding therefore does
                // not depend on onResume having reopened it.
                dataSource.open();

                ItemViewHolder vh = (ItemViewHolder) holder;
                // Here position is used directly as the data index, whereas the click handler
                // subtracts one when a header is present.
                Item item = adapter.getData().get(position);
                if (item != null) {
                    if (item.isPointOfInterest()) {
                        // If no record is found for the id, the row is not rebound.
                        PointOfInterest poi = dataSource.findPOI(item.getItemId());
                        if (poi != null) {
                            // Badged and bookmarked are independent flags; the holder decides
                            // which one to show.
                            boolean bookmarked = bookmarkedItems.contains(new Item(poi));
                            boolean badged = badgedItems.contains(new Item(poi));
                            vh.bindPointOfInterest(poi, badged, bookmarked, tripPlan);
                        }
                    } else if (item.isRangerEvent()) {
                        RangerEvent rangerEvent = dataSource.findRangerEvent(item.getItemId());
                        if (rangerEvent != null) {
                            boolean bookmarked = bookmarkedItems.contains(new Item(rangerEvent));
                            boolean badged = badgedItems.contains(new Item(rangerEvent));
                            vh.bindRangerEvent(rangerEvent, badged, bookmarked, tripPlan);
                        }
                    }
                }
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup viewGroup, ParallaxRecyclerAdapter<Item> adapter, int position) {
                // Points of interest and ranger events share this one row layout.
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_event, viewGroup, false);
                final ItemViewHolder viewHolder = new ItemViewHolder(view);
                final ParallaxRecyclerAdapter<Item> parallaxAdapter = adapter;
                view.setClickable(true);
                view.setFocusable(true);
                // Attached once per holder. The position is read at click time, so the handler
                // stays correct after the holder is recycled for another item.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = viewHolder.getAdapterPosition();
                        // NO_POSITION means the holder no longer maps to an adapter item, for
                        // example while it is being removed, so the tap is ignored.
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // Adapter positions count the parallax header row. For example, with a
                        // header, tapping the first recommendation gives adapter position 1, and 1
                        // - 1 = data index 0.
                        Item item = parallaxAdapter.getData().get(position - (parallaxAdapter.hasHeader() ? 1 : 0));
                        if (item != null) {
                            if (item.isPointOfInterest()) {
                                Intent intent = new Intent(getActivity(), PoiDetailActivity.class);
                                // The detail activity reads the id under "poi_id".
                                intent.putExtra("poi_id", item.getItemId());
                                // The names "title" and "summary" must match the transition names
                                // of the shared views in the detail screens for the animation to
                                // pair them.
                                Pair<View, String> p1 = Pair.create((View)viewHolder.titleView, "title");
                                Pair<View, String> p2 = Pair.create(viewHolder.summaryView, "summary");
                                ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                                        p1, p2);
                                ActivityCompat.startActivity(getActivity(), intent, activityOptions.toBundle());
                            } else if (item.isRangerEvent()) {
                                Intent intent = new Intent(getActivity(), RangerEventDetailActivity.class);
                                // Ranger events use the key "event_id" instead of "poi_id".
                                intent.putExtra("event_id", item.getItemId());
                                Pair<View, String> p1 = Pair.create((View)viewHolder.titleView, "title");
                                Pair<View, String> p2 = Pair.create(viewHolder.summaryView, "summary");
                                ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                                        p1, p2);
                                ActivityCompat.startActivity(getActivity(), intent, activityOptions.toBundle());
                            }
                        }
                    }
                });
                return viewHolder;
            }

            @Override
            public int getItemCountImpl(ParallaxRecyclerAdapter<Item> adapter) {
                // The count covers only the data, not the header. Showing and hiding views here
                // makes the empty view follow the data every time the RecyclerView asks for the
                // count, including after notifyDataSetChanged.
                int count = adapter.getData().size();
                if (count == 0) {
                    listView.setVisibility(View.INVISIBLE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.INVISIBLE);
                }

                return count;
            }
        };

        // listView is passed only for layout params; the header is not attached here.
        // setParallaxHeader takes ownership of it.
        View header = inflater.inflate(R.layout.header_tripplan_detail, listView, false);
        ImageView headerImage = (ImageView)header.findViewById(R.id.header_image);
        // The image resource is chosen by the plan itself.
        if (headerImage != null) {
            headerImage.setImageResource(tripPlan.getImageResource(getContext()));
        }
        ((ParallaxRecyclerAdapter)adapter).setParallaxHeader(header, listView);
        listView.setAdapter(adapter);

        // Reassigns the same view and fills in the empty-list message text.
        setEmptyView(emptyView);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onPageView();

        HashMap<String, String> map = new HashMap<>();
        // Without a plan, the event is still logged, with an empty parameter map.
        if (tripPlan != null) {
            map.put(getString(R.string.flurry_trip_plan_tags_key), tripPlan.getTagListAsString());
        }
        FlurryAgent.logEvent(getString(R.string.flurry_trip_plan_viewed_event), map);

        // addValueEventListener delivers the current value once and then every change. The
        // returned listener is stored so onStop can remove it.
        firebaseBookmarksListRefListener = firebaseBookmarksListRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each delivery is the whole list, so it is rebuilt from scratch rather than
                // merged.
                bookmarkedItems.clear();
                for (DataSnapshot bookmarkSnapshot: dataSnapshot.getChildren()) {
                    FirebaseBookmark bookmark = bookmarkSnapshot.getValue(FirebaseBookmark.class);
                    Item item = bookmark.getItem();
                    bookmarkedItems.add(item);
                }

                // Rebinds every row so status marks reflect the new bookmark set.
                listView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) { }
        });

        firebaseAccomplishmentsListRefListener = firebaseAccomplishmentsListRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                badgedItems = new ArrayList<Item>();
                for (DataSnapshot itemAccomplishments: dataSnapshot.getChildren()) {
                    // Only the first entry of each child is read, which is enough to learn which
                    // item it records.
                    DataSnapshot accomplishmentSnapshot = itemAccomplishments.getChildren().iterator().next();
                    FirebaseAccomplishment firstAccomplishment = accomplishmentSnapshot.getValue(FirebaseAccomplishment.class);
                    badgedItems.add(firstAccomplishment.getAccomplishment().getItem());
                }

                listView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stores are created in onCreateView, so the null checks cover a resume with no view
        // built yet.
        if (dataSource != null) {
            dataSource.open();
        }

        if (tripSource != null) {
            tripSource.open();
        }
    }

    @Override
    public void onPause() {
        // Closing here pairs with the reopening in onResume; row binding also reopens the content
        // store on demand.
        if (dataSource != null) {
            dataSource.close();
        }

        if (tripSource != null) {
            tripSource.close();
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Removing in onStop pairs with adding in onStart, so each start leaves exactly one
        // listener per list. Nulling the field keeps a second stop from removing twice.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's menu callbacks are not called.
        setHasOptionsMenu(true);

        // Obtained in onCreate so the references exist before onStart attaches listeners.
        // keepSynced(true) keeps a local copy of each location up to date.
        firebaseBookmarksListRef = FirebaseHelper.getCurrentUserBookmarksListRef();
        firebaseBookmarksListRef.keepSynced(true);

        firebaseAccomplishmentsListRef = FirebaseHelper.getCurrentUserAccomplishmentsListRef();
        firebaseAccomplishmentsListRef.keepSynced(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.tripplan_detail_fragment_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            // The plan is deleted only if the store and plan exist, but the activity is finished
            // either way.
            case R.id.trip_delete: {
                if (tripSource != null && tripPlan != null) {
                    tripSource.deleteTripPlan(tripPlan);
                }

                getActivity().finish();

                ret = true;
                break;
            }
            default: {
                // Unhandled items fall through to the framework's default handling.
                ret = super.onOptionsItemSelected(item);
            }
        }

        return ret;
    }


    /**
     * Besides storing the view, this sets its text so the empty state names trip recommendations.
     */
    public void setEmptyView(View v) {
        emptyView = v;
        if (emptyView != null) {
            TextView emptyText = (TextView)emptyView.findViewById(R.id.empty_list_item_text);
            if (emptyText != null) {
                emptyText.setText(R.string.list_empty_trip_recommendations);
            }
        }
    }

    /**
     * Static, so holders hold no reference to the fragment. Views are looked up once per holder,
     * and each may be null if the layout lacks it.
     */
    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView summaryView;
        private TextView iconView;
        private TextView statusText;
        /**
         * After a bind, only one of poi and rangerEvent is set; the bind for the other kind clears
         * it.
         */
        private PointOfInterest poi;
        private RangerEvent rangerEvent;
        private View statusView;

        public ItemViewHolder(View view) {
            super(view);
            titleView = (TextView)view.findViewById(R.id.eventName);
            summaryView = (TextView)view.findViewById(R.id.eventSummary);
            iconView = (TextView)view.findViewById(R.id.eventIcon);
            statusView = view.findViewById(R.id.eventStatusView);
            statusText = (TextView)view.findViewById(R.id.status_text);

            if (statusText != null) {
                // The status label uses the app's UI font from FontLoader.
                statusText.setTypeface(FontLoader.uiFontTypeface(statusText.getContext()));
            }
        }

        public void bindPointOfInterest(PointOfInterest p, boolean badged, boolean bookmarked, TripPlan tripPlan) {
            this.poi = p;
            this.rangerEvent = null;

            if (poi != null) {
                if (titleView != null) {
                    titleView.setText(poi.getName());
                }

                if (summaryView != null) {
                    summaryView.setText(poi.getDetailedSummary(summaryView.getContext()));
                }

                if (iconView != null) {
                    // Shows only the tags the point of interest shares with the plan, in the point
                    // of interest's order, translated where a string exists. For example,
                    // ["Boating", "Hiking"] against a plan with ["Hiking"] shows "Hiking".
                    List<String> commonTags = intersection(poi.getTripPlanningTagList(), tripPlan.getTagsStringList());
                    iconView.setText(TextUtils.join(", ", getHumanReadableTags(commonTags, iconView.getContext())));
                }

                if (statusView != null && statusText != null) {
                    // Badged takes precedence over bookmarked when both are true.
                    if (badged) {
                        statusView.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.status_badge_text);
                    } else if (bookmarked) {
                        statusView.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.status_bookmark_text);
                    } else {
                        // INVISIBLE rather than GONE, so rows keep the same height whatever their
                        // status.
                        statusView.setVisibility(View.INVISIBLE);
                        statusText.setText("");
                    }
                }
            }
        }

        public void bindRangerEvent(RangerEvent event, boolean badged, boolean bookmarked, TripPlan tripPlan) {
            this.rangerEvent = event;
            this.poi = null;

            if (rangerEvent != null) {
                if (titleView != null) {
                    titleView.setText(rangerEvent.getName());
                }

                if (summaryView != null) {
                    summaryView.setText(rangerEvent.getSummary());
                }

                if (iconView != null) {
                    // Events that have symbols show their symbol text in the UI font instead of
                    // shared tags.
                    if (rangerEvent.hasSymbols()) {
                        iconView.setTypeface(FontLoader.uiFontTypeface(iconView.getContext()));
                        iconView.setText(event.getSymbolText(iconView.getContext()));
                    } else {
                        List<String> commonTags = intersection(rangerEvent.getTripPlanningTagList(), tripPlan.getTagsStringList());
                        iconView.setText(TextUtils.join(", ", getHumanReadableTags(commonTags, iconView.getContext())));
                    }
                }

                if (statusView != null && statusText != null) {
                    if (badged) {
                        statusView.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.status_badge_text);
                    } else if (bookmarked) {
                        statusView.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.status_bookmark_text);
                    } else {
                        statusView.setVisibility(View.INVISIBLE);
                        statusText.setText("");
                    }
                }
            }
        }

        /**
         * Keeps list1's order and any duplicates it has. Membership uses List.contains, so
         * matching is exact and case-sensitive.
         */
        private List<String> intersection(List<String> list1, List<String> list2) {
            List<String> list = new ArrayList<>();

            for (String t : list1) {
                if (list2.contains(t)) {
                    list.add(t);
                }
            }

            return list;
        }

        private List<String> getHumanReadableTags(List<String> tags, Context context) {
            List<String> list = new ArrayList<>();
            for (String t : tags) {
                String tag = t;
                // The tag is mapped to a resource name. Whitespace and hyphens become underscores,
                // then the result is lowercased with the English locale so device locale rules do
                // not change it. For example, "Boat Tour" becomes
                // "string/trip_planning_tag_lookup_boat_tour".
                String identifier = "string/trip_planning_tag_lookup_" + t.replaceAll("[\\s\\-]", "_").toLowerCase(Locale.ENGLISH);
                // The "type/name" form is resolved with a null type against this app's package.
                int rid = context.getResources().getIdentifier(identifier, null, context.getPackageName());
                // getIdentifier returns 0 when no such resource exists, and then the raw tag is
                // shown.
                if (rid != 0) {
                    tag = context.getString(rid);
                }

                list.add(tag);
            }

            return list;
        }
    }
}
