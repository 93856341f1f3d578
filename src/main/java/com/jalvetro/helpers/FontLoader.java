/*
 * Loads typefaces from the app's assets/fonts folder. Static shortcuts route through a lazily
 * created shared instance. Each call builds a new Typeface from the asset file; nothing is cached.
 */
package com.jalvetro.helpers;

import android.content.Context;
import android.graphics.Typeface;

public class FontLoader {

  private static FontLoader fontLoader = null;

  /**
   * Created on the first call. The instance holds no state and only serves as the receiver for the
   * getters.
   */
  public static FontLoader sharedInstance() {
    if (fontLoader == null) {
      fontLoader = new FontLoader();
    }
    return fontLoader;
  }

  public static Typeface contentAreaFontTypeface(Context context) {
    FontLoader fl = FontLoader.sharedInstance();
    return fl.getContentAreaFont(context);
  }

  public static Typeface iconFontTypeface(Context context) {
    FontLoader fl = FontLoader.sharedInstance();
    return fl.getIconFont(context);
  }

  public static Typeface fontAwesomeTypeface(Context context) {
    FontLoader fl = FontLoader.sharedInstance();
    return fl.getFontAwesomeFont(context);
  }

  /**
   * The UI font is the same file as the icon font.
   */
  public static Typeface uiFontTypeface(Context context) { return iconFontTypeface(context); }

  public Typeface getFont(String name, Context context) {
    // The name is appended to fonts/. For example, ui_icons.ttf resolves to fonts/ui_icons.ttf in
    // the assets.
    return Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
  }

  public Typeface getContentAreaFont(Context context) {
    return getFont("jalvetro-content-areas.ttf", context);
  }

  public Typeface getIconFont(Context context) {
    return getFont("ui_icons.ttf", context);
  }

  public Typeface getFontAwesomeFont(Context context) {
    return getFont("fontawesome-webfont.ttf", context);
  }

}
