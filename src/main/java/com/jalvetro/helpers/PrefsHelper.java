/*
 * Reads and writes app settings and small saved state in SharedPreferences. Most keys live in the
 * default preferences file. The news count, onboarding flag and account email use their own
 * private files named npt, show_onboarding and account. Setters call apply, so a new value is
 * visible at once and written to disk in the background. The sync lockout is derived from the
 * stored last sync time.
 */
package com.jalvetro.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.Calendar;

public class PrefsHelper {

  protected static final String TAG = PrefsHelper.class.toString();

  public static boolean isPushEnabled(Context context) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    // Push defaults to on, while clustering and user location default to off.
    return preferences.getBoolean("push_enabled", true);
  }

  public static boolean isClusteringEnabled(Context context) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    return preferences.getBoolean("map_clusters_enabled", false);
  }

  public static void setClusteringEnabled(Context context, Boolean cluster) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean("map_clusters_enabled", cluster);
    editor.apply();
  }

  public static boolean isUserLocationOn(Context context) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    return preferences.getBoolean("gps_enabled", false);
  }

  public static void setUserLocationOn(Context context, boolean isOn) {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    sp.edit().putBoolean("gps_enabled", isOn).apply();
  }

  public static int getNewsCount(Context context) {
    SharedPreferences preferences = context.getSharedPreferences("npt", Context.MODE_PRIVATE);
    // Returns 0 when no count has been saved.
    return preferences.getInt("article_count", 0);
  }

  public static void setNewsCount(Context context, int index) {
    SharedPreferences settings = context.getSharedPreferences("npt", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putInt("article_count", index);
    editor.apply();
  }

  public static boolean shouldShowOnBoarding(Context context) {
    SharedPreferences preferences = context.getSharedPreferences("show_onboarding", Context.MODE_PRIVATE);
    // Defaults to true, so onboarding shows on first launch.
    return preferences.getBoolean("show_onboarding", true);
  }

  public static void setOnBoardingComplete(Context context, boolean isComplete) {
    SharedPreferences settings = context.getSharedPreferences("show_onboarding", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    // The value is stored inverted, because the key means "show onboarding". Passing true writes
    // false.
    editor.putBoolean("show_onboarding", !isComplete);
    editor.apply();
  }

  public static String getUser(Context context) {
    SharedPreferences preferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);
    // Returns an empty string when no email has been saved.
    return preferences.getString("email", "");
  }

  public static boolean isMobileDataEnabled(Context context) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    return preferences.getBoolean("mobile_enabled", true);
  }

  public static Long getLastKnownInParkTime(Context context) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    // Returns 0, the epoch, when no time has been saved.
    return preferences.getLong("last_time", 0);
  }

  public static void setLastKnownInParkTime(Context context, Location location) {
    // Uses the fix's own timestamp in milliseconds since the epoch, not the current time.
    setLastKnownInParkTime(context, location.getTime());
  }

  public static void setLastKnownInParkTime(Context context, long time) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = settings.edit();
    editor.putLong("last_time", time);
    editor.apply();
  }

  public static LatLng getLastKnownInParkLocation(Context context) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    // Missing coordinates read back as 0. An unset location therefore looks the same as latitude
    // 0, longitude 0.
    float latitude = settings.getFloat("last_latitude", (float) 0.0);
    float longitude = settings.getFloat("last_longitude", (float) 0.0);
    float altitude = settings.getFloat("last_altitude", (float) 0.0);
    return new LatLng(latitude, longitude, altitude);
  }

  public static void setLastKnownInParkLocation(Context context, LatLng location) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = settings.edit();
    // Values are narrowed to float. Near 45 degrees the float step is 2^-18, about 0.0000038
    // degree.
    editor.putFloat("last_latitude", (float) location.getLatitude());
    editor.putFloat("last_longitude", (float) location.getLongitude());
    editor.putFloat("last_altitude", (float) location.getAltitude());
    editor.apply();
  }

  public static void setLastKnownInParkLocation(Context context, Location location) {
    // Stores both the coordinates and the fix time from one Location.
    setLastKnownInParkLocation(context, new LatLng(location));
    setLastKnownInParkTime(context, location);
  }

  public static long getLastSyncTime(Context context) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    // Returns 0 when no sync has been recorded, which makes isSyncLockedOut false.
    return preferences.getLong("last_sync_event", 0);
  }

  public static void setLastSyncTime(Context context, long timeInMilliseconds) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = settings.edit();
    editor.putLong("last_sync_event", timeInMilliseconds);
    editor.apply();
  }

  public static boolean isSyncLockedOut(Context context) {
    Calendar cal = Calendar.getInstance();
    long now = cal.getTimeInMillis();
    long lastSyncTime = getLastSyncTime(context);
    // 86400000 ms is 24 × 60 × 60 × 1000, one day. Sync stays locked until a full day after the
    // last sync, by the device clock: a sync at 10:00 stays locked until 10:00 the next day. A
    // last sync time in the future also counts as locked.
    return (lastSyncTime >= (now - 86400000));
  }

}
