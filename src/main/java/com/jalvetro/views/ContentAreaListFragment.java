/*
 * Builds the home grid of menu tiles from visible content areas in the local content database plus
 * fixed extra entries with negative ids, shown in an asymmetric grid under a header that shows the
 * user's level. onCreate fetches the current user's Firebase accomplishments reference. onStart
 * attaches a listener that sums the points for the current park and passes the total to
 * onScoreUpdate, which redraws the header; onStop removes it. The data source opened in
 * onCreateView must stay open while getMenuContentAreas and getRandomGalleryImage query it, and
 * onResume and onPause reopen and close it. Pull-to-refresh requests a forced content sync, and
 * tapping a tile navigates through the application object.
 */
package com.jalvetro.views;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvetro.biscayne.MainActivity;
import com.jalvetro.biscayne.ParkApplication;
import com.jalvetro.biscayne.R;
import com.jalvetro.helpers.FirebaseHelper;
import com.jalvetro.helpers.ViewUtils;
import com.jalvetro.helpers.adapters.ContentAreaListAdapter;
import com.jalvetro.helpers.auth.AuthenticationHelper;
import com.jalvetro.models.BadgeDataSource;
import com.jalvetro.models.ContentArea;
import com.jalvetro.models.ContentAreaMenuHolder;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.FirebaseAccomplishment;
import com.jalvetro.models.Image;
import com.jalvetro.models.Park;
import com.felipecsl.asymmetricgridview.AsymmetricGridView;
import com.felipecsl.asymmetricgridview.AsymmetricGridViewAdapter;
import com.felipecsl.asymmetricgridview.Utils;
import com.flurry.android.FlurryAgent;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Fragment to present the list of content areas (Content area list).
 */
public class ContentAreaListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener {

    protected static final String TAG = ContentAreaListFragment.class.toString();
    private AsymmetricGridView gridView;
    private ContentAreaListAdapter adapter;
    private ContentDataSource dataSource;
    private SwipeRefreshLayout refreshLayout;

    // Firebase
    private View headerView;
    /**
     * Set once in onCreate and listened to only between onStart and onStop.
     */
    private DatabaseReference firebaseAccomplishmentsListRef;
    /**
     * Handle returned by addValueEventListener, kept so onStop can remove that exact listener;
     * null whenever no listener is attached.
     */
    private ValueEventListener firebaseAccomplishmentsListRefListener;

    /**
     * Construct a new ContentAreaListFragment
     *
     * @return The new instance
     */
    public static ContentAreaListFragment newInstance() {
        ContentAreaListFragment fragment = new ContentAreaListFragment();
        return fragment;
    }

