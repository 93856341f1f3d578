/*
 * Shows the detail screen for one ranger event, loaded by id from a local content store, and keeps
 * its bookmark and badge state in step with the current user's Firebase data. onCreate looks up
 * the event and prepares per-user database references. onCreateView fills the layout, or uses an
 * error layout when no event was found. onStart attaches listeners that push remote changes into
 * isBookmarked, mBadged, the badge list and the menu icon, and onStop detaches them. The action
 * button and bookmark menu item write to those same references, and in this class the two flags
 * change only when the listeners see the write. Scrolling drives a parallax image, an action-bar
 * colour switch and pinning of header and button.
 */
package com.jalvetro.views;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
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
import com.jalvetro.biscayne.R;
import com.jalvetro.helpers.FirebaseHelper;
import com.jalvetro.helpers.FontLoader;
import com.jalvetro.helpers.ViewUtils;
import com.jalvetro.helpers.adapters.BadgeListAdapter;
import com.jalvetro.helpers.adapters.BaseRecyclerViewAdapter;
import com.jalvetro.models.Accomplishment;
import com.jalvetro.models.BadgeDataSource;
import com.jalvetro.models.ContentArea;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.FirebaseAccomplishment;
import com.jalvetro.models.FirebaseBookmark;
import com.jalvetro.models.FirebasePark;
import com.jalvetro.models.Image;
import com.jalvetro.models.PointOfInterest;
import com.jalvetro.models.RangerEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.flurry.android.FlurryAgent;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.samples.apps.iosched.ui.widget.CheckableFrameLayout;
import com.google.samples.apps.iosched.util.LUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RangerEventDetailFragment extends AppIndexableFragment implements ObservableScrollViewCallbacks {
    public final static String TAG = RangerEventDetailFragment.class.toString();

    /**
     * Null when no event matches the id argument; every later step that touches the event checks
     * for this first, or runs only after onCreateView has chosen the full layout.
     */
    private RangerEvent rangerEvent;
    private SimpleDraweeView draweeView;
    /**
     * Cleared on every resume so that the first scroll callback afterwards only resets the scroll
     * position; see onScrollChanged.
     */
    private boolean firstScrollFixApplied = false;
    private ActionBar actionbar;
    /**
     * Mirror of the remote bookmark node; set only by the bookmark listener, never by the menu
     * handler that writes the node.
     */
    private boolean isBookmarked = false;
    private ObservableScrollView scrollView;
    private View detailsHeader;
    /**
     * Captured in onPrepareOptionsMenu; stays null until the menu is prepared, and
     * setBookmarkMenuItemState does nothing while it is null.
     */
    private MenuItem bookmarkMenuItem;

    private ContentDataSource dataSource;

    /**
     * The badge fields are bound in configureBadgeView and reused by the accomplishments listener,
     * which must not fire before onCreateView has run.
     */
    private RecyclerView badgeListView;
    private BadgeListAdapter badgeAdapter;
    private BadgeDataSource badgeSource;
    private View badgeEmptyView;

    private DatabaseReference firebaseBookmarkRef;
    /**
     * Kept so onStop can detach exactly the listener attached in onStart; null means no listener
     * is attached.
     */
    private ValueEventListener firebaseBookmarkRefListener;

    private DatabaseReference firebaseAccomplishmentsRef;
    private ValueEventListener firebaseAccomplishmentsRefListener;

    /**
     * Written when a badge is earned, marking the event's park as visited for the current user; no
     * listener is attached to it.
     */
    private DatabaseReference firebaseParkRef;

    /**
     * Stores the id under "event_id", the key onCreate reads back; an id that matches no event
     * ends in the error layout.
     */
    public static RangerEventDetailFragment newInstance(long rangerEventId) {
        RangerEventDetailFragment navigateFragment = new RangerEventDetailFragment();
        Bundle args = new Bundle();
        args.putLong("event_id", rangerEventId);
        navigateFragment.setArguments(args);
        return navigateFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource = new ContentDataSource(getActivity());
        badgeSource = new BadgeDataSource(getActivity());
        // The store must be open before findRangerEvent runs; a missing argument falls back to id
        // 0.
        dataSource.open();
        rangerEvent = dataSource.findRangerEvent(getArguments().getLong("event_id", 0));

        if (rangerEvent != null) {
            // Each reference is built from the event or park id. keepSynced(true) asks the
            // Firebase client to keep these paths cached locally, so the listeners in onStart can
            // report state without a fresh fetch.
            firebaseBookmarkRef = FirebaseHelper.getCurrentUserBookmarkRef(rangerEvent.getId());
            firebaseBookmarkRef.keepSynced(true);
            firebaseAccomplishmentsRef = FirebaseHelper.getCurrentUserAccomplishmentRef(rangerEvent.getId());
            firebaseAccomplishmentsRef.keepSynced(true);

            firebaseParkRef = FirebaseHelper.getCurrentUserVisitedParkRef(rangerEvent.getPark().getId());
            firebaseParkRef.keepSynced(true);

            // Registers the event with the app-indexing base class under the configured event
            // path; skipped with the rest when there is no event.
            createFirebaseReference(getString(R.string.firebase_event_ref), rangerEvent.getId());
        }

        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ranger_event_detail, container, false);

        AppCompatActivity parentActivity = (AppCompatActivity) getActivity();
        actionbar = parentActivity.getSupportActionBar();

        // On Lollipop and later the action bar gets card elevation; earlier it is flattened to
        // zero.
        if (LUtils.hasL()) {
            actionbar.setElevation(getResources().getDimension(R.dimen.card_elevation));
        } else {
            actionbar.setElevation(0);
        }

        scrollView = (ObservableScrollView) rootView.findViewById(R.id.scroll);
        // This fragment receives every scroll callback, which runs the parallax and pinning in
        // onScrollChanged.
        scrollView.setScrollViewCallbacks(this);
        detailsHeader = rootView.findViewById(R.id.header_layout);

        if (detailsHeader != null && LUtils.hasL()) {
            ViewCompat.setElevation(detailsHeader, 4);
        }

        // Without an event the whole block is skipped and the error layout inflated at the end
        // replaces rootView, so none of the event views, the FAB or the badge list are set up.
        if (rangerEvent != null) {
            draweeView = (SimpleDraweeView) rootView.findViewById(R.id.photo);

            if (draweeView != null) {
                if (rangerEvent.hasImage()) {
                    // Only the first image is shown here; the colour stored with it fills the
                    // background while the picture loads, and the aspect ratio keeps the view at
                    // about 16 by 9.
                    Image image = rangerEvent.getImages().get(0);
                    draweeView.setBackgroundColor(image.getColor());
                    draweeView.setAspectRatio(1.777778f);
                    draweeView.setImageURI(Uri.parse(image.getUrl()));
                    draweeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Copies every image id, in list order, so the gallery can page
                            // through all of them starting at position 0; the "photo" transition
                            // name pairs this view with the gallery's shared element.
                            long[] imageIds = new long[rangerEvent.getImages().size()];

                            for (int i = 0; i < rangerEvent.getImages().size(); i++) {
                                imageIds[i] = rangerEvent.getImages().get(i).getId();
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
                    if (rangerEvent.getImages().size() > 1) {
                        // One camera icon per image hints at the gallery size, e.g. three images
                        // give three icons in a row; a single image shows none.
                        TextView imageCount = (TextView) rootView.findViewById(R.id.image_count);
                        if (imageCount != null) {
                            imageCount.setVisibility(View.VISIBLE);
                            imageCount.setTypeface(FontLoader.iconFontTypeface(getActivity()));

                            StringBuffer sbCamera = new StringBuffer();
                            for (int i = 0; i < rangerEvent.getImages().size(); i++) {
                                sbCamera.append(getString(R.string.fa_camera));
                            }

                            imageCount.setText(sbCamera.toString());
                        }
                    }

                } else {
                    draweeView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.actionbar_background));
                    draweeView.setAspectRatio(1.777778f);
                    draweeView.setImageURI(Uri.parse("res://" + getActivity().getPackageName() +
                            "/" + R.drawable.ic_event_attachment));
                }
            }

            TextView titleView = (TextView) rootView.findViewById(R.id.title);
            if (titleView != null) {
                ViewCompat.setTransitionName(titleView, "title");
                titleView.setText(rangerEvent.getName());
            }

            TextView summaryView = (TextView) rootView.findViewById(R.id.artist_country);
            // The summary is hidden when it is blank or when the content description already
            // begins with it, compared case-insensitively. For example, a summary "Guided Walk"
            // with a description "guided walk along the shore" is hidden.
            if (summaryView != null) {
                // Should Show summary?
                if (ViewUtils.checkBlank(rangerEvent.getSummary()) ||
                        rangerEvent.getContentDescription().toLowerCase().startsWith(
                                rangerEvent.getSummary().toLowerCase())) {
                    summaryView.setVisibility(View.GONE);
                } else {
                    summaryView.setText(rangerEvent.getSummary());
                }
            }

            TextView timeView = (TextView) rootView.findViewById(R.id.artist_company);
            if (timeView != null) {
                ViewCompat.setTransitionName(timeView, "time");
                // Times are formatted in the park's time zone rather than the device's.
                timeView.setText(rangerEvent.getTimeText(
                        rangerEvent.getPark().getTimeZone(getActivity())));
            }

            TextView symbolView = (TextView) rootView.findViewById(R.id.symbols);
            if (symbolView != null) {
                // The typeface is applied even when the view is then hidden, so the symbol text
                // renders as icon glyphs whenever it is shown.
                symbolView.setTypeface(FontLoader.fontAwesomeTypeface(getActivity()));

                if (rangerEvent.hasSymbols()) {
                    ViewCompat.setTransitionName(symbolView, "symbols");
                    symbolView.setVisibility(View.VISIBLE);
                    symbolView.setText(rangerEvent.getSymbolText(getActivity()));
                } else {
                    symbolView.setVisibility(View.GONE);
                }
            }

            TextView bodyTextView = (TextView) rootView.findViewById(R.id.body_content);
            if (bodyTextView != null) {
                ViewCompat.setTransitionName(bodyTextView, "summary");
                // LinkMovementMethod makes links in the rendered description clickable.
                bodyTextView.setText(rangerEvent.getDescriptionMarkdown());
                bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
            }

            // Each section helper hides its own container when the event has nothing for it, and
            // does nothing if the layout lacks that container.
            configureAdditionaDetails(rootView.findViewById(R.id.additional_details));
            configureSocialView(rootView.findViewById(R.id.social_layout));
            configureRelatedPois(rootView.findViewById(R.id.related_pois_content), inflater);
            configureBadgeView(rootView.findViewById(R.id.badge_container), inflater);

            fabButton = (CheckableFrameLayout) rootView.findViewById(R.id.fab_bg);

            if (fabButton != null) {
                ViewCompat.setTransitionName(fabButton, "action");
                // Initial FAB state comes from mBadged without animation; the accomplishments
                // listener in onStart corrects it once remote data arrives.
                showBadged(mBadged, false);

                // FAB button
                fabButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // mBadged is not assigned in this handler; the button is redrawn at once
                        // with animation, and the flag follows when the write below reaches the
                        // accomplishments listener.
                        boolean newBadged = !mBadged;

                        // Activate
                        showBadged(newBadged, true);

                        // Add badge and associate with park
                        if (newBadged) {
                            // Earning a badge records an app-index check-in and stores an
                            // accomplishment locally, flagged by whether the current time falls
                            // inside the event's time frame. It mirrors that accomplishment to
                            // Firebase under a fixed child key, so a later check-in replaces the
                            // earlier child.
                            appIndexCheckIn();

                            Calendar c = Calendar.getInstance();
                            if (rangerEvent != null && rangerEvent.isInTimeFrame(c)) {
                                Accomplishment accomplishment = badgeSource.addAccomplishment(rangerEvent, true);
                                firebaseAccomplishmentsRef.child("empty")
                                        .setValue(new FirebaseAccomplishment(accomplishment));
                            } else {
                                Accomplishment accomplishment = badgeSource.addAccomplishment(rangerEvent, false);
                                firebaseAccomplishmentsRef.child("empty")
                                        .setValue(new FirebaseAccomplishment(accomplishment));
                            }

                            // Also marks the event's park as visited for the user.
                            firebaseParkRef.setValue(new FirebasePark(rangerEvent.getPark()));

                            // Show toast as way of accessibility feedback
                            Toast toast = Toast.makeText(getActivity(), R.string.accomplishment_earned, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, (int) ViewUtils.convertDpToPixel(12));
                            toast.show();
                        } else {
                            // Un-badging removes only the Firebase child; the local badge store
                            // and the visited-park entry are left as they are.
                            firebaseAccomplishmentsRef.child("empty").removeValue();
                        }

                        // Update UI for accessibility services
                        if (LUtils.hasJellybean()) {
                            // announceForAccessibility exists only from Jelly Bean, hence the
                            // version check.
                            fabButton.announceForAccessibility(
                                    newBadged ? getString(R.string.reach_goal)
                                            : getString(R.string.no_reach_goal));
                        }

                        // Track Action
                        Map<String, String> eventParams = new HashMap<String, String>();
                        // Logs the event id and whether the goal was reached or undone.
                        eventParams.put(getString(R.string.property_item_id), String.valueOf(rangerEvent.getId()));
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onPageView();

        if (rangerEvent != null) {
            // Track view
            Map<String, String> eventParams = new HashMap<String, String>();
            // Logged on each start, not only on first creation, so returning to the screen counts
            // as another view.
            eventParams.put(getString(R.string.property_item_id), String.valueOf(rangerEvent.getId()));
            FlurryAgent.logEvent(getString(R.string.flurry_view_event), eventParams);

            // Get Bookmarked state
            firebaseBookmarkRefListener = firebaseBookmarkRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Any non-null value at the bookmark path counts as bookmarked; the menu icon
                    // is refreshed now, or later in onPrepareOptionsMenu if the menu does not
                    // exist yet.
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
                            // Rebuilds the full list from every child on each change, so the
                            // event, mBadged, the FAB, the adapter and the empty view all reflect
                            // the current remote set. Any accomplishment makes mBadged true and an
                            // empty set makes it false. It relies on badgeAdapter having been
                            // created in onCreateView.
                            ArrayList<Accomplishment> newAccomplishments = new ArrayList<Accomplishment>();

                            for (DataSnapshot accomplishmentSnapshot : dataSnapshot.getChildren()) {
                                FirebaseAccomplishment firebaseAccomplishment = accomplishmentSnapshot.getValue(FirebaseAccomplishment.class);
                                newAccomplishments.add(firebaseAccomplishment.getAccomplishment());
                            }

                            rangerEvent.setAccomplishments(newAccomplishments);
                            mBadged = !newAccomplishments.isEmpty();

                            showBadged(mBadged, false);
                            badgeAdapter.setData(newAccomplishments);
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
        // Reset before super.onResume so the first scroll event after returning is treated as the
        // initial one.
        firstScrollFixApplied = false;
        super.onResume();

        if (dataSource != null) {
            // The local stores are opened on resume and closed on pause; click handlers that use
            // badgeSource run while the fragment is resumed.
            dataSource.open();
        }

        if (badgeSource != null) {
            badgeSource.open();
        }
    }

    @Override
    public void onPause() {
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
        // Listeners attached in onStart are removed here and their fields nulled, so a later
        // onStart attaches fresh ones without doubling up.
        super.onStop();

        if (firebaseBookmarkRefListener != null) {
            firebaseBookmarkRef.removeEventListener(firebaseBookmarkRefListener);
            firebaseBookmarkRefListener = null;
        }

        if (firebaseAccomplishmentsRefListener != null) {
            firebaseAccomplishmentsRef.removeEventListener(firebaseAccomplishmentsRefListener);
            firebaseAccomplishmentsRefListener = null;
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.ranger_event_menu, menu);
    }

    private void setBookmarkMenuItemState() {
        if (bookmarkMenuItem != null) {
            // Filled icon when bookmarked, outline icon otherwise.
            if (isBookmarked) {
                bookmarkMenuItem.setIcon(R.drawable.ic_bookmark_white_24dp);
            } else {
                bookmarkMenuItem.setIcon(R.drawable.ic_bookmark_border_white_24dp);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (rangerEvent != null) {
            // Configure view on map menu item
            MenuItem mapMenuItem = menu.findItem(R.id.menu_view_on_map);

            // "View on map" is offered only for events inside a park.
            if (mapMenuItem != null) {
                if (rangerEvent.isInPark()) {
                    mapMenuItem.setVisible(true);
                } else {
                    mapMenuItem.setVisible(false);
                }
            }
        }

        // Stash bookmark menu item in a variable
        bookmarkMenuItem = menu.findItem(R.id.menu_action_bookmark);
        // Stashing the item lets the bookmark listener update its icon outside of menu
        // preparation; applying the current state here covers listener results that arrived before
        // the menu existed.
        setBookmarkMenuItemState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays false for the event-specific items when there is no event, so those selections are
        // not reported as handled.
        boolean success = false;
        Map<String, String> eventParams = new HashMap<String, String>();

        switch (item.getItemId()) {
            case R.id.menu_action_share:
                if (rangerEvent != null) {
                    eventParams.put(getString(R.string.property_item_id), String.valueOf(rangerEvent.getId()));
                    FlurryAgent.logEvent(getString(R.string.flurry_share), eventParams);

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, rangerEvent.getName());
                    // The shared text is the content description, then the web URL, then the
                    // "shared via" line, each on its own line.
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            rangerEvent.getContentDescription() + "\n"
                                    + rangerEvent.getWebIndexUrlString() + "\n"
                                    + getString(R.string.sharedvia));
                    ActivityCompat.startActivity(getActivity(),
                            Intent.createChooser(shareIntent, getString(R.string.action_share)),
                            null);
                    // Reports the share to the app-indexing base class after the chooser is
                    // launched.
                    registerShare();
                    success = true;
                }
                break;

            case R.id.menu_action_add_calendar:
                if (rangerEvent != null) {
                    eventParams.put(getString(R.string.property_item_id), String.valueOf(rangerEvent.getId()));
                    FlurryAgent.logEvent(getString(R.string.flurry_calendar), eventParams);
                    Intent addEvent = new Intent(Intent.ACTION_EDIT);
                    addEvent.setType("vnd.android.cursor.item/event");
                    // Start and end are passed as epoch milliseconds using the calendar app's
                    // extra keys.
                    addEvent.putExtra("beginTime", rangerEvent.getStartAt().getTime());
                    addEvent.putExtra("endTime", rangerEvent.getEndAt().getTime());
                    addEvent.putExtra("title", rangerEvent.getName());
                    addEvent.putExtra("description",
                            rangerEvent.getContentDescription() + "\n"
                                    + rangerEvent.getWebIndexUrlString() + "\n"
                                    + getString(R.string.sharedvia));

                    String eventLocation = rangerEvent.getAddress();

                    // Location falls back from the address to the event's coordinates (as their
                    // string form) when the address is null or empty and the event is in a park;
                    // otherwise no location extra is sent.
                    if (eventLocation == null || eventLocation.isEmpty()) {
                        if (rangerEvent.isInPark()) {
                            eventLocation = rangerEvent.getLatLng().toString();
                        } else {
                            eventLocation = null;
                        }
                    }

                    if (eventLocation != null) {
                        addEvent.putExtra("eventLocation", eventLocation);
                    }

                    ActivityCompat.startActivity(getActivity(),
                            Intent.createChooser(addEvent, getString(R.string.menu_add_to_calendar)),
                            null);
                    success = true;
                }
                break;

            case R.id.menu_action_bookmark:
                if (rangerEvent != null) {
                    // Toggles the remote bookmark; isBookmarked itself changes only when the
                    // bookmark listener sees this write.
                    if (isBookmarked) {
                        firebaseBookmarkRef.removeValue();

                        unLikeEntity();
                    } else {
                        eventParams.put(getString(R.string.property_item_id), String.valueOf(rangerEvent.getId()));
                        FlurryAgent.logEvent(getString(R.string.flurry_bookmark), eventParams);

                        FirebaseBookmark bookmark = new FirebaseBookmark();
                        // The bookmark records the class name, id, name, creation time in epoch
                        // milliseconds and park id, so it can be listed and reopened elsewhere.
                        bookmark.itemClass = RangerEvent.class.toString();
                        bookmark.itemId = rangerEvent.getId();
                        bookmark.itemName = rangerEvent.getName();
                        bookmark.createdOn = (new Date()).getTime();
                        bookmark.parkId = rangerEvent.getPark().getId();

                        firebaseBookmarkRef.setValue(bookmark);

                        likeEntity();

                        appIndexBookmark();
                    }

                    // Re-runs onPrepareOptionsMenu, which re-applies the icon from the current
                    // isBookmarked value.
                    getActivity().supportInvalidateOptionsMenu();
                    success = true;
                }
                break;

            case R.id.menu_view_on_map:
                if (rangerEvent != null) {
                    eventParams.put(getString(R.string.property_item_id), String.valueOf(rangerEvent.getId()));
                    FlurryAgent.logEvent(getString(R.string.flurry_map_nav), eventParams);

                    FragmentManager fm = getActivity().getSupportFragmentManager();

                    // Opens the map focused on this one event, added to the back stack so Back
                    // returns here.
                    MapFragment fragment = MapFragment.newInstance(0, null,
                            new long[]{rangerEvent.getId()});

                    fm.beginTransaction().replace(R.id.fragment_container, fragment)
                            .addToBackStack(null).commit();
                    success = true;
                }
                break;

            case android.R.id.home:
                if (getActivity() != null) {
                    // Up finishes the hosting activity instead of popping fragments.
                    getActivity().finish();
                }

                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }

        return success;
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Fix for starting with initial offset
        if (!firstScrollFixApplied && scrollView != null) {
            // The first callback after resume only scrolls back to the top, skipping all other
            // work, so the screen starts at the top after returning instead of at a leftover
            // offset.
            scrollView.scrollTo(0, 0);
            firstScrollFixApplied = true;
        } else {
            int imageHeight = 0;

            if (draweeView != null) {
                imageHeight = draweeView.getHeight();
                // Moves the image half as fast as the content, which gives the parallax effect.
                draweeView.setTranslationY(scrollY * 0.5f);
            }

            if (actionbar != null) {
                // The bar switches colour once the image has scrolled up behind it. For example,
                // an image 540 px high under a 168 px bar gives a threshold of 372. scrollY 300
                // keeps the primary colour and 400 switches to the action-bar background.
                if (scrollY < imageHeight - actionbar.getHeight()) {
                    actionbar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(),
                            R.color.primary)));
                } else {
                    actionbar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(),
                            R.color.actionbar_background)));
                }
            }

            if (LUtils.hasL()) {
                if (detailsHeader != null) {
                    // Past that same threshold the header and FAB are moved down by the overflow,
                    // so they stay pinned below the bar. With the numbers above, scrollY 400 moves
                    // both down by 28 px, and anything up to 372 leaves them in place.
                    detailsHeader.setTranslationY(Math.max(scrollY - (imageHeight - actionbar.getHeight()), 0));
                }

                if (fabButton != null) {
                    fabButton.setTranslationY(Math.max(scrollY - (imageHeight - actionbar.getHeight()), 0));
                }
            } else {
                if (fabButton != null) {
                    // Before Lollipop only the FAB is pinned. Its threshold also counts the header
                    // height, half the FAB height and a half gutter, so it stops with its centre
                    // held below the bar.
                    fabButton.setTranslationY(Math.max(scrollY - ((detailsHeader.getHeight() + imageHeight) -
                                    (fabButton.getHeight() / 2.0f) - actionbar.getHeight() -
                                    getResources().getDimension(R.dimen.half_gutter)),
                            0));

                    ArrayList<View> children = new ArrayList<View>();
                    // Views whose content description is "preLHide" slide at half the overflow and
                    // fade, reaching zero alpha at 10 px of translation. For example, an overflow
                    // of 8 px gives a 4 px shift and alpha 0.6.
                    getView().findViewsWithText(children, "preLHide", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

                    for (View child : children) {
                        child.setTranslationY(Math.max((scrollY - ((detailsHeader.getHeight() + imageHeight) -
                                        actionbar.getHeight() -
                                        getResources().getDimension(R.dimen.half_gutter))) * 0.5f,
                                0));

                        child.setAlpha(Math.max(1 - (child.getTranslationY() / 10.0f), 0));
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
     * Expects rangerEvent to be set; called only from onCreateView when an event exists. Each row
     * is hidden when its value is blank, and the whole section is hidden when the event has no
     * details.
     */
    public void configureAdditionaDetails(View view) {
        if (view != null) {
            if (rangerEvent.hasDetails()) {
                view.setVisibility(View.VISIBLE);

                ViewUtils.configureHeader(getActivity(), view, R.string.fa_map_signs, R.string.more_details);

                String rowText = rangerEvent.getLocationString();

                if (ViewUtils.checkBlank(rowText)) {
                    View row = view.findViewById(R.id.address_row);

                    if (row != null) {
                        row.setVisibility(View.GONE);
                    }
                } else {
                    TextView addressText = (TextView) view.findViewById(R.id.address_text);

                    if (addressText != null) {
                        addressText.setText(rowText);
                    }
                }

                if (ViewUtils.checkBlank(rangerEvent.getFee())) {
                    View row = view.findViewById(R.id.fee_row);

                    if (row != null) {
                        row.setVisibility(View.GONE);
                    }
                } else {
                    TextView feeText = (TextView) view.findViewById(R.id.fee_text);

                    if (feeText != null) {
                        feeText.setText(rangerEvent.getFee());
                    }
                }


                if (ViewUtils.checkBlank(rangerEvent.getEventType())) {
                    View row = view.findViewById(R.id.type_row);

                    if (row != null) {
                        row.setVisibility(View.GONE);
                    }
                } else {
                    TextView typeText = (TextView) view.findViewById(R.id.type_text);

                    if (typeText != null) {
                        typeText.setText(rangerEvent.getEventType());
                    }
                }

                // A rating of "N/A" in any case is treated like a blank one and hidden.
                if (ViewUtils.checkBlank(rangerEvent.getNpsRating()) ||
                        "N/A".equalsIgnoreCase(rangerEvent.getNpsRating())) {
                    View row = view.findViewById(R.id.rating_row);

                    if (row != null) {
                        row.setVisibility(View.GONE);
                    }
                } else {
                    TextView ratingText = (TextView) view.findViewById(R.id.rating_text);

                    if (ratingText != null) {
                        ratingText.setText(rangerEvent.getNpsRating());
                    }
                }


            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    public void configureRelatedPois(View view, LayoutInflater inflater) {
        if (view != null) {
            // The section is shown only for a non-empty list; a null list is handled like an empty
            // one.
            if (rangerEvent.getRelatedPointsOfInterest() != null &&
                    !rangerEvent.getRelatedPointsOfInterest().isEmpty()) {
                view.setVisibility(View.VISIBLE);
                ViewUtils.configureHeader(getActivity(), view,
                        R.string.fa_map_marker, R.string.related_pois);

                View container = view.findViewById(R.id.related_pois_layout);

                if (container != null) {
                    for (PointOfInterest poi : rangerEvent.getRelatedPointsOfInterest()) {
                        // Rows are inflated without attaching, then added once they are filled and
                        // their click listener is set.
                        View articleRow = inflater.inflate(R.layout.list_item_poi,
                                (LinearLayout) container, false);

                        // The POI id is stored as a view tag; the click handler reads the clicked
                        // view's tag back and casts it to Long to open that POI.
                        articleRow.findViewById(R.id.poi_id).setTag(poi.getId());

                        TextView textView = (TextView) articleRow.findViewById(R.id.title);

                        if (textView != null) {
                            textView.setText(poi.getName());
                        }

                        textView = (TextView) articleRow.findViewById(R.id.content_area);

                        if (textView != null) {
                            StringBuilder builder = new StringBuilder();

                            // Content areas become icon glyphs in the content-area font, separated
                            // by spaces; trim drops the trailing space.
                            for (ContentArea contentArea : poi.getContentAreas()) {
                                builder.append(ContentArea.getIconText(getActivity(),
                                        contentArea.getName()));
                                builder.append(" ");
                            }

                            textView.setTypeface(FontLoader.contentAreaFontTypeface(getActivity()));
                            textView.setText(builder.toString().trim());
                        }

                        articleRow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, String> eventParams = new HashMap<String, String>();
                                eventParams.put(getString(R.string.property_item_id), String.valueOf(rangerEvent.getId()));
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

    /**
     * Expects the badge container to exist and rangerEvent to be set. The horizontal list starts
     * from the event's stored accomplishments, and the accomplishments listener later swaps in the
     * remote set.
     */
    public void configureBadgeView(View view, LayoutInflater inflater) {
        badgeListView = (RecyclerView) view.findViewById(R.id.badge_list);
        badgeEmptyView = view.findViewById(R.id.empty_badges);

        ViewUtils.configureHeader(getActivity(), view, R.string.fa_certificate, R.string.my_badges);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);

        badgeListView.setLayoutManager(llm);
        badgeListView.setHasFixedSize(false);

        badgeAdapter = new BadgeListAdapter(rangerEvent.getAccomplishments());
        toggleBadgeViews(rangerEvent.getAccomplishments().size());

        badgeAdapter.implementRecyclerAdapterMethods(
                new BaseRecyclerViewAdapter.RecyclerAdapterMethods() {
                    @Override
                    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
                        // Binds from the adapter's current data, which setData replaces on each
                        // remote change.
                        Accomplishment accomplishment = badgeAdapter.getData().get(position);
                        ((SocializedFragment.BadgeViewHolder) viewHolder).bindAccomplishment(accomplishment);
                    }

                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                        View view = LayoutInflater.from(viewGroup.getContext())
                                .inflate(R.layout.grid_item_badge, viewGroup, false);
                        SocializedFragment.BadgeViewHolder viewHolder = new SocializedFragment.BadgeViewHolder(view);
                        // Badge cells are display only, so they take neither clicks nor focus.
                        view.setClickable(false);
                        view.setFocusable(false);
                        return viewHolder;
                    }
                }
        );

        badgeListView.setAdapter(badgeAdapter);
    }

    public void toggleBadgeViews(int count) {
        // Zero or a negative count shows the empty view instead of the list; either view may be
        // missing and is then skipped.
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

    @Override
    protected void setUpDeepLinks() {
        if (rangerEvent != null) {
            // Supplies the app-index and web URIs and an indexed item of type "Event"; nothing is
            // indexed when the event is missing.
            setAppIndexUri(rangerEvent.getAppIndexUrlString(getActivity()));
            setWebAppUri(rangerEvent.getWebIndexUrlString());

            createAppIndexThing(rangerEvent.getName(),
                    getAppIndexingString(rangerEvent), "Event");
        }
    }
}
