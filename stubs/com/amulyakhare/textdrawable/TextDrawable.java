// Replacement for TextDrawable (amulyakhare, not served): a rectangle of one colour with a text centred on it.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.util.Locale;

public class TextDrawable extends Drawable {

  private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final String text;

  private TextDrawable(Builder builder, String text, int color) {
    this.text = builder.toUpperCase ? text.toUpperCase(Locale.getDefault()) : text;
    textPaint.setColor(builder.textColor);
    textPaint.setTextAlign(Paint.Align.CENTER);
    if (builder.font != null) {
      textPaint.setTypeface(builder.font);
    }
    // Without a positive size, the Paint keeps its default text size in this stub, while the
    // library sizes the text to half the shorter side of the bounds.
    if (builder.fontSize > 0) {
      textPaint.setTextSize(builder.fontSize);
    }
    backgroundPaint.setColor(color);
  }

  public static Builder builder() {
    return new Builder();
  }

  public String getText() {
    return text;
  }

  @Override
  public void draw(Canvas canvas) {
    Rect r = getBounds();
    canvas.drawRect(r, backgroundPaint);
    float y = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
    canvas.drawText(text, r.exactCenterX(), y, textPaint);
  }

  @Override
  public void setAlpha(int alpha) {
    textPaint.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    textPaint.setColorFilter(cf);
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  public static class Builder {
    private int textColor = 0xffffffff;
    private Typeface font;
    private int fontSize = -1;
    private boolean toUpperCase;

    public Builder beginConfig() {
      return this;
    }

    public Builder textColor(int color) {
      textColor = color;
      return this;
    }

    public Builder useFont(Typeface font) {
      this.font = font;
      return this;
    }

    public Builder fontSize(int size) {
      fontSize = size;
      return this;
    }

    public Builder toUpperCase() {
      toUpperCase = true;
      return this;
    }

    public Builder endConfig() {
      return this;
    }

    public TextDrawable buildRect(String text, int color) {
      return new TextDrawable(this, text, color);
    }
  }
}
