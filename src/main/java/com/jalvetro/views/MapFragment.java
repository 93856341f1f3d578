/*
 * Shows park points of interest and ranger events as Mapbox markers, where the subset to show is
 * encoded into the fragment arguments by newInstance. In onStart two Firebase listeners fill the
 * user's bookmarked and badged item lists, and each one calls loadMapData. That method starts a
 * LoadDataTask only once both lists are non-null. The task builds a MarkerOptions and Item pair
 * for each record on a background thread, with a pin tinted by list membership. onPostExecute then
 * replaces every marker and rebuilds annotationsMap, which the info-window click handler uses to
 * open the matching detail screen. The floating button, the permission handlers and the
 * location-change listener manage the user-location layer, and a network broadcast receiver shows
 * or hides the offline-download menu entry.
 */
package com.jalvetro.views;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalvetro.biscayne.MapActivity;
import com.jalvetro.biscayne.ParkApplication;
import com.jalvetro.biscayne.PoiDetailActivity;
import com.jalvetro.biscayne.R;
import com.jalvetro.biscayne.RangerEventDetailActivity;
import com.jalvetro.helpers.DbUtils;
import com.jalvetro.helpers.FirebaseHelper;
import com.jalvetro.helpers.PrefsHelper;
import com.jalvetro.helpers.ViewUtils;
import com.jalvetro.helpers.connectivity.ConnectivityHelper;
import com.jalvetro.helpers.connectivity.NetworkChangeReceiver;
import com.jalvetro.helpers.connectivity.OnNetworkStatusChangeListener;
import com.jalvetro.models.ContentArea;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.FirebaseAccomplishment;
import com.jalvetro.models.FirebaseBookmark;
import com.jalvetro.models.Item;
import com.jalvetro.models.Park;
import com.jalvetro.models.PointOfInterest;
import com.jalvetro.models.RangerEvent;
import com.felipecsl.asymmetricgridview.Utils;
import com.flurry.android.FlurryAgent;
import com.gc.materialdesign.widgets.SnackBar;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.constants.MyLocationTracking;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.telemetry.MapboxEventManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.RuntimePermissions;

/**
 * A map of points of interest and ranger events within a park.
 */
@RuntimePermissions
public class MapFragment extends Fragment implements OnNetworkStatusChangeListener {
    /**
     * Log tag for the pin-building fallback; Class.toString yields the word "class" followed by
     * the fully qualified name.
     */
    public static final String TAG = MapFragment.class.toString();
    MapView mapView;
    FloatingActionButton fab;
    /**
     * Stays null until the getMapAsync callback runs; code outside that callback checks it for
     * null before touching the map.
     */
    MapboxMap map;
    ProgressBar progressBar;
    /**
     * Shared connectivity helper, read by onResume through onChange and by the download menu
     * action at tap time.
     */
    ConnectivityHelper connHelper;
    /**
     * May be null; every use in this class that reaches the park's center or bounds is guarded by
     * a null check.
     */
    Park park;

    NotificationManagerCompat notificationManager;

    /**
     * Main-thread data source, used here only to read the park; it is opened in onCreateView and
     * onResume and closed in onPause, while the background task opens its own.
     */
    ContentDataSource dataSource;

    /**
     * Registered with the activity in registerReceiver and unregistered in unregisterReceiver;
     * this fragment is added as its listener, so network changes arrive at onChange.
     */
    private NetworkChangeReceiver mReceiver = new NetworkChangeReceiver();

    /**
     * Starts true and is flipped only by setOnline and setOffline, which invalidate the menu on a
     * real change so onPrepareOptionsMenu can show or hide the download entry.
     */
    private boolean isOnline = true;
    /**
     * Holds the most recently started task so that onPause can cancel it.
     */
    private LoadDataTask loadDataTask;
    private boolean singleItem = false;
    private boolean useClustering = false;
    /**
     * The last location saved as the in-park location; null until the first save, and it is the
     * baseline for the 25 m and 5-minute thresholds in the location listener.
     */
    private Location previousLocation = null;
    /**
     * Starts as the park center; after a load that yields exactly one marker it becomes that
     * marker's position, and it is the camera target both at map start and for the zoom action
     * when the location layer is off.
     */
    private LatLng mapCenter;
    /**
     * Obtained in onCreate; its listener is attached in onStart and removed and nulled in onStop.
     */
    private DatabaseReference firebaseBookmarksListRef;
    private ValueEventListener firebaseBookmarksListRefListener;

    private DatabaseReference firebaseAccomplishmentsListRef;
    private ValueEventListener firebaseAccomplishmentsListRefListener;

    /**
     * Maps the id Mapbox assigned to each added marker to the Item it shows; it is rebuilt in
     * every onPostExecute and read by the info-window click handler.
     */
    private HashMap<Long, Item> annotationsMap = new HashMap<>();
    /**
     * Null until the first bookmarks snapshot arrives; loadMapData does nothing while this or
     * badgedItems is null, and each LoadDataTask copies the reference when it is constructed.
     */
    private List<Item> bookmarkedItems = null;
    private List<Item> badgedItems = null;

