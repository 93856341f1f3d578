/*
 * Shows a list of ranger events that have not yet ended, read from a local content database in
 * start-time order with sticky header decorations, and marks each row as badged or bookmarked
 * using the current user's Firebase data. The database is opened in onCreateView, closed in
 * onPause and reopened in onResume. Firebase value listeners are attached in onStart and removed
 * in onStop, and each update replaces the adapter's whole bookmark or badge list. Tapping a row
 * opens the event detail screen with shared-element transitions, the map action passes the ids of
 * upcoming events, and swipe-to-refresh requests a manual sync.
 */
package com.jalvetro.views;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvetro.biscayne.MainActivity;
import com.jalvetro.biscayne.MapActivity;
import com.jalvetro.biscayne.R;
import com.jalvetro.biscayne.RangerEventDetailActivity;
import com.jalvetro.helpers.DbUtils;
import com.jalvetro.helpers.FirebaseHelper;
import com.jalvetro.helpers.FontLoader;
import com.jalvetro.helpers.adapters.BaseRecyclerViewAdapter;
import com.jalvetro.helpers.adapters.RangerEventHeaderAdapter;
import com.jalvetro.helpers.adapters.RangerEventListAdapter;
import com.jalvetro.helpers.auth.AuthenticationHelper;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.FirebaseAccomplishment;
import com.jalvetro.models.FirebaseBookmark;
import com.jalvetro.models.Item;
import com.jalvetro.models.RangerEvent;
import com.eowise.recyclerview.stickyheaders.StickyHeadersBuilder;
import com.eowise.recyclerview.stickyheaders.StickyHeadersItemDecoration;
import com.flurry.android.FlurryAgent;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RangerEventsListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds the class's toString() form, which is "class " followed by the fully qualified class
     * name.
     */
    private static final String TAG = RangerEventsListFragment.class.toString();

    private RecyclerView listView;
    /**
     * Created in onCreateView, so it is null before the first view exists; the lifecycle methods
     * check for null before opening or closing it.
     */
    private ContentDataSource dataSource;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Both references are set in onCreate; each listener field holds the registered listener so
     * onStop can remove it, and null means nothing is registered.
     */
    private DatabaseReference firebaseBookmarksListRef;
    private ValueEventListener firebaseBookmarksListRefListener;
    private DatabaseReference firebaseAccomplishmentsListRef;
    private ValueEventListener firebaseAccomplishmentsListRefListener;

    /**
     * Sets no arguments Bundle, so the fragment needs no saved state to rebuild itself.
     */
    public static RangerEventsListFragment newInstance() {
        final RangerEventsListFragment fragment = new RangerEventsListFragment();

        return fragment;
    }

    public RangerEventsListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // show option menu
        setHasOptionsMenu(true);

        // keepSynced(true) keeps these paths cached and synced even while onStop has removed the
        // listeners, so a listener added in onStart can be served quickly from local data.
        firebaseBookmarksListRef = FirebaseHelper.getCurrentUserBookmarksListRef();
        firebaseBookmarksListRef.keepSynced(true);

        firebaseAccomplishmentsListRef = FirebaseHelper.getCurrentUserAccomplishmentsListRef();
        firebaseAccomplishmentsListRef.keepSynced(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.list_with_refresh, container, false);

        listView = (RecyclerView) rootView.findViewById(android.R.id.list);

        // refresh layout
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.list_refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.refresh_top, R.color.refresh_mid, R.color.refresh_bottom);
        // Converts 2 sp to pixels with the display metrics; for example, a scaled density of 2.0
        // gives an elevation of 4 px.
        ViewCompat.setElevation(refreshLayout, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2, getActivity().getResources().getDisplayMetrics()));
        refreshLayout.setEnabled(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(llm);
        // Changes to the adapter's contents may change the RecyclerView's size, so it is not
        // treated as fixed.
        listView.setHasFixedSize(false);

        // open data source
        dataSource = new ContentDataSource(getActivity());
        // Must be open before the query below runs; onPause closes it, and onResume reopens it
        // when the view is shown again.
        dataSource.open();

        // populate list view
        final List<RangerEvent> rangerEvents = dataSource.getRangerEvents(
                "end_at > ?",
                new String[]{String.valueOf(DbUtils.dbTime(new Date()))},
                null,
                null,
                "start_at ASC");
        // rangerEvents holds only events whose end_at is later than the current time, converted
        // with DbUtils.dbTime, ordered by start_at. It is loaded once per view creation, so an
        // event that ends while the screen is showing stays listed until the view is recreated.
        final RangerEventListAdapter adapter = new RangerEventListAdapter(rangerEvents);
        // Declares that each position's item id stays tied to the same event, letting RecyclerView
        // keep views and animations across data changes.
        adapter.setHasStableIds(true);
        // Binding and view creation are supplied as callbacks instead of through an adapter
        // subclass; both read rows from adapter.getData().
        adapter.implementRecyclerAdapterMethods(new BaseRecyclerViewAdapter.RecyclerAdapterMethods() {

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
                // get the item by position
                final RangerEvent rangerEvent = adapter.getData().get(position);

                // Both checks build a fresh Item from the event and rely on Item's equals to match
                // the items read from Firebase by the listeners registered in onStart.
                final boolean bookmarked = adapter.getBookmarks().contains(new Item(rangerEvent));
                final boolean badged = adapter.getBadges().contains(new Item(rangerEvent));

                final RangerEventViewHolder vh = (RangerEventViewHolder) viewHolder;
                // When an event is both badged and bookmarked, bindRangerEvent shows only the
                // badged status.
                vh.bindRangerEvent(rangerEvent, badged, bookmarked);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                final View itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.ranger_event, viewGroup, false);

                final RangerEventViewHolder viewHolder = new RangerEventViewHolder(itemView);
                // Makes the row respond to touches and take keyboard focus, so the click listener
                // below receives input.
                itemView.setClickable(true);
                itemView.setFocusable(true);

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Reads the position when the click happens rather than capturing the bind
                        // position, since rows can move after the holder is bound.
                        final RangerEvent event = adapter.getData().get(viewHolder.getAdapterPosition());

                        final Intent intent = new Intent(getActivity(), RangerEventDetailActivity.class);
                        // The detail activity receives the event's id under the key event_id.
                        intent.putExtra("event_id", event.getId());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        // native transitions
                        final Pair<View, String> p1 = Pair.create(viewHolder.nameText, "title");
                        final Pair<View, String> p2 = Pair.create(viewHolder.summaryText, "summary");
                        final Pair<View, String> p3 = Pair.create(viewHolder.timeText, "time");

                        final Pair<View, String>[] pairs = new Pair[3];
                        pairs[0] = p1;
                        pairs[1] = p2;
                        pairs[2] = p3;

                        // Each view is paired with a transition name, title, summary or time, and
                        // the scene transition animates it to the view with the same name in the
                        // detail screen; ActivityCompat starts the activity without that animation
                        // on platforms that lack it.
                        final ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(RangerEventsListFragment.this.getActivity(), pairs);
                         ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
                    }
                });

                return viewHolder;
            }
        });
        listView.setAdapter(adapter);


        // create headers
        final StickyHeadersItemDecoration headers = new StickyHeadersBuilder()
                .setAdapter(adapter)
                .setRecyclerView(listView)
                .setStickyHeadersAdapter(new RangerEventHeaderAdapter(rangerEvents), false)
                .build();
        // The header adapter is built from the same rangerEvents list as the row adapter, so
        // headers line up with rows in the same order.
        listView.addItemDecoration(headers);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Records a Flurry page view each time the fragment starts, including when it comes back
        // from the background.
        FlurryAgent.onPageView();

        // add firebase event listeners
        firebaseBookmarksListRefListener = firebaseBookmarksListRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                // Rebuilds the whole bookmark list on every change instead of applying
                // differences, so removed bookmarks disappear too.
                List<Item> bookmarkedItems = new ArrayList<Item>();
                for (final DataSnapshot bookmarkSnapshot: dataSnapshot.getChildren()) {
                    final FirebaseBookmark bookmark = bookmarkSnapshot.getValue(FirebaseBookmark.class);

                    final Item item = bookmark.getItem();
                    // Keeps only bookmarks whose item class string equals
                    // RangerEvent.class.toString(), for example "class
                    // com.jalvetro.models.RangerEvent"; bookmarks for other content types are
                    // dropped.
                    if (item.getItemClass().equals(RangerEvent.class.toString())) {
                        bookmarkedItems.add(item);
                    }
                }

                ((RangerEventListAdapter) listView.getAdapter()).setBookmarks(bookmarkedItems);
            }

            // On cancellation the adapter keeps whatever bookmark list it last received.
            @Override
            public void onCancelled(final DatabaseError databaseError) {
                // do nothing
            }
        });
        firebaseAccomplishmentsListRefListener = firebaseAccomplishmentsListRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<Item> badgedItems = new ArrayList<Item>();
                for (DataSnapshot itemAccomplishments: dataSnapshot.getChildren()) {
                    // Each item node is expected to hold at least one accomplishment and only the
                    // first is read; an empty node would make next() throw.
                    final DataSnapshot accomplishmentSnapshot = itemAccomplishments.getChildren().iterator().next();

                    final FirebaseAccomplishment firstAccomplishment = accomplishmentSnapshot.getValue(FirebaseAccomplishment.class);
                    // Unlike bookmarks, badges are not filtered by item class, so every
                    // accomplished item is passed to the adapter.
                    badgedItems.add(firstAccomplishment.getAccomplishment().getItem());
                }
                ((RangerEventListAdapter) listView.getAdapter()).setBadges(badgedItems);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // do nothing
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (dataSource != null) {
            // Reopens the source that onPause closed; the null check covers a resume before any
            // view was created.
            dataSource.open();
        }

        // setup title
        if (getActivity() != null && getActivity() instanceof MainActivity) {  // try to avoid NPE
            ((MainActivity) getActivity()).setupTitleBar(getString(R.string.nav_menu_events), false);
        }
    }

    @Override
    public void onPause() {
        if (dataSource != null) {
            // Closed before super.onPause(), mirroring the reopen in onResume.
            dataSource.close();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (firebaseBookmarksListRefListener != null) {
            firebaseBookmarksListRef.removeEventListener(firebaseBookmarksListRefListener);
            // Setting the field to null makes a repeated onStop skip the removal, and onStart
            // registers a new listener.
            firebaseBookmarksListRefListener = null;
        }
        if (firebaseAccomplishmentsListRefListener != null) {
            firebaseAccomplishmentsListRef.removeEventListener(firebaseAccomplishmentsListRefListener);
            firebaseAccomplishmentsListRefListener = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.events, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // hide share item from action bar
        final MenuItem shareItem = menu.findItem(R.id.action_share_content);
        if (shareItem != null) {
            // The events menu's share item has no use on this list, so it is hidden each time the
            // menu is prepared.
            menu.findItem(R.id.action_share_content).setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;
        final int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_map) {
            // launch map activity
            final Intent intent = new Intent(getActivity(), MapActivity.class);

            // get list of event ids
            if (dataSource != null) {
                // The query runs again at tap time, so the map gets the events that are upcoming
                // at that moment rather than those loaded with the view.
                final List<RangerEvent> events = dataSource.getRangerEvents(
                        "end_at > ?",
                        new String[] { String.valueOf(DbUtils.dbTime(new Date())) },
                        null,
                        null,
                        "start_at ASC");

                // One slot per event in the same order; for example, three events give ids at
                // indexes 0, 1 and 2.
                final long eventIds[] = new long[events.size()];

                for (int i = 0; i < events.size(); i++) {
                    eventIds[i] = events.get(i).getId();
                }

                // A content area id of -1 goes with the explicit event id list; when dataSource is
                // null the map opens with neither extra.
                intent.putExtra("content_area_id", -1L);
                intent.putExtra("ranger_event_ids", eventIds);
            }

            ActivityCompat.startActivity(getActivity(), intent, null);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onRefresh() {

        // handle swipe to refresh
        final Context appContext = getActivity().getApplicationContext();
        // CreateSyncAccount supplies the account used for the sync request against the
        // content_authority string.
        final Account mAccount = AuthenticationHelper.CreateSyncAccount(appContext);
        final Bundle options = new Bundle();
        // SYNC_EXTRAS_MANUAL marks the request as user-started, which lets the sync run even when
        // automatic sync is turned off.
        options.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        ContentResolver.requestSync(mAccount, appContext.getString(R.string.content_authority), options);

        // The spinner is hidden at once because requestSync only queues the sync; this list is not
        // reloaded when the sync finishes.
        refreshLayout.setRefreshing(false);
    }


    /**
     * Static, so holders keep no reference to the fragment; every view lookup is null-checked
     * because a layout may lack any of these views.
     */
    public static final class RangerEventViewHolder extends RecyclerView.ViewHolder {

        /**
         * The event last bound to this holder, replaced on every bind as holders are recycled.
         */
        private RangerEvent event;
        private TextView nameText;
        private TextView timeText;
        private TextView summaryText;
        private TextView symbolText;

        private View statusView;
        private TextView statusText;

        public RangerEventViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.event_name);
            timeText = (TextView) itemView.findViewById(R.id.event_time);
            summaryText = (TextView) itemView.findViewById(R.id.event_summary);
            symbolText = (TextView) itemView.findViewById(R.id.event_symbol);
            if (symbolText != null) {
                symbolText.setTypeface(FontLoader.fontAwesomeTypeface(symbolText.getContext()));
            }

            statusView = itemView.findViewById(R.id.event_status_holder);
            statusText = (TextView) itemView.findViewById(R.id.status_text);
            if (statusText != null) {
                statusText.setTypeface(FontLoader.uiFontTypeface(statusText.getContext()));
            }
        }

        public void bindRangerEvent(final RangerEvent rangerEvent, boolean badged, boolean bookmarked) {
            event = rangerEvent;

            if (event != null) {
                if (nameText != null) {
                    nameText.setText(event.getName());
                }
                if (summaryText != null) {
                    summaryText.setText(event.getSummary());
                }

                if (timeText != null) {
                    // Formats the start time such as "9:30 AM EST" in the park's time zone, with
                    // English AM/PM markers whatever the device locale; a missing start time shows
                    // an empty string.
                    final SimpleDateFormat sdf = new SimpleDateFormat("h:mm a z", Locale.ENGLISH);
                    sdf.setTimeZone(event.getPark().getTimeZone(timeText.getContext()));
                    final String dateStr = event.getStartAt() != null ? sdf.format(event.getStartAt().getTime()) : "";

                    timeText.setText(dateStr);
                }

                // symbol
                if (symbolText != null) {
                    if (event.hasSymbols()) {
                        symbolText.setVisibility(View.VISIBLE);
                        symbolText.setText(event.getSymbolText(symbolText.getContext()));
                    } else {
                        // GONE removes the symbol's space entirely when the event has no symbols.
                        symbolText.setVisibility(View.GONE);
                    }
                }

                if (statusView != null && statusText != null) {
                    if (badged) {
                        statusView.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.badge_badged);
                    } else if (bookmarked) {
                        statusView.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.badge_bookmarked);
                    } else {
                        // INVISIBLE keeps the status area's space so rows stay the same height,
                        // and the text is cleared so a recycled holder does not show a stale
                        // status.
                        statusView.setVisibility(View.INVISIBLE);
                        statusText.setText("");
                    }
                }

            }
        }

    }

}
