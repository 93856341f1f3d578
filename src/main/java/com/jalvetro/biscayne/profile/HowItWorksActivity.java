/*
 * Shows a static explanation screen: it inflates its layout, sets its title and turns on the
 * action bar's up arrow, with no data loading or state of its own.
 */
package com.jalvetro.biscayne.profile;

import android.os.Bundle;

import com.jalvetro.biscayne.JalvetroBaseActivity;
import com.jalvetro.biscayne.R;

public class HowItWorksActivity extends JalvetroBaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_how_it_works);
        this.setTitle(R.string.how_it_works);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