    /**
     * Factory
     *
     * @param ca_id          the ID of the ContentArea to show
     * @param poiIds         an array of POI ids to show
     * @param rangerEventIds an array of RangerEvent ids to show
     * @return the fragment
     */
    public static MapFragment newInstance(
            long ca_id, long[] poiIds, long[] rangerEventIds) {
        // Both arrays null gives "all" whatever ca_id is; otherwise a ca_id of -1 gives
        // "ranger_events", another non-zero id gives "content_area", and zero falls through to the
        // id lists; e.g. newInstance(0, new long[]{3, 7}, null) stores type "poi_ids" with poi_ids
        // "3,7".
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        if (poiIds == null && rangerEventIds == null) {
            args.putString("type", "all");
        } else if (ca_id != 0) {
            if (ca_id == -1) {
                args.putString("type", "ranger_events");
            } else {
                args.putString("type", "content_area");
                args.putLong("content_area", ca_id);
            }
        } else {
            // With ca_id zero, poiIds takes priority when both arrays are given.
            if (poiIds != null) {
                args.putString("type", "poi_ids");
                ArrayList<Long> array = new ArrayList<Long>(poiIds.length);
                for (int i = 0; i < poiIds.length; i++) {
                    array.add(poiIds[i]);
                }
                // Ids are joined with commas because the task places this string unchanged inside
                // an SQL "id IN ( ... )" selection.
                args.putString("poi_ids", TextUtils.join(",",
                        array));
            } else {
                // Reached only when poiIds is null, and the first branch rules out both being
                // null, so rangerEventIds is non-null here.
                args.putString("type", "ranger_event_ids");
                ArrayList<Long> array = new ArrayList<Long>(rangerEventIds.length);
                for (int i = 0; i < rangerEventIds.length; i++) {
                    array.add(rangerEventIds[i]);
                }
                args.putString("ranger_event_ids", TextUtils.join(",",
                        array));
            }
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the options-menu callbacks below would not be called for this fragment.
        setHasOptionsMenu(true);
        // registerReceiver skips the registration when no activity is attached.
        registerReceiver();
        // Turns off Mapbox telemetry before any map is created.
        MapboxEventManager.getMapboxEventManager().setTelemetryEnabled(false);
        firebaseBookmarksListRef = FirebaseHelper.getCurrentUserBookmarksListRef();
        // keepSynced keeps the local copy of this path up to date even while no listener is
        // attached, so the snapshot in onStart can arrive quickly from cache.
        firebaseBookmarksListRef.keepSynced(true);

        firebaseAccomplishmentsListRef = FirebaseHelper.getCurrentUserAccomplishmentsListRef();
        firebaseAccomplishmentsListRef.keepSynced(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);

        // get view
        mapView = (MapView) rootView.findViewById(R.id.mapboxMapView);
        // The MapView needs each lifecycle call forwarded; here onCreate, and onResume, onPause,
        // onDestroy, onSaveInstanceState and onLowMemory do the same further down.
        mapView.onCreate(savedInstanceState);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);

        // setup
        dataSource = new ContentDataSource(getActivity());
        dataSource.open();

        connHelper = ConnectivityHelper.sharedInstance(getActivity());

        // The park read here provides the initial mapCenter, the bounds test for saving locations,
        // and the argument for offline downloads.
        park = dataSource.getPark();

        getActivity().setTitle(getString(R.string.app_name) + " Map");

        useClustering = PrefsHelper.isClusteringEnabled(getActivity());

        notificationManager = NotificationManagerCompat.from(getActivity());

        // Set before getMapAsync so the ready callback can center the camera; if there is no park,
        // the camera keeps the map's default position.
        if (park != null) {
            mapCenter = park.getCenterLatLng();
        }

        // The callback runs later on the main thread; until then map is null, and the fab, the
        // menu actions and onPostExecute skip their map work.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                // center map in park and set zoom level
                map = mapboxMap;
                // set center, etc.
                if (mapCenter != null) {
                    // Zoom levels come from integer resources, so the default, max and min zoom
                    // can be tuned without code changes.
                    map.setCameraPosition(new CameraPosition.Builder()
                            .target(mapCenter)
                            .zoom(getResources().getInteger(R.integer.map_default_zoom_level))
                            .build());
                }

                map.setMaxZoom(getResources().getInteger(R.integer.map_default_max_zoom_level));
                map.setMinZoom(getResources().getInteger(R.integer.map_default_min_zoom_level));

                // This only enables the layer when permission is already held; it never prompts,
                // because the prompt goes only through the dispatcher in the fab handler.
                if(PrefsHelper.isUserLocationOn(getActivity()) && PermissionUtils.hasSelfPermissions(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    enableUserLocation();
                }
                else if(map != null) {
                    map.setMyLocationEnabled(false);
                }

                // Tapping a marker's info window opens the detail screen for its item; markers not
                // found in annotationsMap do nothing apart from returning false.
                map.setOnInfoWindowClickListener(new MapboxMap.OnInfoWindowClickListener() {
                    @Override
                    public boolean onInfoWindowClick(@NonNull Marker marker) {
                        // open the details view for the clicked marker
                        if (getActivity() != null) {
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                HashMap<String, String> params = new HashMap<String, String>();
                                // The marker id is the same key that onPostExecute stored when it
                                // added the marker, so the lookup finds the Item behind it.
                                long itemId = marker.getId();
                                Item item = annotationsMap.get(itemId);
                                if (item != null) {
                                    params.put("type", item.getItemClass());
                                    params.put("id", String.valueOf(item.getItemId()));
                                    FlurryAgent.logEvent(activity.getString(R.string.flurry_map_poi_tapped), params);
                                    // Ranger events open their own detail screen with an
                                    // "event_id" extra; all other items open the point-of-interest
                                    // screen with "poi_id".
                                    if (item.isRangerEvent()) {
                                        Intent intent = new Intent(activity, RangerEventDetailActivity.class);
                                        intent.putExtra("event_id", item.getItemId());
                                        ActivityCompat.startActivity(activity, intent, null);
                                    } else {
                                        Intent intent = new Intent(activity, PoiDetailActivity.class);
                                        intent.putExtra("poi_id", item.getItemId());
                                        ActivityCompat.startActivity(activity, intent, null);
                                    }
                                }
                            }
                        }
                        return false;
                    }
                });
            }
        });


        if (park != null) {
            mapCenter = park.getCenterLatLng();
        }

        // set up location tracking fab if one is on the view
        if (fab != null) {
            // The button toggles the location layer and mirrors its state in its color and icon.
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (fab == view && map != null) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        // Turning off happens at once; turning on goes through the dispatcher,
                        // which checks permissions, may show the rationale dialog, and calls
                        // enableUserLocation once access is granted.
                        if (map.isMyLocationEnabled()) {
                            map.setMyLocationEnabled(false);
                            fab.setColorNormalResId(R.color.white);
                            fab.setIcon(R.drawable.ic_gps_off_24dp);
                            params.put("gps", "off");
                            FlurryAgent.logEvent(getString(R.string.flurry_map_location_tapped), params);
                        } else {
                            params.put("gps", "on");
                            FlurryAgent.logEvent(getString(R.string.flurry_map_location_tapped), params);
                            MapFragmentPermissionsDispatcher.enableUserLocationWithCheck(MapFragment.this);
                        }
                        // Saves whatever the layer reports right after the toggle; when turning on
                        // while a permission dialog is still pending this reads false, and
                        // enableUserLocation later stores true itself.
                        PrefsHelper.setUserLocationOn(getActivity(), map.isMyLocationEnabled());
                    }
                }
            });
        }

        return rootView;
    }

    /**
     * Called by both Firebase listeners on every snapshot, so it waits until both lists exist;
     * e.g. if bookmarks arrive first nothing happens, the accomplishments snapshot then starts the
     * task, and every later change to either list starts a fresh task.
     */
    private void loadMapData() {
        if(bookmarkedItems != null && badgedItems != null) {
            if (park != null) {
                mapCenter = park.getCenterLatLng();
            }

            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            // The constant goes on the left, so a missing "type" argument compares as unequal and
            // falls through to "all".
            if ("ranger_events".equalsIgnoreCase(getArguments().getString("type"))) {
                loadDataTask = (LoadDataTask) new LoadDataTask().execute("ranger_events");
            } else if ("content_area".equalsIgnoreCase(getArguments().getString("type"))) {
                // The area id travels as a string because the task takes String params;
                // doInBackground parses it back with Long.parseLong.
                loadDataTask = (LoadDataTask) new LoadDataTask().execute("content_area", String
                        .valueOf(getArguments().getLong("content_area")));
            } else if ("poi_ids".equalsIgnoreCase(getArguments().getString("type"))) {
                loadDataTask = (LoadDataTask) new LoadDataTask().execute("poi_ids", getArguments()
                        .getString("poi_ids"));
            } else if ("ranger_event_ids".equalsIgnoreCase(getArguments().getString("type"))) {
                loadDataTask = (LoadDataTask) new LoadDataTask().execute("ranger_event_ids",
                        getArguments().getString("ranger_event_ids"));
            } else {
                loadDataTask = (LoadDataTask) new LoadDataTask().execute("all");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onPageView();
        // addValueEventListener returns the listener it was given, and it is kept so onStop can
        // remove it; onDataChange fires once with the current data and again after each change.
        firebaseBookmarksListRefListener = firebaseBookmarksListRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                bookmarkedItems = null;
                List<Item> items = new ArrayList<Item>();
                // Each child is deserialized as a FirebaseBookmark, and its item is collected into
                // a list rebuilt from scratch on every snapshot.
                for (DataSnapshot bookmarkSnapshot: dataSnapshot.getChildren()) {
                    FirebaseBookmark bookmark = bookmarkSnapshot.getValue(FirebaseBookmark.class);
                    Item item = bookmark.getItem();
                    items.add(item);
                }

                bookmarkedItems = items;
                loadMapData();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

        });


        firebaseAccomplishmentsListRefListener = firebaseAccomplishmentsListRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                badgedItems = null;
                List<Item> items = new ArrayList<Item>();

                // we have a list of children where the first is an item and its children are image accomplishes
                // all have the same item, so we will just use the first
                for(DataSnapshot itemAccomplishments: dataSnapshot.getChildren()) {
                    DataSnapshot firstAccomplishment = itemAccomplishments.getChildren().iterator().next();
                    FirebaseAccomplishment accomplishment = firstAccomplishment.getValue(FirebaseAccomplishment.class);
                    items.add(accomplishment.getAccomplishment().getItem());
                }

                badgedItems = items;
                loadMapData();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume to the MapView, as its lifecycle requires.
        mapView.onResume();

        // onPause turned the location layer off without touching the preference, so it is
        // re-applied here from the preference and the current permission.
        if (map != null) {
            if (PrefsHelper.isUserLocationOn(getActivity()) && PermissionUtils.hasSelfPermissions(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                enableUserLocation();
            }
            else {
                map.setMyLocationEnabled(false);
            }
        }

        if (dataSource != null) {
            // Reopens the data source that onPause closed.
            dataSource.open();
        }
        registerReceiver();
        // Broadcasts are not received while paused, so the current connectivity is applied right
        // away instead of waiting for the next change.
        onChange(connHelper);
    }

    @Override
    public void onPause() {
        unregisterReceiver();

        // Stops location updates while paused; the saved preference is left alone so that onResume
        // can restore the layer.
        if(map != null && map.isMyLocationEnabled()) {
            map.setMyLocationEnabled(false);
        }

        if (dataSource != null) {
            dataSource.close();
        }

        // cancel any running tasks
        if (loadDataTask != null) {
            // The interrupting cancel makes every loop in doInBackground stop at its next
            // isCancelled check, and a cancelled AsyncTask never delivers onPostExecute, so no
            // markers are replaced.
            loadDataTask.cancel(true);
        }

        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The item lists are not cleared here, so after a restart the first snapshot to arrive
        // starts a load that uses the other list's earlier contents.
        if(firebaseBookmarksListRefListener != null) {
            firebaseBookmarksListRef.removeEventListener(firebaseBookmarksListRefListener);
            firebaseBookmarksListRefListener = null;
        }

        if(firebaseAccomplishmentsListRefListener != null) {
            firebaseAccomplishmentsListRef.removeEventListener(firebaseAccomplishmentsListRefListener);
            firebaseAccomplishmentsListRefListener = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_map_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The zoom-to-pin, clear and show-all entries from the inflated menu are always hidden in
        // this fragment.
        MenuItem item = menu.findItem(R.id.mapZoomToPin);
        if (item != null) {
            item.setVisible(false);
        }
        item = menu.findItem(R.id.mapClear);
        if (item != null) {
            item.setVisible(false);
        }
        item = menu.findItem(R.id.mapAll);
        if (item != null) {
            item.setVisible(false);
        }
        item = menu.findItem(R.id.mapDownload);
        // The download entry is shown only on offline-capable devices and only while isOnline is
        // true.
        if (ViewUtils.isOfflineMapCapable(getActivity())) {
            item.setVisible(isOnline);
        } else {
            item.setVisible(false);
        }

        // The two zoom entries are kept only when this fragment sits inside MapActivity.
        if (!(getActivity() instanceof MapActivity)) {
            item = menu.findItem(R.id.zoomToMyLocation);
            if (item != null) {
                item.setVisible(false);
            }
            item = menu.findItem(R.id.zoomToCenter);
            if (item != null) {
                item.setVisible(false);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as handled; the home case inside MapActivity and the default case take the
        // activity's answer instead.
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Inside MapActivity the activity handles its own home button; anywhere else, home
                // pops this fragment off the back stack.
                if (getActivity() instanceof MapActivity) {
                    // let the activity handle its own home button
                    ret = getActivity().onOptionsItemSelected(item);
                } else {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                break;
            case R.id.mapDownload:
                FlurryAgent.logEvent(getString(R.string.flurry_map_download_tapped));
                // Connectivity is checked live through connHelper at tap time rather than through
                // the cached isOnline flag.
                if (connHelper.isConnected()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                    builder.setTitle(R.string.download_map)
                            .setIcon(ContentArea.getIconDrawable(getActivity(), "mapView", Color.BLACK, 28))
                            .setMessage(R.string.download_maps_description)
                            .setPositiveButton(R.string.bounds_only, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    downloadOfflineMaps(true);
                                }
                            }).setNegativeButton(R.string.zoom_1_12, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            downloadOfflineMaps(false);
                        }
                    }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();

                        }
                    }).create();

                    builder.show();
                } else {
                    Toast.makeText(getActivity(), R.string.download_maps_error, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.zoomToMyLocation:
                FlurryAgent.logEvent(getString(R.string.flurry_map_center_location_tapped));
                if (map != null) {
                    if (map.isMyLocationEnabled()) {
                        // getMyLocation can return null before the first fix, and in that case the
                        // action does nothing.
                        Location loc = map.getMyLocation();
                        if (loc != null) {

                            CameraPosition position = new CameraPosition.Builder()
                                    .target(new LatLng(loc)) // Sets the new camera position
                                    .build(); // Creates a CameraPosition from the builder
                            map.animateCamera(CameraUpdateFactory.newCameraPosition(position), 1400);
                        }
                    } else if(mapCenter != null) {
                        CameraPosition position = new CameraPosition.Builder()
                                .target(mapCenter) // Sets the new camera position
                                .build(); // Creates a CameraPosition from the builder
                        map.animateCamera(CameraUpdateFactory.newCameraPosition(position), 1400);
                    }
                }
                break;
            default:
                ret = getActivity().onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public void onChange(ConnectivityHelper connHelper) {
        if (connHelper.isConnected()) {
            setOnline();
        } else {
            setOffline();
        }

        if (park != null && mapView != null) {

        }

        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * Invalidates the menu only when the state actually changes from offline to online.
     */
    private void setOnline() {
        if (!isOnline) {
            isOnline = true;
            if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
            }
        }
    }

    private void setOffline() {
        if (isOnline) {
            isOnline = false;
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // MapFragmentPermissionsDispatcher routes the grant result to enableUserLocation,
        // showDeniedForGps or showNeverForGps below.
        MapFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Turns on the user location layer and follows the user. While the user is inside the park,
     * the last known location is saved whenever it has moved far enough or enough time has passed.
     */
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    protected void enableUserLocation() {
        // Without a ready map nothing happens, so calls that arrive before onMapReady leave the
        // layer and the preference untouched.
        if (map != null) {
            map.setMyLocationEnabled(true);
            PrefsHelper.setUserLocationOn(getActivity(), true);
            // Follow mode keeps the camera moving with the user's position.
            map.getTrackingSettings().setMyLocationTrackingMode(MyLocationTracking.TRACKING_FOLLOW);

            if(fab != null) {
                // The accent color and GPS icon mirror the white, GPS-off look that the fab
                // handler sets when the layer is switched off.
                fab.setColorNormalResId(R.color.accent);
                fab.setIcon(R.drawable.ic_gps_24dp);
            }

            // Saves fixes only while they fall inside the park bounds and an activity is attached;
            // fixes outside the park are ignored entirely.
            map.setOnMyLocationChangeListener(new MapboxMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(@Nullable Location location) {
                    boolean save = false;
                    if(park != null && location != null) {
                        LatLng userLatLng = new LatLng(location);
                        if(park.getBounds().contains(userLatLng)) {
                            if (getActivity() != null) {
                                if(previousLocation == null) {
                                    save = true;
                                }
                                else if(location.distanceTo(previousLocation) >= 25.0F){
                                    save = true;
                                }
                                else if(location.getTime() - previousLocation.getTime() >= 300000L) {
                                    save = true;
                                }

                                if(save) {
                                    PrefsHelper.setLastKnownInParkLocation(getActivity(), location);
                                    previousLocation = location;
                                }
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * Shown before the system prompt when a rationale is due; OK continues the permission request
     * and Cancel abandons it.
     */
    @OnShowRationale({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showRationaleForGps(final PermissionRequest request) {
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
        // Only a short toast is shown, and the location layer stays as it was.
        Toast.makeText(getActivity(), R.string.locating_disabled, Toast.LENGTH_SHORT).show();
    }

    /**
     * When the user has chosen not to be asked again, the only route left is the system settings
     * page for this app, which the snackbar's action opens.
     */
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
                // The new-task flag lets startActivity work even when the view's context is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        // The snackbar dismisses itself after 5000 ms.
        snackbar.setDismissTimer(5000);
        snackbar.show();
    }

    /**
     * register a broadcast receiver to know when wifi comes/goes.
     */
    public void registerReceiver() {
        // Nothing is registered while detached; connectivity and Wi-Fi state broadcasts are both
        // routed to the shared receiver, which then reports to onChange.
        if (getActivity() != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            getActivity().registerReceiver(mReceiver, intentFilter);
            mReceiver.addOnNetworkStatusChangeListener(this);
        }
    }

    /**
     * cleanly de-register the broadcast receiver
     */
    public void unregisterReceiver() {
        // Removing the listener comes first; unregistering a receiver that is not registered
        // throws on Android, and that case, like a missing activity, is silently swallowed here.
        try {
            mReceiver.removeOnNetworkStatusChangeListener(this);
            getActivity().unregisterReceiver(mReceiver);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Hands the current park and the chosen download mode to the application object, which
     * performs the download.
     */
    protected void downloadOfflineMaps(boolean full) {
        ((ParkApplication) getActivity().getApplication()).downloadOfflineMaps(park, full);
    }

    /**
     * Builds the markers for the requested items off the UI thread
     */
    private class LoadDataTask extends AsyncTask<String, Integer, List<HashMap<String, Object>>> {
        /**
         * Taken from the fragment when the task is constructed on the main thread, before
         * doInBackground runs.
         */
        final Context context = getActivity();
        // the lists as they stand when the markers are built; the listeners replace them on the main thread
        final List<Item> bookmarked = bookmarkedItems;
        final List<Item> badged = badgedItems;

        @Override
        protected List<HashMap<String, Object>> doInBackground(String... params) {
            // A missing or null type falls back to "all"; loadMapData always passes a non-null
            // first parameter, so this only guards other callers.
            if (params == null || params[0] == null) {
                if (params == null) {
                    params = new String[1];
                }
                params[0] = "all";
            }

            List<HashMap<String, Object>> markers = new ArrayList<>();
            IconFactory iconFactory = IconFactory.getInstance(context);

            // Slot 0 is the default pin, slot 1 is used for bookmarked items and slot 2 for badged
            // ones, following the selection in getMapPinBitmap.
            Drawable[] pinDrawables = new Drawable[3];
            pinDrawables[0] = ActivityCompat.getDrawable(context, R.drawable.ic_map_pin_fill_24dp);
            pinDrawables[1] = ActivityCompat.getDrawable(context, R.drawable.ic_map_pin_stroke_bookmarked_24dp);
            pinDrawables[2] = ActivityCompat.getDrawable(context, R.drawable.ic_map_pin_stroke_badged_24dp);

            // An empty type skips all queries and returns an empty list, so onPostExecute just
            // clears the map.
            if (!params[0].isEmpty()) {
                // Get a new data source

                ContentDataSource threadDataSource = new ContentDataSource(context);
                threadDataSource.open();

                switch (params[0]) {
                    case "content_area":
                        // Long.parseLong throws on a non-numeric string; loadMapData always passes
                        // the string form of a long here.
                        ContentArea contentArea = threadDataSource.findContentArea(Long.parseLong
                                (params[1]));

                        // If no area has that id, the same string is retried as an area name, and
                        // the first match is used.
                        if (contentArea == null) {
                            List<ContentArea> cas = threadDataSource.getContentAreas("name = ?",
                                    new String[]{params[1]}, null, null, null);
                            if (cas != null && !cas.isEmpty()) {
                                contentArea = cas.get(0);
                            }
                        }
                        if (contentArea != null) {
                            // Called with this thread's data source before the area's points are
                            // read.
                            contentArea.lazyLoadRelations(threadDataSource);
                            for (PointOfInterest poi : contentArea.getPointsOfInterest()) {
                                // Only points inside the park get markers; once the task is
                                // cancelled the loop stops, and the markers built so far are still
                                // returned.
                                if (poi.isInPark()) {
                                    if (!isCancelled()) {
                                        HashMap<String, Object> hashMap = new HashMap<>();
                                        Item poiItem = new Item(poi);

                                        MarkerOptions markerOptions = new MarkerOptions().
                                                position(poi.getLatLng()).
                                                icon(iconFactory.fromDrawable(getMapPinBitmap(contentArea.getName(), poiItem, pinDrawables))).
                                                snippet(contentArea.getName()).
                                                title(poi.getName());

                                        hashMap.put("item",poiItem);
                                        hashMap.put("marker", markerOptions);

                                        markers.add(hashMap);
                                    } else {
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    case "poi_ids":
                        // The comma-joined ids from newInstance form the IN list, and each
                        // matching point inside the park gets a marker.
                        for (PointOfInterest poi : threadDataSource.getPOIs("id IN ( " + params[1] +
                                " )", null, null, null, null)) {
                            if (!isCancelled()) {
                                if (poi.isInPark()) {
                                    ContentArea ca = null;
                                    // The first content area supplies the glyph and the snippet; a
                                    // point without one but with a route gets the trails label
                                    // through a temporary ContentArea that only carries the name,
                                    // and any other point gets the "blank" glyph with a null
                                    // snippet.
                                    if (poi.getContentAreas() != null && !(poi.getContentAreas()
                                            .isEmpty())) {
                                        ca = poi.getContentAreas().get(0);
                                    }
                                    String caString = null;
                                    if (ca != null) {
                                        caString = ca.getHumanName(context);
                                    } else if (poi.hasRoute()) {
                                        caString = getString(R.string.trails);
                                        ca = new ContentArea();
                                        ca.setName(caString);
                                    }
                                    Item poiItem = new Item(poi);
                                    Drawable pinDrawable = null;
                                    if(ca != null) {
                                        // The four-argument overload lets commercial points bypass
                                        // the bookmark and badge coloring.
                                        pinDrawable = getMapPinBitmap(ca.getName(), poiItem, pinDrawables, poi.isCommercial());
                                    }
                                    else{
                                        pinDrawable = getMapPinBitmap("blank", poiItem, pinDrawables, poi.isCommercial());
                                    }

                                    HashMap<String, Object> hashMap = new HashMap<>();

                                    MarkerOptions markerOptions = new MarkerOptions().
                                            position(poi.getLatLng()).
                                            icon(iconFactory.fromDrawable(pinDrawable)).
                                            snippet(caString).
                                            title(poi.getName());

                                    hashMap.put("item",poiItem);
                                    hashMap.put("marker", markerOptions);

                                    markers.add(hashMap);
                                }
                            } else {
                                break;
                            }
                        }
                        break;
                    case "ranger_events":
                        // Only events whose end_at is later than now are loaded; this branch has
                        // no in-park filter, unlike the "all" branch.
                        for (RangerEvent rangerEvent : threadDataSource.getRangerEvents("end_at > ?",
                                new String[]{String.valueOf(DbUtils.dbTime(new Date()))}, null,
                                null, null)) {
                            if (!isCancelled()) {
                                Item rangerEventItem = new Item(rangerEvent);

                                HashMap<String, Object> hashMap = new HashMap<>();

                                MarkerOptions markerOptions = new MarkerOptions().
                                        position(rangerEvent.getLatLng()).
                                        icon(iconFactory.fromDrawable(getMapPinBitmap("ranger events", rangerEventItem, pinDrawables))).
                                        snippet(getString(R.string.ranger_events)).
                                        title(rangerEvent.getName());

                                hashMap.put("item",rangerEventItem);
                                hashMap.put("marker", markerOptions);

                                markers.add(hashMap);
                            } else {
                                break;
                            }
                        }
                        break;
                    case "ranger_event_ids":
                        // Loads events by the comma-joined ids, again without an in-park filter,
                        // and gives each one the ranger events glyph and snippet.
                        for (RangerEvent rangerEvent : threadDataSource.getRangerEvents
                                ("id IN ( " + params[1] + " )", null, null, null, null)) {
                            if (!isCancelled()) {
                                Item rangerEventItem = new Item(rangerEvent);

                                HashMap<String, Object> hashMap = new HashMap<>();

                                MarkerOptions markerOptions = new MarkerOptions().
                                        position(rangerEvent.getLatLng()).
                                        icon(iconFactory.fromDrawable(getMapPinBitmap("ranger events", rangerEventItem, pinDrawables))).
                                        snippet(getString(R.string.ranger_events)).
                                        title(rangerEvent.getName());

                                hashMap.put("item",rangerEventItem);
                                hashMap.put("marker", markerOptions);

                                markers.add(hashMap);
                            } else {
                                break;
                            }
                        }
                        break;
                    default:
                        // Captured once, so the event query compares end_at against the time this
                        // branch started rather than the time the query runs.
                        Date now = new Date();
                        // The "all" mode builds markers for every in-park point first and then for
                        // in-park events that have not ended yet; a cancellation ends the first
                        // loop, and the second loop then stops at its first check.
                        List<PointOfInterest> pointsOfInterest = threadDataSource.getAllPOIs();
                        for (PointOfInterest poi : pointsOfInterest) {
                            if (isCancelled()) {
                                break;
                            }
                            if (poi.isInPark()) {
                                ContentArea ca = null;
                                if (poi.getContentAreas() != null && !(poi.getContentAreas()
                                        .isEmpty())) {
                                    ca = poi.getContentAreas().get(0);
                                }
                                String caString = null;
                                if (ca != null) {
                                    caString = ca.getHumanName(context);
                                } else if (poi.hasRoute()) {
                                    caString = getString(R.string.trails);
                                    ca = new ContentArea();
                                    ca.setName(caString);
                                }
                                Item poiItem = new Item(poi);
                                Drawable pinDrawable = null;
                                if(ca != null) {
                                    pinDrawable = getMapPinBitmap(ca.getName(), poiItem, pinDrawables, poi.isCommercial());
                                }
                                else{
                                    pinDrawable = getMapPinBitmap("blank", poiItem, pinDrawables, poi.isCommercial());
                                }

                                HashMap<String, Object> hashMap = new HashMap<>();

                                // build marker
                                MarkerOptions markerOptions = new MarkerOptions().
                                        position(poi.getLatLng()).
                                        icon(iconFactory.fromDrawable(pinDrawable)).
                                        snippet(caString).
                                        title(poi.getName());

                                hashMap.put("item",poiItem);
                                hashMap.put("marker", markerOptions);

                                markers.add(hashMap);
                            }
                        }
                        List<RangerEvent> rangerEvents = threadDataSource.getRangerEvents("end_at > " +
                                "?", new String[]{String.valueOf(DbUtils.dbTime(now))}, null,
                                null, null);

                        for (RangerEvent rangerEvent : rangerEvents) {
                            if (isCancelled()) {
                                break;
                            }
                            if (rangerEvent.isInPark()) {
                                Item rangerEventItem = new Item(rangerEvent);

                                HashMap<String, Object> hashMap = new HashMap<>();
                                MarkerOptions markerOptions = new MarkerOptions().
                                        position(rangerEvent.getLatLng()).
                                        icon(iconFactory.fromDrawable(getMapPinBitmap("ranger events", rangerEventItem, pinDrawables))).
                                        snippet(getString(R.string.ranger_events)).
                                        title(rangerEvent.getName());

                                hashMap.put("item",rangerEventItem);
                                hashMap.put("marker", markerOptions);

                                markers.add(hashMap);
                            }
                        }
                        break;
                }

                // close data source
                threadDataSource.close();

            }
            // return list of markers
            return markers;
        }

        @Override
        protected void onPostExecute(List<HashMap<String, Object>> results) {
            super.onPostExecute(results);
            // If the map is not ready yet, the results are dropped, but the progress bar is still
            // hidden below.
            if (map != null) {
                // clear what's there
                map.clear();
                annotationsMap.clear();
                for (HashMap<String, Object> hashMap : results) {
                    MarkerOptions markerOptions = (MarkerOptions) hashMap.get("marker");
                    if (markerOptions != null) {
                        Marker marker = map.addMarker(markerOptions);
                        if(marker != null) {
                            Item item = (Item) hashMap.get("item");
                            if (item != null) {
                                // The id returned for the added marker becomes the key that the
                                // info-window handler looks up.
                                annotationsMap.put(marker.getId(), item);
                            }
                        }
                    }
                }

                // Exactly one marker moves the camera to it over 1400 ms and stores its position
                // as mapCenter, so the zoom action's fallback returns to it.
                if (map.getMarkers().size() == 1) {
                    // center just on one item
                    mapCenter = map.getMarkers().get(0).getPosition();
                    CameraPosition position = new CameraPosition.Builder()
                            .target(mapCenter) // Sets the new camera position
                            .build(); // Creates a CameraPosition from the builder
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(position), 1400);
                    singleItem = true;
                }
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * Commercial points always get the separate stroke-and-fill pin, whether or not they are
         * bookmarked or badged.
         */
        protected LayerDrawable getMapPinBitmap(String name, Item item, Drawable[] pinDrawables, boolean commercial) {
            LayerDrawable layerDrawable = null;
            if(commercial) {
                layerDrawable = getMapPinBitmap(name, ActivityCompat.getDrawable(context, R.drawable.ic_map_pin_stroke_fill_24dp));
            }
            else{
                layerDrawable = getMapPinBitmap(name, item, pinDrawables);
            }

            return layerDrawable;
        }

        /**
         * Badged takes precedence over bookmarked, which takes precedence over plain; e.g. an item
         * in both lists gets slot 2, and membership is tested with Item.equals against the lists
         * captured when the task was built.
         */
        protected LayerDrawable getMapPinBitmap(String name, Item item, Drawable[] pinDrawables) {
            LayerDrawable layerDrawable = null;
            if(badged.contains(item)) {
                layerDrawable = getMapPinBitmap(name, pinDrawables[2]);
            }
            else if(bookmarked.contains(item)) {
                layerDrawable = getMapPinBitmap(name, pinDrawables[1]);
            }
            else{
                layerDrawable = getMapPinBitmap(name, pinDrawables[0]);
            }

            return layerDrawable;
        }

        protected LayerDrawable getMapPinBitmap(String name, Drawable pinBackground) {

            // These pixel values apply only while detached; when attached they are replaced by 4
            // dp top and side insets, a 22 dp bottom inset and a 22 dp glyph.
            int xPad = 8;
            int topAdjust = 8;
            int bottomPad = 44;
            int pinIconPx = 36;

            // convert paddings and icon size from dp to pixels
            if(getActivity() != null) {
                topAdjust = Utils.dpToPx(getActivity(), 4);
                xPad = Utils.dpToPx(getActivity(), 4);
                bottomPad = Utils.dpToPx(getActivity(), 22);
                pinIconPx = Utils.dpToPx(getActivity(), 22);
            }

            LayerDrawable layerDrawable;
            try {
                // The white glyph at size 14 is rasterized into a square bitmap and layered over
                // the pin; the much larger bottom inset pushes it up into the pin head.
                Drawable textDrawable = ContentArea.getIconDrawable(context, name,
                        ContextCompat.getColor(getContext(), R.color.solid_white), 14);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),
                        convertToBitmap(textDrawable, pinIconPx, pinIconPx));
                layerDrawable = new LayerDrawable(new Drawable[]
                        {pinBackground, new InsetDrawable(bitmapDrawable, xPad, topAdjust,
                                xPad, bottomPad)});
            } catch (Exception e) {
                // missing textDrawable, fall back to the bare pin
                Log.w(TAG, "missing textDrawable for " + name);
                // Any failure while building the glyph, including a name with no icon, leaves just
                // the pin background.
                layerDrawable = new LayerDrawable(new Drawable[]
                        {pinBackground});
            }
            return layerDrawable;
        }

        /**
         * ARGB_8888 keeps transparency, and setBounds stretches the drawable across the whole
         * bitmap before it is drawn.
         */
        protected Bitmap convertToBitmap(Drawable drawable, int widthPixels, int heightPixels) {
            Bitmap mutableBitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config
                    .ARGB_8888);
            Canvas canvas = new Canvas(mutableBitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            return mutableBitmap;
        }
    }
}
