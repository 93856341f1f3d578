/*
 * Hosts a MapFragment built from the area id and the point-of-interest and ranger-event id arrays
 * passed as intent extras, makes the status bar transparent on Lollipop and later, and opens the
 * settings or about screen from the menu.
 */
package com.jalvetro.biscayne;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.jalvetro.views.MapFragment;

public class MapActivity extends SingleFragmentActivity
{

    public static final String TAG = MapActivity.class.toString();
    long area_id = 0;
    long[] poiIds = null;
    long[] rangerEventIds = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        // Missing extras leave the area id at 0 and both arrays null, which are passed to the
        // fragment as they are.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            this.area_id = extras.getLong("content_area_id", 0);
            this.poiIds = extras.getLongArray("point_of_interest_ids");
            this.rangerEventIds = extras.getLongArray("ranger_event_ids");
        }

        // The extras are read before super.onCreate, so the fields are already set if the base
        // class builds the fragment through createFragment during its onCreate.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment()
    {
        return MapFragment.newInstance(this.area_id, this.poiIds, this.rangerEventIds);

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Let the activity draw the status bar background and make it transparent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.transparent));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // True for the settings and about items; other items take the base class's result.
        boolean result = true;
        switch (item.getItemId())
        {

            case R.id.settings:
                Intent i = new Intent(this, SettingsActivity.class);
                ActivityCompat.startActivity(this, i, null);
                break;

            case R.id.about_app:
                Intent ab = new Intent(this, AboutActivity.class);
                ActivityCompat.startActivity(this, ab, null);
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
