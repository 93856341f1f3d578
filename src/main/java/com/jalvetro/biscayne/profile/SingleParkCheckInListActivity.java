/*
 * Lists the check-ins for one park. buildIntent packs the park into intent extras, onCreate reads
 * the id and name back and puts the name in the header, and each data change is filtered down to
 * that park's accomplishments.
 */
package com.jalvetro.biscayne.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalvetro.biscayne.R;
import com.jalvetro.helpers.firebase.FirebaseQueryUtil;
import com.jalvetro.models.Accomplishment;
import com.jalvetro.models.FirebasePark;
import com.jalvetro.models.Park;
import com.google.firebase.database.DataSnapshot;

import java.util.List;

public class SingleParkCheckInListActivity extends CheckInListBaseActivity
{
    private long parkId;
    private String parkName;

    public static Intent buildIntent(Context context, FirebasePark park)
    {
        Intent result = new Intent(context.getApplicationContext(), SingleParkCheckInListActivity.class);

        result.putExtra("parkId", park.id);
        result.putExtra("parkName", park.name);
        result.putExtra("parkColor", park.color);

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle extras = this.getIntent().getExtras();

        // Expects the extras set by buildIntent, since without any getExtras returns null. A
        // missing parkId reads as 0 and a missing name as "Park".
        this.parkId = extras.getLong("parkId");
        this.parkName = extras.getString("parkName", "Park");

        this.setTitle(R.string.checked_into_parks);
        // headerLabel must already be bound by super.onCreate when this runs.
        this.headerLabel.setText(this.parkName);
    }

    /**
     * Ignores the park argument and filters the snapshot by the id taken from the intent.
     */
    @Override
    protected List<Accomplishment> onAccomplishmentsDataChange(DataSnapshot dataSnapshot, Park park) {
        return FirebaseQueryUtil.getAccomplishmentsByPark(
                dataSnapshot, this.parkId, false
        );
    }
}
