/*
 * Routes the fine-location permission flow for a MapFragment. enableUserLocationWithCheck enables
 * location when the permission is held. Otherwise it either hands MapFragment a rationale request
 * object or requests the permission with code 0. onRequestPermissionsResult handles code 0 by
 * enabling location or by calling the denied or never-ask callback.
 */
package com.jalvetro.views;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MapFragmentPermissionsDispatcher {
  private static final String[] PERMISSION_ENABLEUSERLOCATION = new String[] {"android.permission.ACCESS_FINE_LOCATION"};

  static void enableUserLocationWithCheck(MapFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ENABLEUSERLOCATION)) {
      target.enableUserLocation();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_ENABLEUSERLOCATION)) {
        target.showRationaleForGps(new MapFragmentPermissionsDispatcher.EnableUserLocationPermissionRequest(target));
      } else {
        target.requestPermissions(PERMISSION_ENABLEUSERLOCATION, 0);
      }
    }
  }

  static void onRequestPermissionsResult(MapFragment target, int requestCode, int[] grantResults) {
    switch(requestCode) {
      case 0:
        // For a target SDK below 23 the grant array is not used; only whether the permission is
        // held now decides the outcome.
        if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ENABLEUSERLOCATION)) {
          target.showDeniedForGps();
        } else if (PermissionUtils.verifyPermissions(grantResults)) {
          target.enableUserLocation();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_ENABLEUSERLOCATION)) {
          target.showNeverForGps();
        } else {
          target.showDeniedForGps();
        }
      default:
    }
  }

  private static final class EnableUserLocationPermissionRequest implements PermissionRequest {
    private final WeakReference<MapFragment> weakTarget;

    private EnableUserLocationPermissionRequest(MapFragment target) {
      // Held weakly so a pending request does not keep the fragment alive; proceed and cancel do
      // nothing once it is gone.
      this.weakTarget = new WeakReference(target);
    }

    public void proceed() {
      MapFragment target = this.weakTarget.get();
      if(target == null) {
        return;
      }

      target.requestPermissions(MapFragmentPermissionsDispatcher.PERMISSION_ENABLEUSERLOCATION, 0);
    }

    public void cancel() {
      MapFragment target = this.weakTarget.get();
      if(target == null) {
        return;
      }

      target.showDeniedForGps();
    }
  }
}
