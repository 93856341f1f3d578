// Stand-in for Mapbox 4.x MapboxMap (native renderer, can't load on the JVM): draws nothing, keeps markers and camera; user location from the platform LocationManager.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapboxMap {

  private static final String[] LOCATION_PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

  private final Context context;
  private final List<Marker> markers = new ArrayList<>();
  private final TrackingSettings trackingSettings = new TrackingSettings();
  private CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(0).build();
  private double minZoom = 0;
  private double maxZoom = Double.MAX_VALUE;
  private long nextMarkerId;
  private boolean myLocationEnabled;
  private Location myLocation;
  private OnInfoWindowClickListener onInfoWindowClickListener;
  private OnMyLocationChangeListener onMyLocationChangeListener;

  private final LocationListener locationListener = new LocationListener() {
    @Override
    public void onLocationChanged(Location location) {
      myLocation = location;
      if (onMyLocationChangeListener != null) {
        onMyLocationChangeListener.onMyLocationChange(location);
      }
    }
  };

  MapboxMap(Context context) {
    this.context = context;
  }

  public void setCameraPosition(CameraPosition cameraPosition) {
    moveCamera(cameraPosition);
  }

  public CameraPosition getCameraPosition() {
    return cameraPosition;
  }

  /**
   * The duration is ignored and the camera jumps straight to the new position, whereas the real
   * map animates over the given milliseconds.
   */
  public void animateCamera(CameraUpdate update, int durationMs) {
    moveCamera(update.getCameraPosition(this));
  }

  public void setMaxZoom(double maxZoom) {
    this.maxZoom = maxZoom;
  }

  public void setMinZoom(double minZoom) {
    this.minZoom = minZoom;
  }

  public void setMyLocationEnabled(boolean enabled) {
    myLocationEnabled = enabled;
    myLocation = null;
    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    locationManager.removeUpdates(locationListener);
    if (enabled) {
      for (String provider : LOCATION_PROVIDERS) {
        try {
          if (myLocation == null) {
            myLocation = locationManager.getLastKnownLocation(provider);
          }
          locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
          // no permission or no such provider: no location from it
        }
      }
    }
  }

  public boolean isMyLocationEnabled() {
    return myLocationEnabled;
  }

  @Nullable
  public Location getMyLocation() {
    return myLocation;
  }

  public TrackingSettings getTrackingSettings() {
    return trackingSettings;
  }

  public void setOnMyLocationChangeListener(@Nullable OnMyLocationChangeListener listener) {
    onMyLocationChangeListener = listener;
  }

  /**
   * The listener is only stored and handed back by the getter; nothing is drawn here, so no info
   * window can be tapped and this stub never calls it, unlike the real map.
   */
  public void setOnInfoWindowClickListener(@Nullable OnInfoWindowClickListener listener) {
    onInfoWindowClickListener = listener;
  }

  @Nullable
  public OnInfoWindowClickListener getOnInfoWindowClickListener() {
    return onInfoWindowClickListener;
  }

  /**
   * Markers are only kept in the list and never drawn, whereas the real map shows them on screen.
   */
  public Marker addMarker(@NonNull MarkerOptions markerOptions) {
    Marker marker = new Marker(markerOptions, nextMarkerId++);
    markers.add(marker);
    return marker;
  }

  public List<Marker> getMarkers() {
    return new ArrayList<>(markers);
  }

  public void clear() {
    markers.clear();
  }

  // A position without a target or zoom keeps the current one; the zoom stays within the min and max zoom.
  private void moveCamera(CameraPosition position) {
    LatLng target = position.target != null ? position.target : cameraPosition.target;
    double zoom = position.zoom >= 0 ? Math.min(maxZoom, Math.max(minZoom, position.zoom)) : cameraPosition.zoom;
    cameraPosition = new CameraPosition.Builder().target(target).zoom(zoom).build();
  }

  public interface OnInfoWindowClickListener {
    boolean onInfoWindowClick(@NonNull Marker marker);
  }

  public interface OnMyLocationChangeListener {
    void onMyLocationChange(@Nullable Location location);
  }
}
