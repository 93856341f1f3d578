// Replacement for materialradio's check listener (library not served).
package net.soulwolf.widget.materialradio.listener;

import net.soulwolf.widget.materialradio.MaterialRadioGroup;

public interface OnCheckedChangeListener {
  void onCheckedChanged(MaterialRadioGroup group, int checkedId);
}
