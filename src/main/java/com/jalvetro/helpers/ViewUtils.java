package com.jalvetro.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.jalvetro.biscayne.R;

import java.util.Locale;

public class ViewUtils {

  public static boolean checkBlank(String value) {
    return value == null || value.trim().length() == 0;
  }

  // Features of this app. The Biscayne guide has them all: ranger events, park news, trip planning,
  // the gear store, offline maps and the 100 mile challenge.

  public static boolean isRangerEventsCapable(Context context) {
    return true;
  }

  public static boolean isNptNewsCapable(Context context) {
    return true;
  }

  public static boolean isTripPlanningCapable(Context context) {
    return true;
  }

  public static boolean isGearStoreCapable(Context context) {
    return true;
  }

  public static boolean isOfflineMapCapable(Context context) {
    return true;
  }

  public static boolean isHundredMileChallengeEnabled(Context context) {
    return true;
  }

  /** True when the image is in Fresco's disk cache, i.e. kept on the device. */
  public static boolean isImageDownloaded(Uri uri) {
    return Fresco.getImagePipeline().isInDiskCacheSync(uri);
  }

  /** A byte count for people, e.g. "1.5 MB" (si: powers of 1000) or "1.4 MiB" (powers of 1024). */
  public static String humanReadableByteCount(long bytes, boolean si) {
    int unit = si ? 1000 : 1024;
    if (bytes < unit) {
      return bytes + " B";
    }
    int exp = (int) (Math.log(bytes) / Math.log(unit));
    String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
    return String.format(Locale.ENGLISH, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
  }

  public static float convertDpToPixel(float dp) {
    return dp * Resources.getSystem().getDisplayMetrics().density;
  }

  /** Fills a section's header: its icon_view with a FontAwesome glyph and its title_view with the title. */
  public static void configureHeader(Context context, View section, int iconStringRes, int titleStringRes) {
    TextView iconView = (TextView) section.findViewById(R.id.icon_view);
    if (iconView != null) {
      iconView.setTypeface(FontLoader.fontAwesomeTypeface(context));
      iconView.setText(iconStringRes);
    }
    TextView titleView = (TextView) section.findViewById(R.id.title_view);
    if (titleView != null) {
      titleView.setText(titleStringRes);
    }
  }

  /** Decodes the image resource at the largest power-of-two reduction that still covers reqWidth x reqHeight. */
  public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeResource(res, resId, options);

    int inSampleSize = 1;
    while (options.outWidth / (inSampleSize * 2) >= reqWidth
        && options.outHeight / (inSampleSize * 2) >= reqHeight) {
      inSampleSize *= 2;
    }

    options.inSampleSize = inSampleSize;
    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeResource(res, resId, options);
  }
}
