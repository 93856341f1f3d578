/*
 * Shows the about page by hosting an AboutFragment in a container and handles the action-bar menu:
 * the home button closes the screen, the settings item opens SettingsActivity, and other items go
 * to the base class.
 */
package com.jalvetro.biscayne;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;

import com.jalvetro.views.AboutFragment;

public class AboutActivity extends JalvetroBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_page_activity);

        // Only add the fragment on first creation; it is restored automatically afterwards
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new AboutFragment()).commit();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the two handled items; only the default branch takes the base class's
        // answer.
        boolean result = true;
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

            case R.id.settings:
                Intent i = new Intent(this, SettingsActivity.class);
                ActivityCompat.startActivity(this, i, null);
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
