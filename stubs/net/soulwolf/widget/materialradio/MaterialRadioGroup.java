// Replacement for materialradio's MaterialRadioGroup (library not served): a RadioGroup with the library's listener.
package net.soulwolf.widget.materialradio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A RadioGroup of MaterialRadioButtons (as direct children).
 */
public class MaterialRadioGroup extends RadioGroup {

  public MaterialRadioGroup(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  // named in full: inside this class the short name would be RadioGroup's own listener type
  public void setOnCheckedChangeListener(
      final net.soulwolf.widget.materialradio.listener.OnCheckedChangeListener listener) {
    super.setOnCheckedChangeListener(listener == null ? null : new RadioGroup.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
        listener.onCheckedChanged(MaterialRadioGroup.this, checkedId);
      }
    });
  }
}
