// Stand-in for Google Play services LocationServices (the device has no Play services): the fused provider has no location.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {

  public static final Api API = new Api();

  public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
    @Override
    public Location getLastLocation(GoogleApiClient client) {
      // Always null, unlike Play services, which gives the last known fix when it has one.
      return null;
    }
  };

  private LocationServices() {
  }
}
