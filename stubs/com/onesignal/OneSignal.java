// Stand-in for the OneSignal 2.x push API (served 3.6+ has other signatures): no push service here, so nothing registers, arrives or is opened.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class OneSignal {

  private OneSignal() {
  }

  public static Builder startInit(Context context) {
    return new Builder();
  }

  public static void idsAvailable(IdsAvailableHandler idsAvailableHandler) {
  }

  public static void setSubscription(boolean enable) {
  }

  public static void enableNotificationsWhenActive(boolean enable) {
  }

  public static class Builder {

    private Builder() {
    }

    public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
      return this;
    }

    public void init() {
    }
  }

  public interface NotificationOpenedHandler {
    void notificationOpened(String message, JSONObject additionalData, boolean isActive);
  }

  public interface IdsAvailableHandler {
    void idsAvailable(String userId, String registrationId);
  }
}
