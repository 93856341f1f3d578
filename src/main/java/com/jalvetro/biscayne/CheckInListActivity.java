/*
 * Lists the user's check-ins using the shared check-in list screen, setting its own title and
 * header.
 */
package com.jalvetro.biscayne;

import android.os.Bundle;

import com.jalvetro.biscayne.profile.CheckInListBaseActivity;
import com.jalvetro.helpers.firebase.FirebaseQueryUtil;
import com.jalvetro.models.Accomplishment;
import com.jalvetro.models.Park;
import com.google.firebase.database.DataSnapshot;

import java.util.List;

public class CheckInListActivity extends CheckInListBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.my_checkins);
        headerLabel.setText(R.string.check_ins);
    }

    @Override
    protected List<Accomplishment> onAccomplishmentsDataChange(DataSnapshot snapshot, Park currentPark) {
        // Ignores the current park and returns every accomplishment read from the snapshot,
        // passing false to the query helper.
        return FirebaseQueryUtil.getAllAccomplishments(snapshot, false);
    }
}
