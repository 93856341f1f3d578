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
import com.jalvetro.biscayne.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of bookmarked Items.
 */
public class BookMarkListFragment extends Fragment {
    private static final String TAG = BookMarkListFragment.class.toString();

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        private PointOfInterest poi;
        private RangerEvent rangerEvent;
        private TextView titleView;
        private TextView summaryView;
        private TextView iconView;

        private View statusView;
        private TextView statusText;

        public ItemViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView)itemView.findViewById(R.id.title);
            summaryView = (TextView)itemView.findViewById(R.id.summary);
            iconView = (TextView)itemView.findViewById(R.id.marker);

            statusView = itemView.findViewById(R.id.status);
            statusText = (TextView)itemView.findViewById(R.id.status_text);

            // The status text gets the UI font once here, because only its text changes between
            // binds.
            if (statusText != null) {
                statusText.setTypeface(FontLoader.uiFontTypeface(statusText.getContext()));
            }
        }

        public void bindPointOfInterest(PointOfInterest p, boolean badged, boolean bookmarked) {
            poi = p;
            // Holders are recycled, so the other item kind is cleared to leave the holder
            // referring to only one item at a time.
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
                    // If the POI has been badged or bookmarked, then update the view and text
                    if (badged) {
                        statusView.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.badges_status_accomplished);
                    } else if (bookmarked) {
                        statusView.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.bookmarks_status_bookmarked);
                    } else {
                        // INVISIBLE rather than GONE keeps each row the same height, and clearing
                        // the text stops a recycled row from showing an earlier status.
                        statusView.setVisibility(View.INVISIBLE);
                        statusText.setText("");
                    }
                }
            }
        }

        public void bindRangerEvent(RangerEvent event, boolean badged, boolean bookmarked) {
            rangerEvent = event;
            // Same reason as in bindPointOfInterest: a recycled holder must not keep a stale POI.
            poi = null;

            if (rangerEvent != null) {
                if (titleView != null) {
                    titleView.setText(rangerEvent.getName());
                }
                if (summaryView != null) {
                    summaryView.setText(rangerEvent.getSummary());
                }
                if (iconView != null) {
                    if (rangerEvent.hasSymbols()) {
                        // If the event has symbols, then use the UI font and show the symbol text
                        iconView.setTypeface(FontLoader.uiFontTypeface(iconView.getContext()));
                        iconView.setText(event.getSymbolText(iconView.getContext()));
                    } else {
                        // Otherwise, use the generic ranger event icon and content area font
                        iconView.setTypeface(FontLoader.contentAreaFontTypeface(iconView.getContext()));
                        iconView.setText(ContentArea.getIconText(iconView.getContext(), "ranger events"));
                    }
                }
                if (statusView != null && statusText != null) {
                    // If the Event has been badged or bookmarked, then update the view and text
                    if (badged) {
                        statusView.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.badges_status_accomplished);
                    } else if (bookmarked) {
                        statusView.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.bookmarks_status_bookmarked);
                    } else {
                        statusView.setVisibility(View.INVISIBLE);
                        statusText.setText("");
                    }
                }
            }
        }
    }

    private ContentDataSource dataSource;
    private RecyclerView listView;
    private View emptyView;
    private List<Item> bookmarkedItems = new ArrayList<>();
    private List<Item> badgedItems = new ArrayList<>();

    private DatabaseReference firebaseBookmarksListRef;
    private ValueEventListener firebaseBookmarksListRefListener;
    private DatabaseReference firebaseAccomplishmentsListRef;
    private ValueEventListener firebaseAccomplishmentsListRefListener;

    /**
     * Constructor
     */
    public BookMarkListFragment() { }

    /*####################################################################################*
     * FRAGMENT LIFECYCLE METHODS
     *####################################################################################*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Create Firebase database references for the current user's bookmarks and accomplishments
        // and keep them synced locally
        firebaseBookmarksListRef = FirebaseHelper.getCurrentUserBookmarksListRef();
        // keepSynced keeps a local copy up to date even while no listener is attached, so the list
        // can fill quickly after onStart.
        firebaseBookmarksListRef.keepSynced(true);
        firebaseAccomplishmentsListRef = FirebaseHelper.getCurrentUserAccomplishmentsListRef();
        firebaseAccomplishmentsListRef.keepSynced(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        rootView.setBackgroundResource(R.drawable.list_background);

        // Set up the Recycler View to display the list of bookmarked Items
        listView = (RecyclerView)rootView.findViewById(android.R.id.list);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(llm);
        // The item count changes with every bookmark update, so the size is not fixed.
        listView.setHasFixedSize(false);

        dataSource = new ContentDataSource(getActivity());
        dataSource.open();

        // The adapter starts empty. Rows arrive through performQuery once the Firebase listeners
        // deliver data.
        final ItemListAdapter adapter = new ItemListAdapter(new ArrayList<Item>());
        adapter.setHasStableIds(false);
        listView.setAdapter(adapter);

        // Load the bookmarked Items and display them
        performQuery();

        // Set the empty view for when there are no bookmarks
        View emptyView = rootView.findViewById(R.id.empty_view);
        // The local emptyView shadows the field and is stored by this call. performQuery ran
        // before it while the field was still null, so its checkIfEmpty did nothing. This call
        // performs the first empty check.
        setEmptyView(emptyView);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Create a Firebase database listener so we are notifed by Firebase if anything changes
        // with the list of bookmarked Items
        firebaseBookmarksListRefListener = firebaseBookmarksListRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Update the list of some Item objects from the Firebase Bookmark objects
                bookmarkedItems.clear();
                for (DataSnapshot bookmarkSnapshot : dataSnapshot.getChildren()) {
                    FirebaseBookmark firebaseBookmark = bookmarkSnapshot.getValue(FirebaseBookmark.class);
                    Item item = firebaseBookmark.getItem();
                    bookmarkedItems.add(item);
                }
                // Invalidate the list view and reload the newly downloaded bookmarks
                performQuery();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Firebase error
            }
        });

        // Each child of the accomplishments node belongs to one item and holds that item's
        // accomplishments.
        firebaseAccomplishmentsListRefListener = firebaseAccomplishmentsListRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Update the list of some Item objects from the Firebase Accomplishment objects
                badgedItems.clear();
                for (DataSnapshot itemAccomplishments : dataSnapshot.getChildren()) {
                    // Only the first child under each item is read; one accomplishment is enough
                    // to mark the item as badged, and Firebase snapshot children come ordered by
                    // key.
                    DataSnapshot earliestAccomplishment = itemAccomplishments.getChildren().iterator().next();
                    FirebaseAccomplishment firstAccomplishment = earliestAccomplishment.getValue(FirebaseAccomplishment.class);
                    badgedItems.add(firstAccomplishment.getAccomplishment().getItem());
                }
                // Invalidate the list view and reload the newly downloaded accomplishments
                performQuery();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Firebase error
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // dataSource is created in onCreateView, so it can be null if the view was never created.
        if (dataSource != null)
            dataSource.open();
    }

    @Override
    public void onPause() {
        // The data source is closed before the fragment finishes pausing and reopened in onResume.
        if (dataSource != null)
            dataSource.close();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Remove the Firebase database listeners when this fragment is stopped. They will be re-added
        // in the onStart() method.
        if (firebaseBookmarksListRefListener != null) {
            firebaseBookmarksListRef.removeEventListener(firebaseBookmarksListRefListener);
            firebaseBookmarksListRefListener = null;
        }
        if (firebaseAccomplishmentsListRefListener != null) {
            firebaseAccomplishmentsListRef.removeEventListener(firebaseAccomplishmentsListRefListener);
            firebaseAccomplishmentsListRefListener = null;
        }
    }

    /*####################################################################################*
     * FRAGMENT HELPER METHODS
     *####################################################################################*/

    /**
     * Check to see if the view is empty. If so, show the emptyView. Otherwise, show listView.
     */
    public void checkIfEmpty() {
        // Nothing is toggled until the view, the empty view and the adapter all exist. Before
        // onCreateView this method does nothing.
        if (listView != null && emptyView != null && listView.getAdapter() != null) {
            // The count covers only bookmarked items, because those are the adapter's data.
            boolean emptyViewVisible = listView.getAdapter().getItemCount() == 0;
            emptyView.setVisibility(emptyViewVisible ? View.VISIBLE : View.GONE);
            listView.setVisibility(emptyViewVisible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Set the view that will be visible when the list view is empty
     * @param v The empty view
     */
    public void setEmptyView(View v)
    {
        emptyView = v;
        // Set the text of the empty view
        if (emptyView != null) {
            TextView emptyText = (TextView)emptyView.findViewById(R.id.empty_text);
            if (emptyText != null) {
                emptyText.setText(R.string.empty_list);
            }
        }
        checkIfEmpty();
    }

    /**
     * Load the bookmarked and badged Items into the list adapter and then populate the list view.
     */
    public void performQuery() {
        // Firebase callbacks can call this at any time, so the list view may not exist yet. The
        // empty check below handles a null list view on its own.
        if (listView != null) {
            final ItemListAdapter adapter = (ItemListAdapter)listView.getAdapter();
            // The adapter's data and its bookmark set are the same list object as bookmarkedItems,
            // so clearing that list in the bookmarks listener also empties the shown rows until
            // this call runs. Badged items only change a row's status label and never add rows.
            adapter.setData(bookmarkedItems);
            adapter.setBookmarks(bookmarkedItems);
            adapter.setBadges(badgedItems);
            // The bind and create callbacks are replaced on every query. They capture this adapter
            // and read its lists at bind time, so they always see the latest lists.
            adapter.implementRecyclerAdapterMethods(new BaseRecyclerViewAdapter.RecyclerAdapterMethods() {
                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
                    Item item = adapter.getData().get(position);

                    if (item != null) {
                        // The data source is opened before every lookup because onPause closes it,
                        // and a row can be bound while it is closed.
                        dataSource.open();
                        if (item.isPointOfInterest()) {
                            PointOfInterest poi = dataSource.findPOI(item.getItemId());
                            if (poi != null) {
                                // A new Item is built for the membership test, so this depends on
                                // Item's equals rather than on object identity.
                                boolean bookmarked = adapter.getBookmarks().contains(new Item(poi));
                                boolean badged = adapter.getBadges().contains(new Item(poi));
                                ((ItemViewHolder)viewHolder).bindPointOfInterest(poi, badged, bookmarked);
                            }
                        }
                        else if (item.isRangerEvent()) {
                            RangerEvent e = dataSource.findRangerEvent(item.getItemId());
                            if (e != null) {
                                boolean bookmarked = adapter.getBookmarks().contains(new Item(e));
                                boolean badged = adapter.getBadges().contains(new Item(e));
                                ((ItemViewHolder)viewHolder).bindRangerEvent(e, badged, bookmarked);
                            }
                        }
                    }
                }

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                    View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item, viewGroup, false);
                    final ItemViewHolder viewHolder = new ItemViewHolder(itemView);
                    itemView.setClickable(true);
                    itemView.setFocusable(true);

                    // When a list item is clicked, open its DetailActivity
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // NO_POSITION means the row is being removed or the list is being laid
                            // out again. Opening a detail screen then could pick the wrong item.
                            int position = viewHolder.getAdapterPosition();
                            if (position == RecyclerView.NO_POSITION) {
                                return;
                            }
                            // The item is looked up at click time, not captured at bind time,
                            // because rows shift when the bookmark list changes.
                            Item item = adapter.getData().get(position);

                            if (item != null) {
                                if (item.isPointOfInterest()) {
                                    Intent intent = new Intent(getActivity(), PoiDetailActivity.class);
                                    intent.putExtra("poi_id", item.getItemId());

                                    // The row's title and summary views are paired with the names
                                    // "title" and "summary" for the scene transition into the
                                    // detail screen.
                                    @SuppressWarnings("unchecked")
                                    Pair<View, String>[] pairs = new Pair[]{
                                        Pair.create((View) viewHolder.titleView, "title"),
                                        Pair.create((View) viewHolder.summaryView, "summary")
                                    };
                                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                            BookMarkListFragment.this.getActivity(), pairs);

                                    ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
                                }
                                else if (item.isRangerEvent()) {
                                    Intent intent = new Intent(getActivity(), RangerEventDetailActivity.class);
                                    intent.putExtra("event_id", item.getItemId());

                                    @SuppressWarnings("unchecked")
                                    Pair<View, String>[] pairs = new Pair[]{
                                        Pair.create((View) viewHolder.titleView, "title"),
                                        Pair.create((View) viewHolder.summaryView, "summary")
                                    };
                                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                            BookMarkListFragment.this.getActivity(), pairs);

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

}
