// Stand-in for the OneSignal 2.x push API (served 3.6+ has other signatures): no push service here; it keeps the
// subscription and the opened handler, which it calls when one of its notifications is tapped.
package com.onesignal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.json.JSONObject;

public class OneSignal {

  // sent by the content intent of the notifications NotificationExtenderService shows
  static final String ACTION_OPENED = "com.onesignal.NotificationOpened";

  private static boolean subscribed = true;

  private OneSignal() {
  }

  public static Builder startInit(Context context) {
    return new Builder(context.getApplicationContext());
  }

  public static void idsAvailable(IdsAvailableHandler idsAvailableHandler) {
  }

  public static void setSubscription(boolean enable) {
    subscribed = enable;
  }

  // pushes reach the device only while it is subscribed
  static boolean isSubscribed() {
    return subscribed;
  }

  public static void enableNotificationsWhenActive(boolean enable) {
  }

  public static class Builder {

    private final Context context;
    private NotificationOpenedHandler openedHandler;

    private Builder(Context context) {
      this.context = context;
    }

    public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
      openedHandler = handler;
      return this;
    }

    public void init() {
      final NotificationOpenedHandler handler = openedHandler;
      if (handler == null) {
        return;
      }
      context.registerReceiver(new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          handler.notificationOpened(intent.getStringExtra("alert"), null, false);
        }
      }, new IntentFilter(ACTION_OPENED));
    }
  }

  public interface NotificationOpenedHandler {
    void notificationOpened(String message, JSONObject additionalData, boolean isActive);
  }

  public interface IdsAvailableHandler {
    void idsAvailable(String userId, String registrationId);
  }
}
