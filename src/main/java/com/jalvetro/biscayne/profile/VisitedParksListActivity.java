/*
 * Lists the parks the current user has checked into, read live from Firebase and sorted by name;
 * tapping a row opens that park's check-ins. The inherited sort toggles are hidden, so updateData
 * always sorts alphabetically. The value listener is registered in onStart and removed in onStop,
 * and each snapshot rebuilds both the parks list and the rows.
 */
package com.jalvetro.biscayne.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.jalvetro.biscayne.R;
import com.jalvetro.helpers.FirebaseHelper;
import com.jalvetro.models.FirebasePark;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VisitedParksListActivity extends SortableListBaseActivity
{
    private DatabaseReference visitedParksDbReference;
    private ValueEventListener visitedParksValueEventListener;

    /**
     * Must stay in the same order as the rows, since a click uses its position to pick the park;
     * updateData sorts it in place to keep that true.
     */
    private List<FirebasePark> parks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setTitle(R.string.checked_into_parks);
        this.headerLabel.setText(R.string.n_parks);

        // a visited park has no date or verification to sort by
        this.toggleAlphaSort.setVisibility(View.GONE);
        this.toggleMostRecent.setVisibility(View.GONE);
        this.toggleVerified.setVisibility(View.GONE);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position indexes parks directly, which holds because the rows were built from
                // parks after it was sorted.
                startActivity(SingleParkCheckInListActivity.buildIntent(VisitedParksListActivity.this, parks.get(position)));
            }
        });

        this.visitedParksDbReference = FirebaseHelper.getCurrentUserVisitedParksListRef();
        // Keeps the visited parks synced to the local cache even while no listener is attached.
        this.visitedParksDbReference.keepSynced(true);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        this.visitedParksValueEventListener = this.visitedParksDbReference.addValueEventListener(
                new ValueEventListener()
                {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot)
                    {
                        // Cleared first so each snapshot replaces the list instead of adding to
                        // it.
                        parks.clear();

                        for (DataSnapshot visitedPark : dataSnapshot.getChildren())
                        {
                            // Each child is deserialised into a FirebasePark by its fields.
                            parks.add(visitedPark.getValue(FirebasePark.class));
                        }

                        updateData();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {}
                }
        );
    }

    @Override
    public void onStop()
    {
        super.onStop();

        if (this.visitedParksValueEventListener != null)
        {
            this.visitedParksDbReference.removeEventListener(this.visitedParksValueEventListener);
            this.visitedParksValueEventListener = null;
        }
    }

    @Override
    public void updateData()
    {
        Collections.sort(this.parks, new Comparator<FirebasePark>()
        {
            @Override
            public int compare(FirebasePark a, FirebasePark b)
            {
                // Case-insensitive, e.g. "biscayne" sorts before "Everglades".
                return a.name.compareToIgnoreCase(b.name);
            }
        });

        List<String> names = new ArrayList<>();
        for (FirebasePark park : this.parks)
        {
            names.add(park.name);
        }

        // Rows hold only the names; a new adapter replaces the old rows.
        this.listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
