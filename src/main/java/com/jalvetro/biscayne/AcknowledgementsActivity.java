/*
 * Hosts the acknowledgements screen by giving SingleFragmentActivity a new
 * AcknowledgementsFragment as its one fragment.
 */
package com.jalvetro.biscayne;

import android.support.v4.app.Fragment;

import com.jalvetro.views.AcknowledgementsFragment;

public class AcknowledgementsActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return AcknowledgementsFragment.newInstance();
    }
}
