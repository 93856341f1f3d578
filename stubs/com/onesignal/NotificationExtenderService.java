// Stand-in for OneSignal 2.x NotificationExtenderService (served 3.6+ differs): runs the hook for an intent with an "alert" payload; shows what it displays.
package com.onesignal;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

public abstract class NotificationExtenderService extends IntentService {

  private static int nextNotificationId = 1;

  private OSNotificationPayload payload;
  private boolean displayed;

  public NotificationExtenderService() {
    super("NotificationExtenderService");
  }

  protected abstract boolean onNotificationProcessing(OSNotificationPayload notification);

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent == null || intent.getStringExtra("alert") == null) {
      return;
    }
    payload = new OSNotificationPayload();
    payload.message = intent.getStringExtra("alert");
    displayed = false;
    // returning false asks for the default display
    if (!onNotificationProcessing(payload) && !displayed) {
      displayNotification(new OverrideSettings());
    }
  }

  protected final void displayNotification(OverrideSettings overrideSettings) {
    displayed = true;
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
        .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
        .setContentText(payload.message)
        .setSmallIcon(getApplicationInfo().icon)
        .setAutoCancel(true);
    if (overrideSettings.extender != null) {
      builder = overrideSettings.extender.extend(builder);
    }
    NotificationManagerCompat.from(this).notify(nextNotificationId++, builder.build());
  }

  public static class OverrideSettings {
    public NotificationCompat.Extender extender;
  }
}
