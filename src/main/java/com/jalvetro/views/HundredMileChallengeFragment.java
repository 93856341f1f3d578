/*
 * Shows the points of interest of one fixed content area as a card list, with a header progress
 * bar that scores a challenge. onCreate gets the current user's Firebase bookmark and
 * accomplishment references. onStart attaches listeners that push bookmarked and badged items into
 * the PoiListAdapter, and onStop detaches them. The accomplishments listener also refills the
 * shared accomplishments list and then calls calculateScore, which reads that list to update the
 * header. The local ContentDataSource is opened in onCreateView and onResume and closed in
 * onPause.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bartoszlipinski.recyclerviewheader.RecyclerViewHeader;
import com.jalvetro.biscayne.MainActivity;
import com.jalvetro.biscayne.MapActivity;
import com.jalvetro.biscayne.ParkApplication;
import com.jalvetro.biscayne.PoiDetailActivity;
import com.jalvetro.biscayne.R;
import com.jalvetro.helpers.FirebaseHelper;
import com.jalvetro.helpers.FontLoader;
import com.jalvetro.helpers.adapters.BaseRecyclerViewAdapter;
import com.jalvetro.helpers.adapters.PoiListAdapter;
import com.jalvetro.models.Accomplishment;
import com.jalvetro.models.ContentArea;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.FirebaseAccomplishment;
import com.jalvetro.models.FirebaseBookmark;
import com.jalvetro.models.Item;
import com.jalvetro.models.Park;
import com.jalvetro.models.PointOfInterest;
import com.flurry.android.FlurryAgent;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class HundredMileChallengeFragment extends Fragment {

    //Logging
    private static final String TAG = HundredMileChallengeFragment.class.toString();

    //Defaults
    private static final String ARG_CONTENT_AREA_ID = "content_area_id";
    /**
     * newInstance runs this through Long.parseLong and stores it as a long argument; a non-numeric
     * value would throw NumberFormatException there.
     */
    private static final String CHALLENGE_CONTENT_AREA_ID = "659";

    //Local variables
    private ContentDataSource datasource;

    /**
     * The references are set in onCreate, before onStart uses them. Each listener field is
     * non-null only between onStart and onStop, which is how onStop knows what to detach.
     */
    private DatabaseReference firebaseBookmarksListRef;
    private ValueEventListener firebaseBookmarksListRefListener;
    private DatabaseReference firebaseAccomplishmentsListRef;
    private ValueEventListener firebaseAccomplishmentsListRefListener;

    private ContentArea contentArea;
    private RecyclerView listView;
    private View emptyView;
    /**
     * Rebuilt on every accomplishments snapshot and read only by calculateScore. It can hold
     * several entries for one item (one per inner child), while the badge list keeps one per item.
     */
    private List<Accomplishment> accomplishments = new ArrayList<>();

    /**
     * Set in onCreateView; calculateScore finds the progress bar and text inside it, and skips the
     * update while it is still null.
     */
    private RecyclerViewHeader headerTitleView;

    /*
    Lifecycle
     */

    //Interface
    public static HundredMileChallengeFragment newInstance() {
        HundredMileChallengeFragment fragment = new HundredMileChallengeFragment();

        Bundle args = new Bundle();
        // onCreateView reads this back with getArguments().getLong, so the fragment expects to be
        // built through this method.
        args.putLong(ARG_CONTENT_AREA_ID, Long.parseLong(CHALLENGE_CONTENT_AREA_ID));
        fragment.setArguments(args);

        return fragment;
    }

    //Create and set the items in the Fragment 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This source stays open until onPause, and lazyLoadRelations below uses it before the
        // list reads the area's points of interest.
        datasource = new ContentDataSource(getActivity());
        datasource.open();

        contentArea = datasource.findContentArea(getArguments().getLong(ARG_CONTENT_AREA_ID));
        if (contentArea != null) {
            contentArea.lazyLoadRelations(datasource);
        }

        //Inflate this fragment XML layout
        View rootView = inflater.inflate(R.layout.fragment_list_view, container, false);

        //Now get a reference to the UI Card list
        listView = (RecyclerView) rootView.findViewById(R.id.cardList);
        // A vertical linear layout; setHasFixedSize(false) lets the list resize as its content
        // changes.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(llm);
        listView.setHasFixedSize(false);

        //Set UI Card content by filling Adapter from content areas and their points of interest
        List<PointOfInterest> pois = this.contentArea.getPointsOfInterest();
        // The adapter's bookmark and badge collections are replaced later by the Firebase
        // listeners in onStart; each bind reads whatever they hold at that moment.
        final PoiListAdapter adapter = new PoiListAdapter(pois);
        adapter.implementRecyclerAdapterMethods(new BaseRecyclerViewAdapter.RecyclerAdapterMethods() {
            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
                PointOfInterest poi = adapter.getData().get(position);

                // A fresh Item is built for the lookup, so contains matches only through Item's
                // equality, not by object identity.
                final boolean bookmarked = adapter.getBookmarks().contains(new Item(poi));
                final boolean badged = adapter.getBadges().contains(new Item(poi));

                ((ItemViewHolder) viewHolder).bindPOI(poi, badged, bookmarked);

            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                // The click listener is attached once per holder. It reads getAdapterPosition at
                // click time, so a recycled holder opens the POI it currently shows.
                final View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_ui_item_2_line_detailed, viewGroup, false);
                final ItemViewHolder viewHolder = new ItemViewHolder(itemView);
                itemView.setClickable(true);
                itemView.setFocusable(true);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final PointOfInterest poi = adapter.getData().get(viewHolder.getAdapterPosition());
                        Intent intent = new Intent(getActivity(), PoiDetailActivity.class);
                        intent.putExtra("poi_id", poi.getId());


                        // The title and summary views become shared elements named "title" and
                        // "summary"; the detail screen's views need the same transition names for
                        // the animation to pair them.
                        Pair<View, String> titlePair = Pair.create((View) viewHolder.titleView, "title");
                        Pair<View, String> summaryPair = Pair.create((View) viewHolder.summaryView, "summary");


                        Pair<View, String>[] pairArray = new Pair[]{titlePair, summaryPair};
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), pairArray);

                        ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
                    }
                });


                return viewHolder;
            }
        });
        listView.setAdapter(adapter);

        // The header sits above the cards and is not one of the adapter's items.
        headerTitleView = RecyclerViewHeader.fromXml(rootView.getContext(), R.layout.challenge_header);
        headerTitleView.attachTo(listView);

        View contentView = null;
        if (rootView != null) {
            contentView = rootView.findViewById(R.id.content_container);
        }

        //Show or hide the empty marker based on content availability
        if (contentView != null) {
            // The content container acts as the empty view. checkIfEmpty shows it and hides the
            // list only when the adapter has no items, and this is the only place it runs here.
            setEmptyView(contentView);
        }


        //Return root of fragment content view tree (from this point of method exit on-screen layout of items begins)
        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this flag, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);

        firebaseBookmarksListRef = FirebaseHelper.getCurrentUserBookmarksListRef();
        // keepSynced(true) asks Firebase to keep these user paths cached locally, so the listeners
        // added in onStart can be answered from the local copy.
        firebaseBookmarksListRef.keepSynced(true);

        firebaseAccomplishmentsListRef = FirebaseHelper.getCurrentUserAccomplishmentsListRef();
        firebaseAccomplishmentsListRef.keepSynced(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onPageView();

        //Add an async listener for the bookmarks and pass them to the adapter
        firebaseBookmarksListRefListener = firebaseBookmarksListRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each snapshot holds the full bookmark list, so the list is rebuilt from scratch
                // instead of patched.
                List<Item> bookmarkedItems = new ArrayList<>();
                for (DataSnapshot bookmarkSnapshot : dataSnapshot.getChildren()) {
                    Item item = bookmarkSnapshot.getValue(FirebaseBookmark.class).getItem();

                    bookmarkedItems.add(item);
                }
                ((PoiListAdapter) listView.getAdapter()).setBookmarks(bookmarkedItems);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        //Add an async listener for the accomplishments and pass the badges to the adapter
        firebaseAccomplishmentsListRefListener = firebaseAccomplishmentsListRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A separate source is opened just to read the park and closed right away, leaving
                // the fragment's own datasource untouched.
                ContentDataSource data = new ContentDataSource(getContext());
                data.open();

                Park park = data.getPark();
                data.close();

                // Cleared first so the score reflects only this snapshot. Otherwise every change
                // would add the same entries again.
                accomplishments.clear();

                List<Item> badgedItems = new ArrayList<>();

                // Each child of the snapshot is one item, and each of its own children is one
                // FirebaseAccomplishment for that item.
                for (DataSnapshot itemAccomplishments : dataSnapshot.getChildren()) {
                    Accomplishment lastItemAccomplishment = null;
                    // Firebase returns children in key order, so the last entry that passes the
                    // park filter is the one whose key sorts highest.
                    for (DataSnapshot yearAccomplishment : itemAccomplishments.getChildren()) {
                        FirebaseAccomplishment firebaseAccomplishment = yearAccomplishment.getValue(FirebaseAccomplishment.class);

                        // Entries from other parks count toward neither the score nor the badges.
                        if (firebaseAccomplishment.parkId != park.getId()) {
                            continue;
                        }

                        //Collect every accomplishment in this park, used to calculate the score
                        accomplishments.add(firebaseAccomplishment.getAccomplishment());

                        //Keep the last accomplishment of this item for its badge
                        lastItemAccomplishment = firebaseAccomplishment.getAccomplishment();
                    }

                    // An item is badged only if at least one of its entries belongs to this park.
                    if (lastItemAccomplishment != null) {
                        badgedItems.add(lastItemAccomplishment.getItem());
                    }

                }

                ((PoiListAdapter) listView.getAdapter()).setBadges(badgedItems);
                // Runs after the badges are set, and relies on the accomplishments list filled
                // just above.
                calculateScore(park);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    //Open a read only instance of the database when the view is resumed to fetch the data and set the title
    @Override
    public void onResume() {
        super.onResume();
        // datasource is non-null only once onCreateView has run; this reopens the source that
        // onPause closed.
        if (datasource != null) {
            datasource.open();
        }

        // The title is set only when the host is MainActivity and the content area was found.
        if ((getActivity() != null) && (getActivity() instanceof MainActivity) && (contentArea != null)) {
            String title = contentArea.getHumanName(getActivity());
            ((MainActivity) getActivity()).setupTitleBar(title, false);
        }
    }

    //If the view is paused close the instance of the database
    @Override
    public void onPause() {
        // Closed before super.onPause, matching the reopen in onResume.
        if (datasource != null) {
            datasource.close();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Nulling the field after removal means a second onStop does nothing, and the next onStart
        // attaches a new listener.
        if (firebaseBookmarksListRefListener != null) {
            firebaseBookmarksListRef.removeEventListener(firebaseBookmarksListRefListener);
            firebaseBookmarksListRefListener = null;
        }

        if (firebaseAccomplishmentsListRefListener != null) {
            firebaseAccomplishmentsListRef.removeEventListener(firebaseAccomplishmentsListRefListener);
            firebaseAccomplishmentsListRefListener = null;
        }
    }

    /*
    Options Menu
     */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //Retrieve the menu and add it to the menu view
        inflater.inflate(R.menu.menu_challenge, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        //Prepare options menu if it exists
        MenuItem about = menu.findItem(R.id.menu_about);
        // The menu_about item may not be in this menu; it is hidden only when found.
        if (about != null) {
            // Modify about item when available, turn off for this fragment
            menu.findItem(R.id.menu_about).setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result = false;
        if (menuItem.getItemId() == R.id.menu_map) {//If the map item is selected bring up a new instance of the map marked with all of the items in the current content areas list loaded
            Intent intent = new Intent(getActivity(), MapActivity.class);
            // Without a content area the map is opened with no extras.
            if (this.contentArea != null) {
                // Add content area ID to intent if exists
                intent.putExtra("content_area_id", this.contentArea.getId());

                // Add all point of interest IDs to share (so map can go to any selected point of interests)
                List<PointOfInterest> poiList = this.contentArea.getPointsOfInterest();
                // IDs keep the area's list order; an area with no points of interest sends an
                // empty array.
                long[] ids = new long[poiList.size()];
                for (int i = 0; i < poiList.size(); i++) {
                    ids[i] = poiList.get(i).getId();
                }
                intent.putExtra("point_of_interest_ids", ids);
            }
            ActivityCompat.startActivity(getActivity(), intent, null);
            result = true;
        } else {
            // If we didn't handle the onClick action, call the super class method
            result = super.onOptionsItemSelected(menuItem);
        }
        return result;
    }

    //Set the empty view when there is no data
    public void checkIfEmpty() {
        // Does nothing until the list, the empty view and the adapter are all set.
        if ((listView != null) && (emptyView != null) && (listView.getAdapter() != null)) {
            boolean emptyViewVisible = listView.getAdapter().getItemCount() == 0;//If there are no items then show the empty text view, otherwise show the data
            emptyView.setVisibility(emptyViewVisible ? View.VISIBLE : View.GONE);
            listView.setVisibility(emptyViewVisible ? View.GONE : View.VISIBLE);
        }
    }

    //Set the empty view and run check if empty
    public void setEmptyView(View v) {
        emptyView = v;
        checkIfEmpty();
    }

    /**
     * Sums per-item values from the application's map and caps the total at 100. For example,
     * suppose an accomplishment has 60 points earned and a badge text equal to the current year.
     * If its item is a point of interest with id 12 and the map holds 12.0 → 3.5, then 3 is added,
     * since intValue drops the fraction.
     */
    private void calculateScore(Park park) {
        long score = 0;

        // Keys are item ids stored as Double, which is why the lookup below casts the id to
        // double.
        HashMap<Double, Double> hundredMileChallengeMap = ((ParkApplication) getContext().getApplicationContext()).hundredMileChallengeMap;

        // An accomplishment counts only if all three tests pass: at least 50 points earned, a
        // badge text equal to the current year in the park's time zone, and an item that is a
        // point of interest.
        for (Accomplishment accomplishment : accomplishments) {

            //Check for 50 or more stamps
            if (accomplishment.getPointsEarned() < 50) {
                continue;
            }

            //Check for items checked in this year (check-ins are kept by the year in the park's time zone)
            if (!String.valueOf(Calendar.getInstance(park.getTimeZone(getActivity())).get(Calendar.YEAR)).equals(accomplishment.getBadge().getText())) {
                continue;
            }

            //Check if item is a point of interest
            Item item = accomplishment.getItem();
            if (!item.isPointOfInterest()) {
                continue;
            }

            // The boxed Double key matches by value, so an id of 12 finds the key 12.0. An item
            // missing from the map adds nothing.
            Double hundredMile = hundredMileChallengeMap.get((double) item.getItemId());
            if (hundredMile != null)
                score += hundredMile.intValue();
        }

        //Restrict score to maximum of 100
        if (score > 100) {
            // Totals above 100 are cut to 100; the value is then cast to int for the progress bar.
            score = 100;
        }

        if (headerTitleView != null) {
            ProgressBar progressBar = (ProgressBar) headerTitleView.findViewById(R.id.progress_bar);
            TextView progressText = (TextView) headerTitleView.findViewById(R.id.progress_text);

            if (progressBar != null) {
                progressBar.setProgress((int) score);
            }

            if (progressText != null) {
                // The score is passed as a string into the format resource.
                progressText.setText(getString(R.string.str_challenge_progress_text, String.valueOf(score)));
            }
        }
    }

    /*
    View Holder
     */

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * The views are looked up once in the constructor; any of them may be null if the layout
         * lacks that id, and bindPOI checks each one.
         */
        private TextView titleView;
        private TextView summaryView;
        private TextView iconView;
        private View statusView;
        private TextView statusText;
        private PointOfInterest poi;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            summaryView = (TextView) itemView.findViewById(R.id.summary);
            iconView = (TextView) itemView.findViewById(R.id.icon);
            statusView = itemView.findViewById(R.id.status);
            statusText = (TextView) itemView.findViewById(R.id.status_text);
            if (statusText != null) {
                statusText.setTypeface(FontLoader.uiFontTypeface(statusText.getContext()));
            }

            // The icon starts INVISIBLE. bindPOI sets its font and text but does not change its
            // visibility.
            if (iconView != null) {
                iconView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * A badge takes priority over a bookmark: if both are true, the badged text is shown. A
         * null POI leaves the views with whatever a recycled holder last showed.
         */
        public void bindPOI(PointOfInterest p, boolean badged, boolean bookmarked) {
            this.poi = p;
            if (this.poi != null) {
                if (titleView != null) {
                    titleView.setText(this.poi.getName());
                }

                if (summaryView != null) {
                    summaryView.setText(this.poi.getDetailedSummary(summaryView.getContext()));
                }

                if (iconView != null) {
                    iconView.setTypeface(FontLoader.contentAreaFontTypeface(iconView.getContext()));
                    iconView.setText(this.poi.getContentAreaText(iconView.getContext()));
                }

                if ((statusView != null) && (statusText != null)) {

                    if (badged) {
                        statusView.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.str_poi_badged);
                    } else if (bookmarked) {
                        statusView.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.str_poi_bookmarked);
                    } else {
                        // INVISIBLE rather than GONE keeps the status area's space, so cards keep
                        // the same layout whether or not they have a status.
                        statusView.setVisibility(View.INVISIBLE);
                        statusText.setText("");
                    }

                }
            }
        }
    }


}
