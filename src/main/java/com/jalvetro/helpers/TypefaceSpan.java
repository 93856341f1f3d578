package com.jalvetro.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws a span of text in a font from the app's assets/fonts folder.
 */
public class TypefaceSpan extends MetricAffectingSpan {

  private final Typeface typeface;

  public TypefaceSpan(Context context, String fontFileName) {
    typeface = FontLoader.sharedInstance().getFont(fontFileName, context);
  }

  @Override
  public void updateMeasureState(TextPaint p) {
    p.setTypeface(typeface);
  }

  @Override
  public void updateDrawState(TextPaint tp) {
    tp.setTypeface(typeface);
  }
}
