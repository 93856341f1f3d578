// Stand-in for OneSignal 2.x NotificationExtenderService (served 3.6+ differs): runs the hook for an intent with an "alert" payload
// while subscribed; shows what it displays, and a tap on that goes to OneSignal's opened handler.
package com.onesignal;

import android.app.IntentService;
import android.app.PendingIntent;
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
    if (intent == null || intent.getStringExtra("alert") == null || !OneSignal.isSubscribed()) {
      return;
    }
    // In this stub the payload carries only the message text from the "alert" extra, whereas the
    // real payload also holds the title, additional data and other fields of the push.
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
    int id = nextNotificationId++;
    Intent opened = new Intent(OneSignal.ACTION_OPENED).setPackage(getPackageName()).putExtra("alert", payload.message);
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
        .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
        .setContentText(payload.message)
        .setSmallIcon(getApplicationInfo().icon)
        .setContentIntent(PendingIntent.getBroadcast(this, id, opened, PendingIntent.FLAG_UPDATE_CURRENT))
        .setAutoCancel(true);
    if (overrideSettings.extender != null) {
      builder = overrideSettings.extender.extend(builder);
    }
    NotificationManagerCompat.from(this).notify(id, builder.build());
  }

  public static class OverrideSettings {
    public NotificationCompat.Extender extender;
  }
}
