/*
 * Hosts the notifications grid by giving SingleFragmentActivity a NotificationsGridFragment built
 * with the argument -1.
 */
package com.jalvetro.biscayne;

import android.support.v4.app.Fragment;

import com.jalvetro.views.NotificationsGridFragment;

public class NotificationGridActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return NotificationsGridFragment.newInstance(-1);
    }
}
