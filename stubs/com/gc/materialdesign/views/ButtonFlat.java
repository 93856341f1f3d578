// Replacement for MaterialDesign's ButtonFlat (navasmdc library, not served): a borderless text button.
package com.gc.materialdesign.views;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class ButtonFlat extends AppCompatButton {

  public ButtonFlat(Context context, AttributeSet attrs) {
    super(context, attrs, android.R.attr.borderlessButtonStyle);
  }
}
