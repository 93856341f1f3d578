// Replacement for materialradio's MaterialRadioButton (library not served): a radio button.
package net.soulwolf.widget.materialradio;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

public class MaterialRadioButton extends AppCompatRadioButton {

  public MaterialRadioButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