    public ContentAreaListFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        firebaseAccomplishmentsListRef = FirebaseHelper.getCurrentUserAccomplishmentsListRef();
        // keepSynced keeps the local Firebase copy of this list current even while no listener is
        // attached, so the score can show quickly when onStart reattaches.
        firebaseAccomplishmentsListRef.keepSynced(true);
    }

    /**
     * Inflate the view
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return The view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_content_area_list_grid, container, false);

        refreshLayout =  (SwipeRefreshLayout) rootView.findViewById(R.id.content_area_list_refresh_view);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.refresh_progress_1,
                R.color.refresh_progress_3, R.color.refresh_progress_2);
        refreshLayout.setEnabled(true);

        dataSource = new ContentDataSource(getActivity());
        // Must be open before the adapter is built, because getMenuContentAreas and
        // getRandomGalleryImage both query it on the next lines.
        dataSource.open();

        // True only for the XLARGE size bucket; a LARGE screen counts as false.
        boolean isLargeScreen = (getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        adapter = new ContentAreaListAdapter(getActivity(), getMenuContentAreas(),
                getRandomGalleryImage(), isLargeScreen);

        gridView = (AsymmetricGridView) rootView.findViewById(R.id.content_area_list_grid_view);
        gridView.setDividersVisible(true);

        // Inflated without a parent so it can be added as a grid header; its level number opens
        // the same "-35" id that getMenuContentAreas gives the badges tile.
        headerView = inflater.inflate(R.layout.adapter_header_content_area_list, null, false);
        if (headerView != null) {
            View levelView = headerView.findViewById(R.id.content_area_header_user_level_number);
            if (levelView != null) {
                levelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ParkApplication) getActivity().getApplication()).navigateToMenuItem((AppCompatActivity) getActivity(), "-35");
            }
        });
    }
            gridView.addHeaderView(headerView);
        }

        int requestedColumnCount = getResources().getInteger(R.integer.grid_number_of_columns);
        // Only a seven-column layout changes the adapter's color rotation, to 9; any other column
        // count keeps the adapter's own value.
        if (requestedColumnCount == 7) {
            adapter.NUM_COLOR_ROTATION = 9;
        }
        gridView.setRequestedColumnCount(requestedColumnCount);
        gridView.setRequestedHorizontalSpacing(Utils.dpToPx(getActivity(), 4));
        gridView.setAllowReordering(true);
        // The grid gets a wrapping AsymmetricGridViewAdapter built around adapter, not adapter
        // itself.
        gridView.setAdapter(getNewAdapter());
        gridView.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        FlurryAgent.onPageView();

        // Walks two levels of children and reads each leaf as a FirebaseAccomplishment, adding its
        // points only when its parkId matches the current park. For example, leaves worth 10 and 5
        // for this park and 20 for another give 15. An empty list leaves score at 0, and the
        // header is still refreshed.
        firebaseAccomplishmentsListRefListener = firebaseAccomplishmentsListRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                long score = 0;
                for (DataSnapshot itemAccomplishments : dataSnapshot.getChildren()) {
                    for (DataSnapshot yearAccomplishment : itemAccomplishments.getChildren()) {
                        // Reads the current park through its own short-lived data source, opened
                        // and closed here, separate from the fragment's dataSource field.
                        ContentDataSource dataSource = new ContentDataSource(getContext());
                        dataSource.open();
                        Park park = dataSource.getPark();
                        dataSource.close();
                        FirebaseAccomplishment firebaseAccomplishment = yearAccomplishment.getValue(FirebaseAccomplishment.class);
                        if (firebaseAccomplishment.parkId == park.getId()) {
                            score += firebaseAccomplishment.points;
                        }
}
                }
                onScoreUpdate(score);
            }

            // Cancellation is ignored, so the header keeps whatever score it last showed.
            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // dataSource is null until onCreateView runs; otherwise this reopens what onPause closed.
        if (dataSource != null) {
            dataSource.open();
        }

        if (gridView != null) {
            // Re-reads the column count so the grid uses the value that the resources give for the
            // current configuration.
            gridView.setRequestedColumnCount(getResources().getInteger(R.integer.grid_number_of_columns));
        }

        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setupTitleBar(getString(R.string.app_name), false);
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

        // Clearing the handle after removal lets the next onStart attach exactly one new listener.
        if (firebaseAccomplishmentsListRefListener != null) {
            firebaseAccomplishmentsListRef.removeEventListener(firebaseAccomplishmentsListRefListener);
            firebaseAccomplishmentsListRefListener = null;
        }
    }

    @Override
    public void onRefresh() {
        // Gets the sync account from AuthenticationHelper and asks ContentResolver for a forced
        // sync of this app's provider authority. The spinner is stopped at once, so it does not
        // track when the sync finishes.
        Context appContext = getActivity().getApplicationContext();

        Account mAccount = AuthenticationHelper.CreateSyncAccount(appContext);
        Bundle options = new Bundle();
        options.putBoolean(ContentResolver.SYNC_EXTRAS_FORCE, true);
        ContentResolver.requestSync(mAccount, appContext.getString(R.string.content_provider_authority), options);

        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getActivity() != null) {
            // The tapped item is cast to ContentAreaMenuHolder; a null item does nothing. After
            // navigating, a MainActivity host also clears its drawer selection.
            ContentAreaMenuHolder camh = (ContentAreaMenuHolder) adapter.getItem(position);
            if (camh != null) {
                ((ParkApplication) getActivity().getApplication()).navigateToMenuItem((AppCompatActivity) getActivity(), camh);
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).deselectDrawerItem();
                }
            }
        }
    }

    /**
     * The arc's maximum is the next score threshold from BadgeDataSource and its progress is the
     * score itself, both cast from long to int; a score of 0 is drawn as 1. The level name fills
     * the text, using a shaped background on Jelly Bean and later and a plain color before that.
     * The badge image name is "badge_" plus the level lowercased with spaces and hyphens removed,
     * so "Gold Star-Two" becomes "badge_goldstartwo". If no such drawable exists, getIdentifier
     * returns 0 and the image is cleared to null.
     */
    private void onScoreUpdate(long score) {
        if (headerView != null) {
            ArcProgress arcProgress = (ArcProgress) headerView.findViewById(R.id.content_area_header_user_level_progress);
            if (arcProgress != null) {
                arcProgress.setMax((int) BadgeDataSource.nextScore(score));
                arcProgress.setProgress((int) score);
                if (arcProgress.getProgress() == 0) {
                    arcProgress.setProgress(1);
                }
            }

            String level = BadgeDataSource.levelFromScore(headerView.getContext(), score);
            TextView levelText = (TextView) headerView.findViewById(R.id.content_area_header_user_level_text);
            if (levelText != null) {
                levelText.setText(level);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    levelText.setBackground(BadgeDataSource.getLevelColorBackgroundShape(headerView.getContext(), level));
                } else {
                    levelText.setBackgroundColor(BadgeDataSource.getLevelColorInt(headerView.getContext(), level));
                }
            }

            ImageView badgeImage = (ImageView) headerView.findViewById(R.id.content_area_header_user_level_image);
            if (badgeImage != null) {
                Drawable d = null;
                String uri = "drawable/" + "badge" + "_" + level.toLowerCase(Locale.ENGLISH).replaceAll("[\\s\\-]","").toLowerCase(Locale.ENGLISH);
                int imageResource = getContext().getResources().getIdentifier(uri, null, getContext().getPackageName());
                if (imageResource != 0) {
                    d = ResourcesCompat.getDrawable(getContext().getResources(), imageResource, getContext().getTheme());
                }
                badgeImage.setImageDrawable(d);
            }
        }
    }

    /**
     * Get a random image from the gallery for use with the content area list section
     *
     * @return A random image
     */
    public Image getRandomGalleryImage() {
        Image img = null;
        // Selects images whose gallery column is not 0, shuffles them and takes the first; returns
        // null when none match.
        ArrayList<Image> images = (ArrayList<Image>) dataSource.getImages("gallery != ?", new String[]{String.valueOf(0)}, null, null, null);
        if (!images.isEmpty()) {
            Collections.shuffle(images);
            img = images.get(0);
        }
        return img;
    }

    /**
     * Get a list of content areas for display
     *
     * @return List of content areas for use as menu items
     */
    private List<ContentArea> getMenuContentAreas() {
        List<ContentArea> contentAreas = new ArrayList<ContentArea>();
        // Starts from areas whose hide column is 0, ordered by display_order.
        contentAreas.addAll(dataSource.getContentAreas("hide = ?", new String[]{String.valueOf(0)}, null, null, "display_order ASC"));

        // Lazy load the relationship data we need and pull out the carousel item
        ContentArea carouselItem = null;
        // Each area loads its relations before shouldCarousel is checked. If several areas
        // qualify, only the last one is held back as carouselItem.
        for (ContentArea ca : contentAreas) {
            ca.lazyLoadRelations(dataSource);
            if (ca.shouldCarousel()) {
                carouselItem = ca;
            }
        }
        // When no area qualifies, carouselItem is null and this removal changes nothing.
        contentAreas.remove(carouselItem);

        // Every add at index 0 pushes the earlier entries down, so the last one prepended ends up
        // first. The resulting head order is Park information (-50), Badges (-35), Trip planning
        // (-30, if capable), NPT news (-110, if capable), Park map (-60) and Ranger events (-70,
        // if capable), followed by the database areas.
        if (ViewUtils.isRangerEventsCapable(getActivity())) {
            ContentArea c = new ContentArea();
            c.setName(getString(R.string.title_ranger_events));
            c.setEmphasis("normal");
            c.setId(Long.parseLong("-70"));
            contentAreas.add(0, c);
        }

        ContentArea c = new ContentArea();
        c.setName(getString(R.string.title_park_map));
        c.setEmphasis("Major");
        c.setId(Long.parseLong("-60"));
        contentAreas.add(0, c);

        if (ViewUtils.isNptNewsCapable(getActivity())) {
            ContentArea c1 = new ContentArea();
            c1.setName(getString(R.string.title_npt_news));
            c1.setEmphasis("normal");
            c1.setId(Long.parseLong("-110"));
            contentAreas.add(0, c1);
        }

        if (ViewUtils.isTripPlanningCapable(getActivity())) {
            ContentArea c1 = new ContentArea();
            c1.setName(getString(R.string.title_trip_planning));
            c1.setEmphasis("normal");
            c1.setId(Long.parseLong("-30"));
            contentAreas.add(0, c1);
        }

        ContentArea c1 = new ContentArea();
        c1.setName(getString(R.string.title_badges_original));
        c1.setEmphasis("normal");
        c1.setId(Long.parseLong("-35"));
        contentAreas.add(0, c1);

        ContentArea c2 = new ContentArea();
        c2.setName(getString(R.string.title_park_information));
        c2.setEmphasis("Major");
        c2.setId(Long.parseLong("-50"));
        contentAreas.add(0, c2);

        // The entries from here on are appended after the database areas: Routes (-80) only when
        // at least one route exists, then Social (-90), then Gear (-100) if capable.
        if (dataSource.getRoutesCount(null, null) > 0) {
            ContentArea c3 = new ContentArea();
            c3.setName("Routes");
            c3.setEmphasis("normal");
            c3.setId(Long.parseLong("-80"));
            contentAreas.add(c3);
        }

        ContentArea c3 = new ContentArea();
        c3.setName(getString(R.string.title_social));
        c3.setEmphasis("normal");
        c3.setId(Long.parseLong("-90"));
        contentAreas.add(c3);

        if (ViewUtils.isGearStoreCapable(getActivity())) {
            ContentArea c4 = new ContentArea();
            c4.setName(getString(R.string.title_gear));
            c4.setEmphasis("normal");
            c4.setId(Long.parseLong("-100"));
            contentAreas.add(c4);
        }

        if (carouselItem != null) {
            // Index 1 places the carousel area second, right after Park information, once every
            // other entry is in place.
            contentAreas.add(1, carouselItem);
        }

        return contentAreas;
    }

    /**
     * Create a new AsymmetricGridViewAdapter instance
     *
     * @return A new AsymmetricGridViewAdapter instance
     */
    private AsymmetricGridViewAdapter getNewAdapter() {
        // Uses gridView, so it can run only after gridView has been assigned in onCreateView.
        return new AsymmetricGridViewAdapter(getActivity(), gridView, adapter);
    }
}
