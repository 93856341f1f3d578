/*
 * Base for activities that show a single fragment. onCreate inflates one container layout and adds
 * the fragment returned by the subclass's createFragment, but only if none is there yet. Before
 * calling super.onCreate, a subclass may call shouldBeFloatingWindow and then setupFloatingWindow
 * to turn the window into a sized, dimmed dialog.
 */
package com.jalvetro.biscayne;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.WindowManager;

public abstract class SingleFragmentActivity extends JalvetroBaseActivity {
    protected abstract Fragment createFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);

        // After recreation the restored fragment is found here, so no second copy is added.
        if (fragment == null) {
            fragment = createFragment();

            fm.beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    /*
     * True when the current theme sets the floating-window attribute to a non-zero value
	 */
    public boolean shouldBeFloatingWindow()	{
        Resources.Theme currentTheme = getTheme();
        TypedValue typedValueIsWindow = new TypedValue();
        // False when there is no theme, the attribute does not resolve, or its value is 0.
        return currentTheme != null && currentTheme.resolveAttribute(R.attr.jalvetroFragmentAlertDialogStyle, typedValueIsWindow, true) &&  typedValueIsWindow.data != 0;
    }

    /*
     * WARNING: use this ONLY after called shouldBeFloatingWindow is TRUE
     */
    protected void setupFloatingWindow() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = getResources().getDimensionPixelSize(R.dimen.alert_dialog_width);
        params.height = getResources().getDimensionPixelSize(R.dimen.alert_dialog_height);
        params.alpha = 1.0f;
        params.dimAmount = 0.68f;
        // Turns on dimming so the 0.68 dim amount takes effect.
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        getWindow().setAttributes(params);
    }
}
