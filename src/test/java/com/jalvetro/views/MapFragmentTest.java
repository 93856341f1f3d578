/*
 * Robolectric tests of the park map. Each test reaches the map from a different entry: the drawer,
 * a content area's map menu, a place's detail, or MapActivity built directly. They check which
 * markers appear, which pin drawable each marker uses, where the camera points, and how the
 * location permission and in-park location readings are handled. Every test starts from reset
 * databases and a ContentDataSource held in a field, whose records supply the expected titles. The
 * static map helper waits for the background marker build and is shared with other tests in the
 * package.
 */
package com.jalvetro.views;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvetro.FreshDatabases;
import com.jalvetro.biscayne.AppRunner;
import com.jalvetro.biscayne.MapActivity;
import com.jalvetro.biscayne.PoiDetailActivity;
import com.jalvetro.biscayne.R;
import com.jalvetro.biscayne.RangerEventDetailActivity;
import com.jalvetro.helpers.PrefsHelper;
import com.jalvetro.models.BadgeDataSource;
import com.jalvetro.models.BookmarkDataSource;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.Item;
import com.jalvetro.models.PointOfInterest;
import com.jalvetro.models.RangerEvent;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    /**
     * The one permission the map asks for; the permission tests compare the request with it and
     * grant or deny it under this name.
     */
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * Application context used to build the data sources and read strings.
     */
    private Context context;
    /**
     * Opened in setUp and opened again by the lookup helpers before each query.
     */
    private ContentDataSource content;

    /**
     * Databases are reset before the source is opened, so every test reads the same seeded
     * content.
     */
    @Before
    public void setUp() {
        FreshDatabases.reset();
        context = RuntimeEnvironment.getApplication();
        content = new ContentDataSource(context);
        content.open();
    }

    /** The map once its markers are built (off the main thread), which the progress bar shows. */
    static MapboxMap map(Activity activity) throws Exception {
        // Polls while the progress bar is visible, at most 600 rounds of 50 ms (about 30 seconds),
        // calling AppRunner.settle after each sleep so posted work runs. If the bar is still
        // visible at the end, the loop just stops and the map is read anyway.
        for (int i = 0; i < 600 && activity.findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            AppRunner.settle();
        }
        // A one-element array lets the lambda store the map, because a lambda can only capture
        // effectively final locals; it stays null if the callback has not run by the settle below.
        final MapboxMap[] map = new MapboxMap[1];
        ((MapView) activity.findViewById(R.id.mapboxMapView)).getMapAsync(m -> map[0] = m);
        AppRunner.settle();
        return map[0];
    }

    /**
     * Titles of all markers, sorted so tests can compare against an expected list without
     * depending on marker order; duplicate titles are kept.
     */
    private static List<String> titles(MapboxMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        Collections.sort(titles);
        return titles;
    }

    /**
     * Returns the first marker whose title equals the given one; a missing title throws an
     * AssertionError naming it, so the test fails with a readable message.
     */
    private static Marker marker(MapboxMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    /** The pin drawable the marker's icon is drawn on. */
    private static int pin(MapboxMap map, String title) {
        // The icon is cast to a LayerDrawable whose layer 0 is the pin; the cast fails if the
        // marker carries another drawable type.
        LayerDrawable icon = (LayerDrawable) marker(map, title).getIcon().getDrawable();
        // Robolectric's shadow reports the drawable resource the layer was created from, which the
        // tests compare with R.drawable ids.
        return shadowOf(icon.getDrawable(0)).getCreatedFromResId();
    }

    /**
     * Finds a place by exact name among all POIs, then loads it again by id through findPOI; the
     * first match wins and an unknown name throws.
     */
    private PointOfInterest poi(String name) {
        content.open(); // the app closes the shared database when its screens pause
        for (PointOfInterest poi : content.getAllPOIs()) {
            if (name.equals(poi.getName())) {
                return content.findPOI(poi.getId());
            }
        }
        throw new AssertionError("no place " + name);
    }

    /**
     * Names of ranger events whose end time is still after the current time, in query order;
     * callers sort them before comparing with marker titles.
     */
    private List<String> upcomingEvents() {
        content.open();
        List<String> names = new ArrayList<>();
        for (RangerEvent event : content.getRangerEvents(null, null, null, null, null)) {
            if (event.getEndAt().after(new Date())) {
                names.add(event.getName());
            }
        }
        return names;
    }

    @Test
    public void theParkMapFromTheDrawerPinsEveryPlaceAndUpcomingEventByKind() throws Exception {
        // a bookmark and a check-in this install made, which the first start moves to the user's data
        BookmarkDataSource bookmarks = new BookmarkDataSource(context);
        bookmarks.open();
        bookmarks.createItem(new Item(poi("Jetty Trail")));
        bookmarks.close();
        BadgeDataSource badges = new BadgeDataSource(context);
        badges.open();
        badges.addAccomplishment(poi("Elliott Key"), "2016", true);
        badges.close();

        Activity main = AppRunner.home();
        AppRunner.tap(main.findViewById(R.id.material_drawer_recycler_view), "Park Map");
        Activity mapActivity = AppRunner.follow(main);
        assertEquals(MapActivity.class, mapActivity.getClass());
        MapboxMap map = map(mapActivity);

        // The expected titles are every upcoming event plus every POI, sorted the same way
        // titles() sorts, so the two lists compare element by element.
        List<String> expected = upcomingEvents();
        for (PointOfInterest poi : content.getAllPOIs()) {
            expected.add(poi.getName());
        }
        Collections.sort(expected);
        assertEquals(expected, titles(map));
        // Expected pin per kind: the bookmarked place and the checked-in place each get their own
        // stroked pin, the tour gets the stroke-fill pin, and a plain place and a plain event both
        // get the fill pin.
        assertEquals(R.drawable.ic_map_pin_stroke_bookmarked_24dp, pin(map, "Jetty Trail"));
        assertEquals(R.drawable.ic_map_pin_stroke_badged_24dp, pin(map, "Elliott Key"));
        assertEquals(R.drawable.ic_map_pin_stroke_fill_24dp, pin(map, "Biscayne National Park Institute Tours"));
        assertEquals(R.drawable.ic_map_pin_fill_24dp, pin(map, "Adams Key"));
        assertEquals(R.drawable.ic_map_pin_fill_24dp, pin(map, "Jones Lagoon Paddle"));

        // Tapping a place's info window starts PoiDetailActivity with the place's id in the poi_id
        // extra; getLongExtra returns 0 when the extra is absent, so a missing extra fails the
        // comparison.
        map.getOnInfoWindowClickListener().onInfoWindowClick(marker(map, "Adams Key"));
        Intent detail = shadowOf(mapActivity).getNextStartedActivity();
        assertEquals(PoiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(poi("Adams Key").getId(), detail.getLongExtra("poi_id", 0));
        // An event's info window starts the event detail screen instead.
        map.getOnInfoWindowClickListener().onInfoWindowClick(marker(map, "Jones Lagoon Paddle"));
        detail = shadowOf(mapActivity).getNextStartedActivity();
        assertEquals(RangerEventDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "h2000dp") // all the tiles on screen
    public void theMapMenuOfAContentAreaPinsItsPlaces() throws Exception {
        Activity main = AppRunner.home();
        // Taps the Shipwrecks tile, then its map menu item; follow picks up the activity the menu
        // started.
        AppRunner.tap(main.findViewById(R.id.content_area_list_grid_view), "Shipwrecks");
        shadowOf(main).clickMenuItem(R.id.action_map);
        AppRunner.settle();
        MapboxMap map = map(AppRunner.follow(main));

        // Only the four places of that area are pinned, listed in sorted order.
        assertEquals(Arrays.asList("Alicia", "Arratoon Apcar", "Fowey Rocks Lighthouse", "Mandalay"), titles(map));
    }

    @Test
    public void viewOnMapFromAPlaceCentresTheMapOnIt() throws Exception {
        PointOfInterest stiltsville = poi("Stiltsville");
        // The detail is built directly with the place's id as poi_id instead of being reached
        // through navigation.
        Activity detail = Robolectric.buildActivity(PoiDetailActivity.class,
                new Intent(context, PoiDetailActivity.class).putExtra("poi_id", stiltsville.getId())).setup().visible().get();
        AppRunner.settle();
        shadowOf(detail).clickMenuItem(R.id.menu_view_on_map);
        AppRunner.settle();
        // The map is looked up in the detail activity itself, because the view-on-map item shows
        // it inside that screen.
        MapboxMap map = map(detail);

        assertEquals(Collections.singletonList("Stiltsville"), titles(map));
        // The camera must be centred on the place's coordinates to within 1e-9 degrees.
        assertEquals(stiltsville.getLatitude(), map.getCameraPosition().target.getLatitude(), 1e-9);
        assertEquals(stiltsville.getLongitude(), map.getCameraPosition().target.getLongitude(), 1e-9);
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void theMapMenuOfTheRangerEventsPinsTheUpcomingEvents() throws Exception {
        Activity main = AppRunner.home();
        AppRunner.tap(main.findViewById(R.id.content_area_list_grid_view), "Ranger Events");
        shadowOf(main).clickMenuItem(R.id.action_map);
        AppRunner.settle();
        // peekNextStartedActivity reads the started intent without consuming it, so follow below
        // can still open that activity.
        assertEquals(-1L, shadowOf(main).peekNextStartedActivity().getLongExtra("content_area_id", 0)); // all upcoming events
        MapboxMap map = map(AppRunner.follow(main));

        List<String> expected = upcomingEvents();
        Collections.sort(expected);
        assertEquals(expected, titles(map));
    }

    @Test
    public void myLocationStaysOnOnceThePermissionIsGranted() throws Exception {
        // The controller is kept so the test can pause and resume the activity around the
        // permission answer.
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup().visible();
        AppRunner.settle();
        MapActivity activity = controller.get();
        MapboxMap map = map(activity);

        // The floating button asks for location; the last request must name the fine location
        // permission first.
        activity.findViewById(R.id.fab).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(FINE, request.requestedPermissions[0]);
        // the permission dialog pauses the map; the answer comes before it resumes
        controller.pause();
        // The grant is set on the application before the result is delivered, so a permission
        // check during onRequestPermissionsResult or on resume sees it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        AppRunner.settle();
        // After resume, both the map's location layer and the stored preference are on.
        assertTrue(map.isMyLocationEnabled());
        assertTrue(PrefsHelper.isUserLocationOn(activity));

        // A reading inside the park at offset 0; the stored last in-park location must take its
        // latitude, compared to within 1e-4.
        Location here = location(25.4540, -80.1967, 0);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        AppRunner.settle();
        assertEquals(25.4540, PrefsHelper.getLastKnownInParkLocation(activity).getLatitude(), 1e-4);
        // Zoom to my location then moves the camera to that latitude.
        shadowOf(activity).clickMenuItem(R.id.zoomToMyLocation);
        assertEquals(25.4540, map.getCameraPosition().target.getLatitude(), 1e-9);

        // the permission taken back in the system's settings: location stays off when the map comes back
        controller.pause();
        // The permission is denied while the activity is paused, so the check on resume sees it
        // revoked and the location layer comes back off.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(FINE);
        controller.resume();
        assertFalse(map.isMyLocationEnabled());
    }

    @Test
    public void aDeniedPermissionExplainsItselfAndThenPointsToTheSettings() throws Exception {
        Activity activity = Robolectric.buildActivity(MapActivity.class).setup().visible().get();
        AppRunner.settle();
        MapboxMap map = map(activity);
        activity.findViewById(R.id.fab).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

        // denied: the system will explain next time
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        // With the rationale flag true, this denial is one the user can still be asked about
        // again; the app answers with the locating_disabled toast and leaves the location layer
        // off.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.locating_disabled), ShadowToast.getTextOfLatestToast());
        assertFalse(map.isMyLocationEnabled());

        // asked again: the rationale first, then the request; denied for good, the settings are offered
        activity.findViewById(R.id.fab).performClick();
        // The second tap shows the rationale dialog before any request; its positive button issues
        // the new request that is read below.
        AppRunner.settle();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        request = shadowOf(activity).getLastRequestedPermission();
        // A rationale flag of false after a denial is the platform's sign that the dialog will not
        // be shown again, so the app offers the settings, which the Settings text check confirms.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        AppRunner.settle();
        assertTrue(AppRunner.texts(activity).contains(activity.getString(R.string.Settings)));
        assertFalse(map.isMyLocationEnabled());
    }

    @Test
    public void onlyInParkLocationsThatMovedFarEnoughOrAgedAreKept() throws Exception {
        // The permission is granted and the preference is on before start, so the map enables
        // location without a tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        PrefsHelper.setUserLocationOn(context, true);
        Activity activity = Robolectric.buildActivity(MapActivity.class).setup().visible().get();
        AppRunner.settle();
        assertTrue(map(activity).isMyLocationEnabled());
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        // Each row is latitude, longitude and milliseconds after the base time used in location().
        // 0.0001 degrees of latitude is about 11 m, so rows 1, 3 and 4 are 11 m, 22 m and 44 m
        // from the location kept before each of them.
        double[][] fixes = {
                {25.4540, -80.1967, 0},         // inside the park: kept
                {25.4541, -80.1967, 60000},     // 11 m on, a minute later: not kept
                {25.7617, -80.1918, 120000},    // Miami, outside the park: not kept
                {25.4542, -80.1967, 360000},    // 22 m on, six minutes later: kept
                {25.4546, -80.1967, 370000},    // 44 m on: kept
        };
        // kept[i] is the latitude the stored location must hold after reading i; rejected readings
        // leave the previous value, which is why entries 1 and 2 repeat 25.4540. The 1e-5
        // tolerance is smaller than the 0.0001 steps, so a reading wrongly kept would show.
        double[] kept = {25.4540, 25.4540, 25.4540, 25.4542, 25.4546};
        for (int i = 0; i < fixes.length; i++) {
            shadowOf(locationManager).simulateLocation(location(fixes[i][0], fixes[i][1], (long) fixes[i][2]));
            AppRunner.settle();
            assertEquals("fix " + i, kept[i], PrefsHelper.getLastKnownInParkLocation(activity).getLatitude(), 1e-5);
        }
    }

    /**
     * Builds a GPS-provider reading whose time is a fixed base plus the offset, so readings in one
     * test are ordered and their gaps equal the offsets; for example, 360000 minus 0 is six
     * minutes.
     */
    private static Location location(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(1800000000000L + time);
        return location;
    }
}
