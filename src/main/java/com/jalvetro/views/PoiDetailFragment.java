/*
 * Shows one point of interest, looked up in the local content store by the id passed to
 * newInstance, as a scrolling detail screen with photo, summary, details, related points, media
 * and badges, plus menu actions to share, bookmark and open it on the map. onCreate resolves the
 * point and its per-user Firebase references, onCreateView builds the views (or an error layout
 * when the lookup found nothing), onStart attaches listeners that keep the bookmark icon and badge
 * list in step with Firebase, and onStop detaches them. The floating button checks the user in for
 * the current year, writing the accomplishment locally and to Firebase and marking it verified
 * when a recent location lies within 250 metres. Location updates for that check are requested
 * through the generated permissions dispatcher on the first start and stopped in onStop. Scroll
 * callbacks move the photo at half speed, pin the header and button under the action bar, and
 * switch the bar's colour.
 */
package com.jalvetro.views;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvetro.biscayne.PhotoGalleryActivity;
import com.jalvetro.biscayne.PoiDetailActivity;
import com.jalvetro.biscayne.R;
import com.jalvetro.helpers.FirebaseHelper;
import com.jalvetro.helpers.FontLoader;
import com.jalvetro.helpers.PrefsHelper;
import com.jalvetro.helpers.ViewUtils;
import com.jalvetro.helpers.adapters.BadgeListAdapter;
import com.jalvetro.helpers.adapters.BaseRecyclerViewAdapter;
import com.androidquery.util.AQUtility;
import com.jalvetro.models.Accomplishment;
import com.jalvetro.models.Audio;
import com.jalvetro.models.BadgeDataSource;
import com.jalvetro.models.ContentArea;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.FirebaseAccomplishment;
import com.jalvetro.models.FirebaseBookmark;
import com.jalvetro.models.FirebasePark;
import com.jalvetro.models.Image;
import com.jalvetro.models.PointOfInterest;
import com.jalvetro.models.Video;
import com.facebook.drawee.view.SimpleDraweeView;
import com.flurry.android.FlurryAgent;
import com.gc.materialdesign.widgets.SnackBar;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.samples.apps.iosched.ui.widget.CheckableFrameLayout;
import com.google.samples.apps.iosched.util.LUtils;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class PoiDetailFragment extends AppIndexableFragment implements ObservableScrollViewCallbacks {
    /**
     * Class.toString yields "class " followed by the fully qualified name, so the tag carries that
     * prefix.
     */
    public final static String TAG = PoiDetailFragment.class.toString();

    // a check-in is verified when the user is this close to the point of interest
    private static final float CHECK_IN_RADIUS_METERS = 250.0f;
    // the last in-park location saved by the map counts for this long
    private static final long LAST_KNOWN_LOCATION_MAX_AGE = 30 * 60 * 1000L;
    /**
     * Passed, with the distance below, to requestLocationUpdates for every enabled provider: 30 *
     * 1000 ms is 30 seconds between updates.
     */
    private static final long LOCATION_UPDATE_INTERVAL = 30 * 1000L;
    /**
     * Minimum movement, in metres, before the location listener is told of a new fix.
     */
    private static final float LOCATION_UPDATE_DISTANCE = 10.0f;

    /**
     * Stays null when no point matched the id; every view-building, Firebase and menu step checks
     * it before use.
     */
    private PointOfInterest poi;
    private SimpleDraweeView draweeView;
    /**
     * Cleared in onResume so the first scroll callback afterwards resets the scroll position
     * instead of applying the parallax.
     */
    private boolean firstScrollFixApplied = false;
    private ActionBar actionbar;
    /**
     * Mirrors whether the user's Firebase bookmark node holds a value; read by the menu icon and
     * by the bookmark toggle to decide between adding and removing.
     */
    private boolean isBookmarked = false;
    private ObservableScrollView scrollView;
    private View detailsHeader;
    /**
     * Captured in onPrepareOptionsMenu; the Firebase bookmark listener may fire before the menu
     * exists, so setBookmarkMenuItemState does nothing while this is null.
     */
    private MenuItem bookmarkMenuItem;

    /**
     * Opened in onCreate for the lookup, then opened again in onResume and closed in onPause to
     * follow the screen's visible lifetime.
     */
    private ContentDataSource dataSource;

    private RecyclerView badgeListView;
    private BadgeListAdapter badgeAdapter;
    private BadgeDataSource badgeSource;
    private View badgeEmptyView;
    /**
     * Replaced with a fresh list on each Firebase change rather than edited in place; the badge
     * adapter is built from whatever list is current when configureBadgeView runs and later
     * receives updates through setData.
     */
    private ArrayList<Accomplishment> accomplishments = new ArrayList<Accomplishment>();

    private DatabaseReference firebaseBookmarkRef;
    /**
     * Holds the listener added in onStart so onStop can remove it; null means no listener is
     * attached.
     */
    private ValueEventListener firebaseBookmarkRefListener;

    private DatabaseReference firebaseAccomplishmentsRef;
    /**
     * Same pairing as the bookmark listener: set in onStart, removed and cleared in onStop.
     */
    private ValueEventListener firebaseAccomplishmentsRefListener;

    /**
     * Only written to, on each check-in; no listener is attached to it.
     */
    private DatabaseReference firebaseParkRef;

    /**
     * Set on the first onStart for an in-park point so later starts never prompt again; they only
     * resume updates when both location permissions are already held.
     */
    private boolean locationRequested = false;
    /**
     * Non-null exactly while updates are registered; enableLocationUpdates uses it to avoid
     * registering twice and onStop clears it after removing updates.
     */
    private LocationManager locationManager;
    /**
     * Newest fix from the listener, or the freshest last-known fix found when updates were
     * enabled; isVerifiedCheckIn prefers it over every other source.
     */
    private Location currentLocation;
    /**
     * Keeps only the latest fix; provider status changes need no handling here.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            currentLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * The id travels in the arguments under "poi_id" so it survives fragment re-creation; onCreate
     * reads it back with a default of 0.
     */
    public static PoiDetailFragment newInstance(long poiId) {
        PoiDetailFragment navigateFragment = new PoiDetailFragment();
        Bundle args = new Bundle();
        args.putLong("poi_id", poiId);
        navigateFragment.setArguments(args);
        return navigateFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // badgeSource is not opened here; onResume opens it before the check-in button can be
        // used.
        dataSource = new ContentDataSource(getActivity());
        badgeSource = new BadgeDataSource(getActivity());
        dataSource.open();
        // The data source must be open before this lookup, which is why open precedes it.
        poi = dataSource.findPOI(getArguments().getLong("poi_id", 0));

        // The Firebase references exist only for a found point; every later use of them sits
        // behind a poi != null check.
        if (poi != null) {
            firebaseBookmarkRef = FirebaseHelper.getCurrentUserBookmarkRef(poi.getId());
            // keepSynced(true) asks the Firebase client to keep this node cached and synced even
            // while no listener is attached, so reads and writes keep working offline.
            firebaseBookmarkRef.keepSynced(true);
            firebaseAccomplishmentsRef = FirebaseHelper.getCurrentUserAccomplishmentRef(poi.getId());
            firebaseAccomplishmentsRef.keepSynced(true);

            // Keyed by the park's id, so every point in the same park writes to one visited-park
            // node.
            firebaseParkRef = FirebaseHelper.getCurrentUserVisitedParkRef(poi.getPark().getId());
            firebaseParkRef.keepSynced(true);

            createFirebaseReference(getString(R.string.firebase_poi_ref), poi.getId());
        }

        // Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu would not be
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_poi_detail, container, false);

        // Assumes the host is an AppCompatActivity; the action bar may still be null, hence the
        // check below.
        AppCompatActivity parentActivity = (AppCompatActivity) getActivity();
        actionbar = parentActivity.getSupportActionBar();

        if (actionbar != null) {
            // On Lollipop and later the bar takes the card elevation; on earlier versions its
            // elevation is set to zero.
            if (LUtils.hasL()) {
                actionbar.setElevation(getResources().getDimension(R.dimen.card_elevation));
            } else {
                actionbar.setElevation(0);
            }
        }

        scrollView = (ObservableScrollView) rootView.findViewById(R.id.scroll);
        // Registering this fragment drives onScrollChanged, which does the parallax and bar
        // colouring.
        scrollView.setScrollViewCallbacks(this);
        detailsHeader = rootView.findViewById(R.id.header_layout);

        if (detailsHeader != null && LUtils.hasL()) {
            // ViewCompat.setElevation takes pixels, so 4 here is 4 px, not dp.
            ViewCompat.setElevation(detailsHeader, 4);
        }

        // The whole detail build runs only for a found point; otherwise the else branch replaces
        // the root with an error layout.
        if (poi != null) {
            // Title bar of the POI screen: colours and the content area's glyph
            if (parentActivity instanceof PoiDetailActivity) {
                PoiDetailActivity poiDetailActivity = (PoiDetailActivity) parentActivity;
                // Commercial points get their own title bar styling from the host activity.
                poiDetailActivity.setupTitleBar(poi.isCommercial());

                // Only the first content area's glyph is used, and only when the host asks for it
                // and the list is non-empty.
                if (poiDetailActivity.needsContentAreaString() && !poi.getContentAreas().isEmpty()) {
                    poiDetailActivity.setActionBarTitle(ContentArea.getIconText(getActivity(),
                            poi.getContentAreas().get(0).getName()));
                }
            }

            draweeView = (SimpleDraweeView) rootView.findViewById(R.id.photo);

            if (draweeView != null) {
                // The first image is the hero photo; 1.777778 is a 16:9 aspect ratio, e.g. a 1080
                // px wide view is drawn 608 px tall.
                if (poi.hasImages()) {
                    Image image = poi.getImages().get(0);
                    draweeView.setBackgroundColor(image.getColor());
                    draweeView.setAspectRatio(1.777778f);
                    draweeView.setImageURI(Uri.parse(image.getUrl()));
                    draweeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Collects every image id in list order and opens the gallery at
                            // position 0, with the photo as the shared element named "photo".
                            long[] imageIds = new long[poi.getImages().size()];

                            for (int i = 0; i < poi.getImages().size(); i++) {
                                imageIds[i] = poi.getImages().get(i).getId();
                            }

                            Intent intent = new Intent(v.getContext(), PhotoGalleryActivity.class);
                            intent.putExtra("current_pos", 0);
                            intent.putExtra("image_ids", imageIds);

                            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), v, "photo");
                            ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
                        }
                    });

                    /**
                     * Showing indicator for media gallery only if count > 1
                     */
                    if (poi.getImages().size() > 1) {
                        // Shows one camera glyph per image, e.g. 3 images give 3 glyphs; the
                        // indicator appears only for two or more images.
                        TextView imageCount = (TextView) rootView.findViewById(R.id.image_count);
                        if (imageCount != null) {
                            imageCount.setVisibility(View.VISIBLE);
                            imageCount.setTypeface(FontLoader.fontAwesomeTypeface(getActivity()));

                            StringBuffer sbCamera = new StringBuffer();
                            for (int i = 0; i < poi.getImages().size(); i++) {
                                sbCamera.append(getString(R.string.fa_camera));
                            }

                            imageCount.setText(sbCamera.toString());
                        }
                    }

                } else {
                    draweeView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.actionbar_background));
                    draweeView.setAspectRatio(1.777778f);
                    draweeView.setImageURI(Uri.parse("res://" + getActivity().getPackageName() +
                            "/" + R.drawable.no_image));
                }
            }

            TextView titleView = (TextView) rootView.findViewById(R.id.title);
            if (titleView != null) {
                // The transition names "title", "summary" and "action" let these views take part
                // in shared-element transitions.
                ViewCompat.setTransitionName(titleView, "title");
                titleView.setText(poi.getName());
            }

            TextView summaryView = (TextView) rootView.findViewById(R.id.summary);
            if (summaryView != null) {
                // summary with today's tides and shuttle stops
                CharSequence summary = poi.getDetailedSummary(getActivity());

                // A blank summary hides the view entirely instead of leaving an empty gap.
                if (ViewUtils.checkBlank(summary.toString())) {
                    summaryView.setVisibility(View.GONE);
                } else {
                    ViewCompat.setTransitionName(summaryView, "summary");
                    summaryView.setText(summary);
                }
            }

            TextView bodyTextView = (TextView) rootView.findViewById(R.id.body_content);
            if (bodyTextView != null) {
                bodyTextView.setText(poi.getDescriptionMarkdown());
                // LinkMovementMethod makes links inside the markdown text clickable.
                bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
            }

            // Each configure method tolerates a missing container and hides its section when the
            // point has nothing to show.
            configureAdditionalDetails(rootView.findViewById(R.id.additional_details));
            configureSocialView(rootView.findViewById(R.id.social_layout));
            configureRelatedPois(rootView.findViewById(R.id.related_pois_content), inflater);
            configureMedia(rootView.findViewById(R.id.media_content), inflater);
            configureBadgeView(rootView.findViewById(R.id.badge_container));

            // fabButton is shared with the scroll handler and the Firebase accomplishments
            // listener, which both check it for null.
            fabButton = (CheckableFrameLayout) rootView.findViewById(R.id.fab_bg);

            if (fabButton != null) {
                ViewCompat.setTransitionName(fabButton, "action");
                // Reflects the state known so far without animation; the accomplishments listener
                // in onStart updates it when Firebase answers.
                showBadged(mBadged, false);

                // FAB button: check in at this point of interest
                fabButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button toggles: a check-in when not yet badged this year, an undo
                        // otherwise.
                        boolean newBadged = !mBadged;

                        // Activate
                        showBadged(newBadged, true);

                        // The year is taken in the park's time zone, matching the key the
                        // accomplishments listener looks up.
                        String year = checkInYear();

                        // Add badge and associate with park
                        if (newBadged) {
                            appIndexCheckIn();

                            // The accomplishment is stored locally first, then mirrored under the
                            // year's child, so a second check-in in the same year overwrites the
                            // same Firebase node.
                            Accomplishment accomplishment = badgeSource.addAccomplishment(poi, year, isVerifiedCheckIn());
                            firebaseAccomplishmentsRef.child(year)
                                    .setValue(new FirebaseAccomplishment(accomplishment));

                            // Written on every check-in, marking the point's park as visited by
                            // the user.
                            firebaseParkRef.setValue(new FirebasePark(poi.getPark()));

                            // Show toast as way of accessibility feedback
                            Toast toast = Toast.makeText(getActivity(), R.string.accomplishment_earned, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, (int) ViewUtils.convertDpToPixel(12));
                            toast.show();
                        } else {
                            // Undoing removes only this year's Firebase node; nothing is removed
                            // from the local badge source here.
                            firebaseAccomplishmentsRef.child(year).removeValue();
                        }

                        // Update UI for accessibility services
                        if (LUtils.hasJellybean()) {
                            // announceForAccessibility needs API 16, hence the Jellybean check.
                            fabButton.announceForAccessibility(
                                    newBadged ? getString(R.string.reach_goal)
                                            : getString(R.string.no_reach_goal));
                        }

                        // Track Action
                        Map<String, String> eventParams = new HashMap<String, String>();
                        // Each toggle is logged with the point's id and whether it was a check-in
                        // or an undo.
                        eventParams.put(getString(R.string.property_item_id), String.valueOf(poi.getId()));
                        eventParams.put(getString(R.string.property_action),
                                newBadged ? getString(R.string.action_reach_goal) :
                                        getString(R.string.action_no_reach_goal));
                        FlurryAgent.logEvent(getString(R.string.flurry_goal), eventParams);
                    }
                });

                fabButton.setVisibility(View.VISIBLE);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_ranger_error, container, false);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Counted on each start, so returning to the screen logs another page view.
        FlurryAgent.onPageView();

        if (poi != null) {
            // Track view
            Map<String, String> eventParams = new HashMap<String, String>();
            eventParams.put(getString(R.string.property_item_id), String.valueOf(poi.getId()));
            FlurryAgent.logEvent(getString(R.string.flurry_view_poi), eventParams);

            // Location for verified check-ins, asked once per screen
            if (poi.isInPark() && !locationRequested) {
                locationRequested = true;
                PoiDetailFragmentPermissionsDispatcher.enableLocationUpdatesWithCheck(this);
            } else if (locationRequested && PermissionUtils.hasSelfPermissions(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // back in front: follow the location again
                enableLocationUpdates();
            }

            // Get Bookmarked state
            firebaseBookmarkRefListener = firebaseBookmarkRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    isBookmarked = dataSnapshot.getValue() != null;
                    setBookmarkMenuItemState();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

            // Get Accomplishment state
            firebaseAccomplishmentsRefListener = firebaseAccomplishmentsRef.addValueEventListener(
                    new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Each child of the accomplishments node is one year's check-in; the
                            // rebuilt list feeds both the badge adapter and the empty-view toggle.
                            ArrayList<Accomplishment> newAccomplishments = new ArrayList<Accomplishment>();

                            for (DataSnapshot accomplishmentSnapshot : dataSnapshot.getChildren()) {
                                FirebaseAccomplishment firebaseAccomplishment = accomplishmentSnapshot.getValue(FirebaseAccomplishment.class);
                                newAccomplishments.add(firebaseAccomplishment.getAccomplishment());
                            }

                            accomplishments = newAccomplishments;
                            // the button checks in for this year; the badges list every year's
                            mBadged = dataSnapshot.child(checkInYear()).getValue() != null;

                            // The listener can fire when the view was never built or its button
                            // was missing, so each UI target is checked first.
                            if (fabButton != null) {
                                showBadged(mBadged, false);
                            }

                            if (badgeAdapter != null) {
                                badgeAdapter.setData(newAccomplishments);
                            }
                            toggleBadgeViews(newAccomplishments.size());
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    }
            );
        }
    }

    @Override
    public void onResume() {
        // Reset before super.onResume so the next scroll callback performs the scroll-to-top fix.
        firstScrollFixApplied = false;
        super.onResume();

        if (dataSource != null) {
            dataSource.open();
        }

        if (badgeSource != null) {
            badgeSource.open();
        }
    }

    @Override
    public void onPause() {
        // Closing here pairs with the open in onResume; both sources are null-checked.
        if (dataSource != null) {
            dataSource.close();
        }

        if (badgeSource != null) {
            badgeSource.close();
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Removing the listeners pairs with adding them in onStart; clearing the fields lets the
        // next onStart add fresh ones without duplicates.
        if (firebaseBookmarkRefListener != null) {
            firebaseBookmarkRef.removeEventListener(firebaseBookmarkRefListener);
            firebaseBookmarkRefListener = null;
        }

        if (firebaseAccomplishmentsRefListener != null) {
            firebaseAccomplishmentsRef.removeEventListener(firebaseAccomplishmentsRefListener);
            firebaseAccomplishmentsRefListener = null;
        }

        // Stops location updates while the screen is not visible; clearing the manager lets
        // enableLocationUpdates register again on the next start.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu also offers a calendar action, which onPrepareOptionsMenu hides for points of
        // interest.
        inflater.inflate(R.menu.ranger_event_menu, menu);
    }

    /**
     * Filled icon when bookmarked, outlined icon otherwise; does nothing until the menu item has
     * been captured.
     */
    private void setBookmarkMenuItemState() {
        if (bookmarkMenuItem != null) {
            if (isBookmarked) {
                bookmarkMenuItem.setIcon(R.drawable.ic_bookmark_white_24dp);
            } else {
                bookmarkMenuItem.setIcon(R.drawable.ic_bookmark_border_white_24dp);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // A point of interest has no time to put in a calendar
        MenuItem calendarMenuItem = menu.findItem(R.id.menu_action_add_calendar);

        if (calendarMenuItem != null) {
            calendarMenuItem.setVisible(false);
        }

        if (poi != null) {
            // Configure view on map menu item
            MenuItem mapMenuItem = menu.findItem(R.id.menu_view_on_map);

            if (mapMenuItem != null) {
                // Opening the map is offered only for points inside the park.
                mapMenuItem.setVisible(poi.isInPark());
            }
        }

        // Stash bookmark menu item in a variable
        bookmarkMenuItem = menu.findItem(R.id.menu_action_bookmark);
        // Applies the current bookmark state at once, in case the Firebase listener fired before
        // the menu existed.
        setBookmarkMenuItemState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each case that handles its item sets true, even when poi is null and nothing was done.
        boolean success;
        Map<String, String> eventParams = new HashMap<String, String>();

        switch (item.getItemId()) {
            case R.id.menu_action_share:
                if (poi != null) {
                    eventParams.put(getString(R.string.property_item_id), String.valueOf(poi.getId()));
                    FlurryAgent.logEvent(getString(R.string.flurry_share), eventParams);

                    // The shared text is the description, the web URL and the "shared via" line,
                    // separated by newlines, with the name as subject.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, poi.getName());
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            poi.getContentDescription() + "\n"
                                    + poi.getWebIndexUrlString() + "\n"
                                    + getString(R.string.sharedvia));
                    ActivityCompat.startActivity(getActivity(),
                            Intent.createChooser(shareIntent, getString(R.string.action_share)),
                            null);
                    registerShare();
                }

                success = true;
                break;

            case R.id.menu_action_bookmark:
                if (poi != null) {
                    if (isBookmarked) {
                        // Removing the node makes the bookmark listener set isBookmarked to false
                        // and update the icon.
                        firebaseBookmarkRef.removeValue();

                        unLikeEntity();
                    } else {
                        eventParams.put(getString(R.string.property_item_id), String.valueOf(poi.getId()));
                        FlurryAgent.logEvent(getString(R.string.flurry_bookmark), eventParams);

                        FirebaseBookmark bookmark = new FirebaseBookmark();
                        bookmark.itemClass = PointOfInterest.class.toString();
                        bookmark.itemId = poi.getId();
                        bookmark.itemName = poi.getName();
                        // createdOn is milliseconds since the epoch.
                        bookmark.createdOn = (new Date()).getTime();
                        bookmark.parkId = poi.getPark().getId();

                        firebaseBookmarkRef.setValue(bookmark);

                        likeEntity();

                        appIndexBookmark();
                    }

                    // Rebuilds the menu so onPrepareOptionsMenu runs again and re-captures the
                    // bookmark item.
                    getActivity().supportInvalidateOptionsMenu();
                }

                success = true;
                break;

            case R.id.menu_view_on_map:
                if (poi != null) {
                    eventParams.put(getString(R.string.property_item_id), String.valueOf(poi.getId()));
                    FlurryAgent.logEvent(getString(R.string.flurry_map_nav), eventParams);

                    FragmentManager fm = getActivity().getSupportFragmentManager();

                    // The map replaces this screen in the same container and joins the back stack,
                    // so Back returns here.
                    MapFragment fragment = MapFragment.newInstance(0, new long[]{poi.getId()}, null);

                    fm.beginTransaction().replace(R.id.fragment_container, fragment)
                            .addToBackStack(null).commit();
                }

                success = true;
                break;

            case android.R.id.home:
                if (getActivity() != null) {
                    // shown over another detail screen: go back to it
                    FragmentManager fm = getActivity().getSupportFragmentManager();

                    // A non-empty back stack means this screen was pushed over another one, such
                    // as a related point; popping returns to it, otherwise the host activity is
                    // finished.
                    if (fm.getBackStackEntryCount() > 0) {
                        fm.popBackStack();
                    } else {
                        getActivity().finish();
                    }
                }

                success = true;
                break;
            default:
                // Any other item is left to the superclass.
                success = super.onOptionsItemSelected(item);
                break;
        }

        return success;
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Fix for starting with initial offset
        if (!firstScrollFixApplied && scrollView != null) {
            scrollView.scrollTo(0, 0);
            firstScrollFixApplied = true;
        } else {
            int imageHeight = 0;

            if (draweeView != null) {
                imageHeight = draweeView.getHeight();
                // Parallax: the photo moves at half the scroll speed, e.g. scrollY 200 moves it
                // down 100 px.
                draweeView.setTranslationY(scrollY * 0.5f);
            }

            if (actionbar != null) {
                // The threshold is where the photo's bottom meets the bar; e.g. a 600 px photo
                // under a 168 px bar switches colour at scrollY 432.
                if (scrollY < imageHeight - actionbar.getHeight()) {
                    actionbar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(),
                            R.color.primary)));
                } else {
                    actionbar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(),
                            R.color.actionbar_background)));
                }

                if (LUtils.hasL()) {
                    if (detailsHeader != null) {
                        // With the numbers above, translation is max(scrollY - 432, 0): zero until
                        // the photo slides under the bar, then matching the scroll so the header
                        // and button stay pinned below the bar.
                        detailsHeader.setTranslationY(Math.max(scrollY - (imageHeight - actionbar.getHeight()), 0));
                    }

                    if (fabButton != null) {
                        fabButton.setTranslationY(Math.max(scrollY - (imageHeight - actionbar.getHeight()), 0));
                    }
                } else {
                    if (fabButton != null && detailsHeader != null) {
                        // Before Lollipop only the button is pinned, at a point measured from the
                        // header's bottom, less half the button height and a half gutter; e.g.
                        // header 200, photo 600, button 112, bar 168, gutter 16 gives max(scrollY
                        // - 560, 0).
                        fabButton.setTranslationY(Math.max(scrollY - ((detailsHeader.getHeight() + imageHeight) -
                                        (fabButton.getHeight() / 2.0f) - actionbar.getHeight() -
                                        getResources().getDimension(R.dimen.half_gutter)),
                                0));
                    }
                }
            }
        }
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * The section appears when any of address, hours or phone is non-blank; each blank one then
     * hides only its own row.
     */
    public void configureAdditionalDetails(View view) {
        if (view != null) {
            boolean hasAddress = !ViewUtils.checkBlank(poi.getAddress());
            boolean hasHours = !ViewUtils.checkBlank(poi.getHours());
            boolean hasPhone = !ViewUtils.checkBlank(poi.getPhone());

            if (hasAddress || hasHours || hasPhone) {
                view.setVisibility(View.VISIBLE);

                ViewUtils.configureHeader(getActivity(), view, R.string.fa_map_signs, R.string.more_details);

                configureDetailRow(view, R.id.address_row, R.id.address_text, poi.getAddress());
                configureDetailRow(view, R.id.hours_row, R.id.hours_text, poi.getHours());
                configureDetailRow(view, R.id.phone_row, R.id.phone_text, poi.getPhone());
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A blank value hides the whole row; otherwise only the text view is filled and the row's
     * visibility is left as it is.
     */
    private void configureDetailRow(View view, int rowId, int textId, String value) {
        if (ViewUtils.checkBlank(value)) {
            View row = view.findViewById(rowId);

            if (row != null) {
                row.setVisibility(View.GONE);
            }
        } else {
            TextView text = (TextView) view.findViewById(textId);

            if (text != null) {
                text.setText(value);
            }
        }
    }

    /**
     * Each related point gets an inflated row tagged with its id; tapping it pushes a new detail
     * screen for that id onto the back stack in the same container.
     */
    public void configureRelatedPois(View view, LayoutInflater inflater) {
        if (view != null) {
            if (poi.getRelatedPointsOfInterest() != null &&
                    !poi.getRelatedPointsOfInterest().isEmpty()) {
                view.setVisibility(View.VISIBLE);
                ViewUtils.configureHeader(getActivity(), view,
                        R.string.fa_map_marker, R.string.related_pois);

                View container = view.findViewById(R.id.related_pois_layout);

                if (container != null) {
                    for (PointOfInterest relatedPoi : poi.getRelatedPointsOfInterest()) {
                        View articleRow = inflater.inflate(R.layout.list_item_poi,
                                (LinearLayout) container, false);

                        // The click handler casts this tag back to Long, so it must stay a boxed
                        // long.
                        articleRow.setTag(relatedPoi.getId());

                        TextView textView = (TextView) articleRow.findViewById(R.id.title);

                        if (textView != null) {
                            textView.setText(relatedPoi.getName());
                        }

                        textView = (TextView) articleRow.findViewById(R.id.content_area);

                        if (textView != null) {
                            textView.setTypeface(FontLoader.contentAreaFontTypeface(getActivity()));
                            textView.setText(relatedPoi.getContentAreaText(getActivity()));
                        }

                        articleRow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, String> eventParams = new HashMap<String, String>();
                                // Logs both the current point's id and the tapped related id.
                                eventParams.put(getString(R.string.property_item_id), String.valueOf(poi.getId()));
                                eventParams.put(getString(R.string.property_related_item_id), String.valueOf(v.getTag()));
                                FlurryAgent.logEvent(getString(R.string.flurry_related_poi), eventParams);

                                FragmentManager fm = getActivity().getSupportFragmentManager();

                                PoiDetailFragment fragment = PoiDetailFragment.newInstance((Long) v.getTag());

                                fm.beginTransaction().replace(R.id.fragment_container, fragment)
                                        .addToBackStack(null).commit();
                            }
                        });

                        ((LinearLayout) container).addView(articleRow);
                    }
                }
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    public void configureMedia(View view, LayoutInflater inflater) {
        if (view != null) {
            // The section appears when there is any audio or video; audio rows are added before
            // video rows.
            if (!poi.getAudios().isEmpty() || !poi.getVideos().isEmpty()) {
                view.setVisibility(View.VISIBLE);
                ViewUtils.configureHeader(getActivity(), view, R.string.fa_headphones, R.string.poi_media);

                LinearLayout container = (LinearLayout) view.findViewById(R.id.media_layout);

                for (Audio audio : poi.getAudios()) {
                    container.addView(mediaRow(inflater, container, R.string.fa_headphones,
                            audio.getTitle(), audio.getAttribution(), audio.getUrl(), "audio/*"));
                }

                for (Video video : poi.getVideos()) {
                    container.addView(mediaRow(inflater, container, R.string.fa_film,
                            video.getTitle(), video.getAttribution(), video.getUrl(), "video/*"));
                }
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    private View mediaRow(LayoutInflater inflater, ViewGroup container, int glyph, String title,
                          String attribution, final String url, final String type) {
        // Builds one tappable media row with a Font Awesome glyph, title and attribution.
        View row = inflater.inflate(R.layout.list_item, container, false);

        TextView marker = (TextView) row.findViewById(R.id.marker);
        marker.setTypeface(FontLoader.fontAwesomeTypeface(getActivity()));
        marker.setText(glyph);
        ((TextView) row.findViewById(R.id.title)).setText(title);
        ((TextView) row.findViewById(R.id.summary)).setText(attribution);

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the copy the sync cached for offline use, else the file online
                File cached = AQUtility.getCacheFile(AQUtility.getCacheDir(getActivity()), url);
                Uri uri = cached.exists()
                        ? FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", cached)
                        : Uri.parse(url);

                startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
            }
        });

        return row;
    }

    public void configureBadgeView(View view) {
        // Without a container, the badge list, empty view and adapter stay null, and later updates
        // skip them through their null checks.
        if (view == null) {
            return;
        }

        badgeListView = (RecyclerView) view.findViewById(R.id.badge_list);
        badgeEmptyView = view.findViewById(R.id.empty_badges);

        ViewUtils.configureHeader(getActivity(), view, R.string.fa_certificate, R.string.my_badges);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        // Badges are laid out in a single horizontal row.
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);

        badgeListView.setLayoutManager(llm);
        badgeListView.setHasFixedSize(false);

        badgeAdapter = new BadgeListAdapter(accomplishments);
        // Sets the initial visibility from the list held now, which is empty until the first
        // Firebase callback.
        toggleBadgeViews(accomplishments.size());

        badgeAdapter.implementRecyclerAdapterMethods(
                new BaseRecyclerViewAdapter.RecyclerAdapterMethods() {
                    @Override
                    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
                        // Binds from the adapter's current data, so lists passed later through
                        // setData are shown.
                        Accomplishment accomplishment = badgeAdapter.getData().get(position);
                        ((SocializedFragment.BadgeViewHolder) viewHolder).bindAccomplishment(accomplishment);
                    }

                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                        View view = LayoutInflater.from(viewGroup.getContext())
                                .inflate(R.layout.grid_item_badge, viewGroup, false);
                        SocializedFragment.BadgeViewHolder viewHolder = new SocializedFragment.BadgeViewHolder(view);
                        // Badge items here are display-only, neither clickable nor focusable.
                        view.setClickable(false);
                        view.setFocusable(false);
                        return viewHolder;
                    }
                }
        );

        badgeListView.setAdapter(badgeAdapter);
    }

    public void toggleBadgeViews(int count) {
        // Zero or fewer badges show the empty view in place of the list.
        if (count <= 0) {
            if (badgeListView != null) {
                badgeListView.setVisibility(View.GONE);
            }

            if (badgeEmptyView != null) {
                badgeEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (badgeListView != null) {
                badgeListView.setVisibility(View.VISIBLE);
            }

            if (badgeEmptyView != null) {
                badgeEmptyView.setVisibility(View.GONE);
            }
        }
    }

    // one check-in per year, in the park's time zone
    private String checkInYear() {
        // The park's time zone decides the year, so just after midnight on 1 January in the park a
        // check-in already counts for the new year, whatever the device's zone says.
        return String.valueOf(Calendar.getInstance(poi.getPark().getTimeZone(getActivity())).get(Calendar.YEAR));
    }

    /**
     * A check-in is verified when the user's location (live, from Play services, or the last in-park
     * location the map saved a short while ago) is close to the point of interest
     */
    private boolean isVerifiedCheckIn() {
        // Points outside the park are never verified.
        if (!poi.isInPark()) {
            return false;
        }

        // Sources are tried in order: the live fix, then mLastLocation, then the saved in-park
        // location.
        Location location = currentLocation != null ? currentLocation : mLastLocation;

        if (location == null && getActivity() != null &&
                System.currentTimeMillis() - PrefsHelper.getLastKnownInParkTime(getActivity()) <= LAST_KNOWN_LOCATION_MAX_AGE) {
            LatLng lastKnown = PrefsHelper.getLastKnownInParkLocation(getActivity());
            // The provider name only labels this built Location; no provider is queried.
            location = new Location(LocationManager.PASSIVE_PROVIDER);
            location.setLatitude(lastKnown.getLatitude());
            location.setLongitude(lastKnown.getLongitude());
        }

        if (location == null) {
            return false;
        }

        // distanceBetween writes the distance in metres into the first array element.
        float[] distance = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                poi.getLatitude(), poi.getLongitude(), distance);

        // e.g. 180 m away is verified, 300 m is not.
        return distance[0] <= CHECK_IN_RADIUS_METERS;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the result to the generated dispatcher, which calls enableLocationUpdates or the
        // denied or never-ask handler.
        PoiDetailFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Follows the user's location while this screen is open, for verified check-ins
     */
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void enableLocationUpdates() {
        // The null check prevents a second registration while updates run. Each enabled provider
        // seeds currentLocation with its last fix if that fix is newer, then is subscribed.
        if (getActivity() != null && locationManager == null) {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            for (String provider : locationManager.getProviders(true)) {
                Location lastKnown = locationManager.getLastKnownLocation(provider);

                // Comparing fix times keeps the newest fix across providers, e.g. a GPS fix from 5
                // minutes ago beats a network fix from 10 minutes ago.
                if (lastKnown != null && (currentLocation == null || lastKnown.getTime() > currentLocation.getTime())) {
                    currentLocation = lastKnown;
                }

                locationManager.requestLocationUpdates(provider, LOCATION_UPDATE_INTERVAL,
                        LOCATION_UPDATE_DISTANCE, locationListener);
            }
        }
    }

    @OnShowRationale({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showRationaleForGps(final PermissionRequest request) {
        // OK proceeds to the system permission prompt; Cancel cancels the request, and the
        // dispatcher then reports the denial.
        new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                .setIcon(R.drawable.ic_gps_blue)
                .setTitle(R.string.ask_for_location_title)
                .setMessage(R.string.ask_for_location)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        request.cancel();
                    }
                })
                .show();
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showDeniedForGps() {
        // Denial only shows a short notice; check-ins still work, just without verification from a
        // live fix.
        Toast.makeText(getActivity(), R.string.locating_disabled, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showNeverForGps() {
        // create snackbar
        SnackBar snackbar =
                new SnackBar(getActivity(), getString(R.string.ask_for_location),
                        getString(R.string.Settings), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // Open the specific App Info page:
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + context.getPackageName()));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // FLAG_ACTIVITY_NEW_TASK is set because the settings page is started from the
                // view's context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        // The snackbar dismisses itself after 5000 ms.
        snackbar.setDismissTimer(5000);
        snackbar.show();
    }

    @Override
    protected void setUpDeepLinks() {
        // Sets the app and web URIs and describes the point as a "Place"; nothing is indexed when
        // no point was found.
        if (poi != null) {
            setAppIndexUri(poi.getAppIndexUrlString(getActivity()));
            setWebAppUri(poi.getWebIndexUrlString());

            createAppIndexThing(poi.getName(),
                    getAppIndexingString(poi), "Place");
        }
    }
}
