/*
 * Shows one trip plan in a single fragment, optionally as a floating dialog.
 */
package com.jalvetro.biscayne;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvetro.views.TripPlanDetailFragment;

public class TripPlanDetailActivity extends SingleFragmentActivity {
    public final static String TAG = TripPlanDetailActivity.class.toString();

    private long tripPlanId = 0;

    @Override
    protected Fragment createFragment() {
        return TripPlanDetailFragment.newInstance(tripPlanId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean shouldBeFloatingWindow = shouldBeFloatingWindow();

        if(shouldBeFloatingWindow ) {
            setupFloatingWindow();
        }

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Read before super.onCreate, because the base onCreate calls createFragment, which
            // uses this id; a missing extra yields 0.
            tripPlanId = b.getLong("plan_id");
        }

        super.onCreate(savedInstanceState);
    }
}
