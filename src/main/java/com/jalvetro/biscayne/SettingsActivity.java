/*
 * Hosts the settings screen. It inflates its layout and adds a SettingsFragment to the container
 * only on first creation, because after recreation the fragment manager restores the existing
 * fragment. Pressing the action bar's Up/Home button finishes the activity.
 */
package com.jalvetro.biscayne;

import android.os.Bundle;
import android.view.MenuItem;

import com.jalvetro.views.SettingsFragment;

public class SettingsActivity extends JalvetroBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Display the fragment as the main content.
        if (savedInstanceState == null)
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, SettingsFragment.newInstance())
                    .commit();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Finishing returns to the previous activity in the task.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
