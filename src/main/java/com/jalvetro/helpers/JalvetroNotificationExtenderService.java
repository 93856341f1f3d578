/*
 * Handles each incoming OneSignal push. It stores the message text in the content database once,
 * then shows the notification with the app's color, small icon and a Share action. Returning true
 * tells OneSignal to skip its default display, because displayNotification has already shown the
 * customized one.
 */
package com.jalvetro.helpers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.jalvetro.R;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.Notification;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationPayload;

import java.util.Date;

public class JalvetroNotificationExtenderService extends NotificationExtenderService {

  @Override
  protected boolean onNotificationProcessing(OSNotificationPayload notification) {
    Context ctx = getApplicationContext();

    // save to database
    // check if exists by message and create datetimestamps
    final ContentDataSource contentDataSource = new ContentDataSource(ctx);
    contentDataSource.open();
    String message = notification.message;
    // A null message skips storage, but the notification is still displayed below.
    if (message != null) {
      if (contentDataSource != null) {
        Date now = new Date();
        Notification record = new Notification();
        record.setId(-1L);
        record.setMessage(message);
        record.setSentAt(now);
        record.setCreatedAt(now);
        record.setUpdatedAt(now);
        // Duplicates are detected by message text alone. A repeat push with the same text is
        // displayed but not stored again.
        Notification existingRecord = contentDataSource.findNotification(message);
        if (existingRecord == null) {
          contentDataSource.createNotification(record);
        }
      }
    }
    // The database is closed before display, because the extender below needs only the message
    // string.
    contentDataSource.close();

    // display
    OverrideSettings overrideSettings = new OverrideSettings();
    overrideSettings.extender = new NotificationCompat.Extender() {
      @Override
      public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
        builder.setColor(ContextCompat.getColor(getBaseContext(), R.color.theme_primary_darkest)).
          setSmallIcon(R.drawable.ic_jalvetro_white_stacked);
        // Share intent
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        // The shared text is the message, a newline, and the app link string.
        share.putExtra(Intent.EXTRA_TEXT, message +
            "\n" + getApplicationContext().getString(R.string.jalvetro_app_url));
        share.setType("text/plain");
        // Using the current time as the request code gives each notification's PendingIntent a
        // distinct identity. That way FLAG_UPDATE_CURRENT does not overwrite another
        // notification's share text. The int cast keeps only the low 32 bits of the millisecond
        // count.
        int requestID = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), requestID, share, PendingIntent.FLAG_UPDATE_CURRENT);
        return builder.addAction(android.R.drawable.ic_menu_share, getApplicationContext().getString(R.string.share), pendingIntent);
      }
    };
    displayNotification(overrideSettings);

    return true;
  }

}
