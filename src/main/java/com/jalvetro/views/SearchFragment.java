/*
 * Searches the local content database for a query string and lists the matching points of interest
 * and ranger events. Each row is marked as accomplished or bookmarked using the current user's
 * Firebase data. The query comes from the fragment arguments and runs in onCreateView, which fills
 * an ItemListAdapter and installs its bind and create callbacks. Between onStart and onStop, two
 * Firebase value listeners replace the adapter's bookmark and badge lists whenever they change,
 * and each row works out its status from those lists when it binds. Tapping a row opens the
 * matching detail activity, with a shared-element transition for the title and summary.
 */
package com.jalvetro.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvetro.biscayne.PoiDetailActivity;
import com.jalvetro.biscayne.RangerEventDetailActivity;
import com.jalvetro.helpers.FirebaseHelper;
import com.jalvetro.helpers.FontLoader;
import com.jalvetro.helpers.adapters.BaseRecyclerViewAdapter;
import com.jalvetro.helpers.adapters.ItemListAdapter;
import com.jalvetro.models.ContentArea;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.FirebaseAccomplishment;
import com.jalvetro.models.FirebaseBookmark;
import com.jalvetro.models.Item;
import com.jalvetro.models.PointOfInterest;
import com.jalvetro.models.RangerEvent;
import com.flurry.android.FlurryAgent;
import com.jalvetro.biscayne.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchFragment extends Fragment {
    private final static String TAG = SearchFragment.class.toString();
    private RecyclerView listView;
    private View emptyView;
    /**
     * Opened in onCreateView before the query runs, and used again on every bind to look up full
     * records; reopened in onResume and closed in onPause.
     */
    private ContentDataSource dataSource;

    // Firebase user reference
    private DatabaseReference firebaseBookmarksListRef;
    /**
     * The listener handles are kept so onStop can detach exactly the listeners that onStart added.
     */
    private ValueEventListener firebaseBookmarksListRefListener;

    /**
     * Reference to the current user's accomplishments, also held for the fragment's lifetime.
     */
    private DatabaseReference firebaseAccomplishmentsListRef;
    private ValueEventListener firebaseAccomplishmentsListRefListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SearchFragment.
     */
    public static SearchFragment newInstance(String query) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        // Stored under "query" and read back in onCreateView, so the search reruns when the view
        // is recreated.
        args.putString("query", query);
        fragment.setArguments(args);

        return fragment;
    }

    public SearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen adds no options menu items.
        setHasOptionsMenu(false);

        // Get the user's bookmarks reference and keep it synced
        firebaseBookmarksListRef = FirebaseHelper.getCurrentUserBookmarksListRef();
        // keepSynced keeps a local copy of this node up to date even while no listener is
        // attached.
        firebaseBookmarksListRef.keepSynced(true);

        // Get the user's accomplishments reference and keep it synced
        firebaseAccomplishmentsListRef = FirebaseHelper.getCurrentUserAccomplishmentsListRef();
        firebaseAccomplishmentsListRef.keepSynced(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(2130968694, container, false);

        listView = (RecyclerView)rootView.findViewById(R.id.list);

        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        listView.setLayoutManager(llm);

        // Row heights may vary.
        listView.setHasFixedSize(false);

        // Must be open before performQuery below, which searches it.
        dataSource = new ContentDataSource(getActivity());
        dataSource.open();

        // Starts with no items; performQuery supplies the result list and the row callbacks.
        final ItemListAdapter adapter = new ItemListAdapter(new ArrayList<Item>());
        adapter.setHasStableIds(false);
        listView.setAdapter(adapter);

        // Runs only after the list has its adapter, because performQuery fills that adapter.
        performQuery(getArguments().getString("query"));

        // Called after the query so the first empty check sees the search results; the check
        // inside performQuery did nothing because emptyView was still null.
        setEmptyView(rootView.findViewById(R.id.empty_holder));

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listen for changes to the user's bookmarks
        firebaseBookmarksListRefListener = firebaseBookmarksListRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Create a new item list to hold our bookmarked items
                List<Item> bookmarkedItems = new ArrayList<Item>();

                // Loop through the snapshot of all bookmarks
                for (DataSnapshot bookmarkSnapshot: dataSnapshot.getChildren()) {
                    // Extract an individual bookmark from the bookmarks snapshot and get the bookmarked item
                    Item item = bookmarkSnapshot.getValue(FirebaseBookmark.class).getItem();

                    // Add the current bookmarked item to our list of bookmarked items
                    bookmarkedItems.add(item);
                }

                // Update the adapter with the new list of bookmarked items
                ItemListAdapter adapter = (ItemListAdapter)(listView.getAdapter());
                // Replaces the whole bookmark list, so bookmarks that were removed drop out as
                // well.
                adapter.setBookmarks(bookmarkedItems);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // Listen for changes to the user's accomplishments
        firebaseAccomplishmentsListRefListener = firebaseAccomplishmentsListRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Create a new item list to hold our accomplished items
                List<Item> badgedItems = new ArrayList<Item>();

                // Loop through the snapshot of all accomplishments
                for (DataSnapshot itemAccomplishments : dataSnapshot.getChildren()) {
                    // Extract the first accomplishment for the item from the accomplishments snapshot
                    FirebaseAccomplishment firstAccomplishment = itemAccomplishments.getChildren().iterator().next().getValue(FirebaseAccomplishment.class);

                    // Add the current accomplishment's item to our list of accomplished items
                    badgedItems.add(firstAccomplishment.getAccomplishment().getItem());
                }

                // Update the adapter with the new list of accomplished items
                ItemListAdapter adapter = (ItemListAdapter)(listView.getAdapter());
                // Replaces the whole badge list used when rows bind.
                adapter.setBadges(badgedItems);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the source that onPause closed.
        if (dataSource != null) {
            dataSource.open();
        }
    }

    @Override
    public void onPause() {
        if (dataSource != null) {
            dataSource.close();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Each listener is cleared once removed, so a second onStop without an onStart removes
        // nothing.
        if (firebaseBookmarksListRefListener != null) {
            firebaseBookmarksListRef.removeEventListener(firebaseBookmarksListRefListener);
            firebaseBookmarksListRefListener = null;
        }
        if (firebaseAccomplishmentsListRefListener != null) {
            firebaseAccomplishmentsListRef.removeEventListener(firebaseAccomplishmentsListRefListener);
            firebaseAccomplishmentsListRefListener = null;
        }
    }

    public void checkIfEmpty() {
        if(listView != null && emptyView != null  && listView.getAdapter() != null) {
            // Uses the adapter's item count; zero shows the empty view and hides the list.
            final boolean emptyViewVisible = (listView.getAdapter().getItemCount() == 0);
            emptyView.setVisibility(emptyViewVisible ? View.VISIBLE : View.GONE);
            listView.setVisibility(emptyViewVisible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Stores the empty view and sets its text to the search-specific message before the check
     * runs.
     */
    public void setEmptyView(View v) {
        emptyView = v;

        if (emptyView != null) {
            TextView emptyText = (TextView)emptyView.findViewById(R.id.empty_text);
            if (emptyText != null) {
                emptyText.setText(R.string.text_empty_search);
            }
        }
        checkIfEmpty();
    }

    /**
     * An empty query skips both the search and the Flurry logging and leaves an empty list. A
     * non-empty query searches the open data source and logs the query text. Each call also
     * reinstalls the row callbacks.
     */
    public void performQuery(final String query) {
        List<Item> itemList = new ArrayList<Item>();
        if (query.length() != 0) {
            itemList = dataSource.search(query);

            final HashMap<String, String> flurryParam = new HashMap<String, String>();
            flurryParam.put(getString(R.string.flurry_param_search_query), query);
            FlurryAgent.logEvent(getString(R.string.flurry_tag_search), flurryParam);
        }

        // Without a list there is no adapter to fill, and the results are dropped.
        if (listView != null) {
            final ItemListAdapter adapter = (ItemListAdapter)(listView.getAdapter());
            adapter.setData(itemList);
            // The callbacks close over this adapter and the data source, which they use to rebuild
            // each row.
            adapter.implementRecyclerAdapterMethods(new BaseRecyclerViewAdapter.RecyclerAdapterMethods() {
                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
                    // No header offset is applied here: adapter position i is data index i.
                    final Item item = adapter.getData().get(i);

                    if (item != null) {
                        if (item.isPointOfInterest()) {
                            // Search results carry only an id and a type. The full record is
                            // fetched on each bind, and if it is not found the row is not bound.
                            final PointOfInterest poi = dataSource.findPOI(item.getItemId());
                            if (poi != null) {
                                // contains compares using equals, so the row counts as bookmarked
                                // only if a new Item built from this record equals a stored one.
                                final boolean bookmarked = adapter.getBookmarks().contains(new Item(poi));
                                final boolean badged = adapter.getBadges().contains(new Item(poi));
                                ((ItemViewHolder) viewHolder).bindPointOfInterest(poi, badged, bookmarked);
                            }
                        }
                        else if (item.isRangerEvent()) {
                            // Same lookup and status checks as above, applied to ranger events.
                            final RangerEvent rangerEvent = dataSource.findRangerEvent(item.getItemId());
                            if (rangerEvent != null) {
                                final boolean bookmarked = adapter.getBookmarks().contains(new Item(rangerEvent));
                                final boolean badged = adapter.getBadges().contains(new Item(rangerEvent));
                                ((ItemViewHolder) viewHolder).bindRangerEvent(rangerEvent, badged, bookmarked);
                            }
                        }
                    }
                }

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                    // Every row uses the same layout; the view type argument is not used.
                    View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_row, viewGroup, false);
                    final ItemViewHolder viewHolder = new ItemViewHolder(v);
                    v.setClickable(true);
                    v.setFocusable(true);
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reads the data at the holder's current adapter position, which needs
                            // no header adjustment.
                            final Item item = adapter.getData().get(viewHolder.getAdapterPosition());

                            if (item != null) {
                                if (item.isPointOfInterest()) {
                                    // Start the Point of Interest Activity
                                    Intent intent = new Intent(getActivity(), PoiDetailActivity.class);
                                    // The detail activity receives only the id under "poi_id".
                                    intent.putExtra("poi_id", item.getItemId());

                                    // Setup the shared elements
                                    final Pair<View, String> titlePair = Pair.create(viewHolder.titleView, "title");
                                    // The names "title" and "summary" must match the transition
                                    // names in the detail screen for the shared-element animation
                                    // to pair the views.
                                    final Pair<View, String> summaryPair = Pair.create(viewHolder.summaryView, "summary");

                                    // Start the Point of Interest Activity
                                    final ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), titlePair, summaryPair);
                                    ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
                                } else if (item.isRangerEvent()) {
                                    // Start the Ranger Event Activity
                                    Intent intent = new Intent(getActivity(), RangerEventDetailActivity.class);
                                    // Ranger events are passed by id under "event_id".
                                    intent.putExtra("event_id", item.getItemId());

                                    // Setup the shared elements
                                    final Pair<View, String> titlePair = Pair.create(viewHolder.titleView, "title");
                                    final Pair<View, String> summaryPair = Pair.create(viewHolder.summaryView, "summary");

                                    // Start the Ranger Event Activity
                                    final ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), titlePair, summaryPair);
                                    ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
                                }
                            }
                        }
                    });

                    return viewHolder;
                }
            });
        }
        checkIfEmpty();
    }

    /**
     * Binds either a point of interest or a ranger event. Each bind method clears the other field,
     * so the holder keeps only one.
     */
    public final static class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView summaryView;
        private TextView iconView;
        private View statusView;
        private TextView statusText;
        private PointOfInterest poi;
        private RangerEvent rangerEvent;

        public ItemViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView)itemView.findViewById(R.id.title_view);
            summaryView = (TextView)itemView.findViewById(R.id.summary_view);

            iconView = (TextView)itemView.findViewById(R.id.icon_view);

            statusView = itemView.findViewById(R.id.status_view);
            statusText = (TextView)itemView.findViewById(R.id.status_text);
            if (statusText != null) {
                // The status label uses the UI font.
                statusText.setTypeface(FontLoader.uiFontTypeface(statusText.getContext()));
            }
        }

        /**
         * Accomplished takes precedence: when both badged and bookmarked are true, the label reads
         * accomplished.
         */
        public void bindPointOfInterest(PointOfInterest p, boolean badged, boolean bookmarked) {
            poi = p;
            rangerEvent = null;
            if (poi != null) {
                if (titleView != null) {
                    titleView.setText(poi.getName());
                }

                if (summaryView != null) {
                    summaryView.setText(poi.getDetailedSummary(summaryView.getContext()));
                }

                if (iconView != null) {
                    iconView.setTypeface(FontLoader.contentAreaFontTypeface(iconView.getContext()));
                    iconView.setText(poi.getContentAreaText(iconView.getContext()));
                }

                if (statusView != null && statusText != null) {
                    if (badged) {
                        statusView.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.text_accomplished);
                    } else if (bookmarked) {
                        statusView.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.text_bookmarked);
                    } else {
                        // INVISIBLE rather than GONE keeps the status area's space, so rows with
                        // and without a status are laid out the same.
                        statusView.setVisibility(View.INVISIBLE);
                        statusText.setText("");
                    }
                }
            }
        }

        /**
         * Same status rules as bindPointOfInterest; only the title, summary and icon sources
         * differ.
         */
        public void bindRangerEvent(RangerEvent r, boolean badged, boolean bookmarked) {
            rangerEvent = r;
            poi = null;

            if (rangerEvent != null) {
                if (titleView != null) {
                    titleView.setText(rangerEvent.getName());
                }

                if (summaryView != null) {
                    summaryView.setText(rangerEvent.getSummary());
                }

                if (iconView != null) {
                    // Events with symbols show their symbol text in the UI font; other events fall
                    // back to the generic "ranger events" content-area icon.
                    if (rangerEvent.hasSymbols()) {
                        iconView.setTypeface(FontLoader.uiFontTypeface(iconView.getContext()));
                        iconView.setText(r.getSymbolText(iconView.getContext()));
                    } else {
                        iconView.setTypeface(FontLoader.contentAreaFontTypeface(iconView.getContext()));
                        iconView.setText(ContentArea.getIconText(iconView.getContext(), "ranger events"));
                    }
                }

                if (statusView != null && statusText != null) {
                    if (badged) {
                        statusView.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.text_accomplished);
                    } else if (bookmarked) {
                        statusView.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.text_bookmarked);
                    } else {
                        statusView.setVisibility(View.INVISIBLE);
                        statusText.setText("");
                    }
                }
            }
        }
    }
}
