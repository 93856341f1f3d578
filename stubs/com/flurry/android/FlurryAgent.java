// Stand-in for the Flurry analytics agent (served 12.x lacks init/setLogEnabled/onPageView): records nothing.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

/**
 * Every method has an empty body, so nothing is recorded or sent, unlike Flurry's agent.
 */
public final class FlurryAgent {

  private FlurryAgent() {
  }

  public static void setLogEnabled(boolean isEnabled) {
  }

  public static void setVersionName(String versionName) {
  }

  public static void init(Context context, String apiKey) {
  }

  public static void addSessionProperty(String name, String value) {
  }

  public static void onPageView() {
  }

  public static void logEvent(String eventId) {
  }

  public static void logEvent(String eventId, Map<String, String> parameters) {
  }
}
