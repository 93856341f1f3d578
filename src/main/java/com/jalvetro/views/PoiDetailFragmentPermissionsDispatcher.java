/*
 * Runs PoiDetailFragment's location-updates action behind the fine and coarse location runtime
 * permissions. enableLocationUpdatesWithCheck calls the action at once when the permissions are
 * held; otherwise it shows the fragment's rationale or requests them. The fragment must forward
 * its permission result to onRequestPermissionsResult, where request code 1 leads to enabling, to
 * the denied handler, or to the never-ask-again handler. The rationale receives a request object
 * that can later proceed with the request or cancel it.
 */
package com.jalvetro.views;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PoiDetailFragmentPermissionsDispatcher {
  private static final String[] PERMISSION_ENABLELOCATIONUPDATES = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
  /**
   * Request code that ties a result in onRequestPermissionsResult back to this request; any other
   * code is ignored there.
   */
  private static final int REQUEST_ENABLELOCATIONUPDATES = 1;

  static void enableLocationUpdatesWithCheck(PoiDetailFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ENABLELOCATIONUPDATES)) {
      target.enableLocationUpdates();
    } else {
      // True when the user denied before without choosing never to be asked again; the fragment
      // then explains before any system dialog appears.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_ENABLELOCATIONUPDATES)) {
        target.showRationaleForGps(new EnableLocationUpdatesPermissionRequest(target));
      } else {
        target.requestPermissions(
            PERMISSION_ENABLELOCATIONUPDATES,
            REQUEST_ENABLELOCATIONUPDATES);
      }
    }
  }

  static void onRequestPermissionsResult(PoiDetailFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_ENABLELOCATIONUPDATES:
      // With a target SDK below 23 the grant array is not relied on: the permissions are checked
      // directly, and a denial is shown if they are missing.
      if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ENABLELOCATIONUPDATES)) {target.showDeniedForGps();
  } else if (PermissionUtils.verifyPermissions(grantResults)) {
        target.enableLocationUpdates();
      } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_ENABLELOCATIONUPDATES)) {
        // No rationale after a denial means never-ask-again was chosen, so the never handler runs
        // instead of the plain denied one.
        target.showNeverForGps();
  } else {
        target.showDeniedForGps();
      }
      break;
      default:
      break;
    }
  }

  private static final class EnableLocationUpdatesPermissionRequest implements PermissionRequest {
    /**
     * Weak, so a pending rationale cannot keep a destroyed fragment in memory; proceed and cancel
     * do nothing once the fragment has been collected.
     */
    private final WeakReference<PoiDetailFragment> weakTarget;

    private EnableLocationUpdatesPermissionRequest(PoiDetailFragment target) {
      this.weakTarget = new WeakReference<PoiDetailFragment>(target);
    }

    @Override
    public void proceed() {
      PoiDetailFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(
          PERMISSION_ENABLELOCATIONUPDATES,
          REQUEST_ENABLELOCATIONUPDATES);
    }

    @Override
    public void cancel() {
      PoiDetailFragment target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForGps();
    }
  }
}
