/*
 * Keeps a list of the current user's check-ins in step with Firebase. While the activity is
 * started, a value listener on the user's accomplishments passes each new snapshot, with the park
 * read from the content database, to the subclass, which picks the accomplishments to show.
 * updateData then filters and sorts them by the inherited sort mode and fills the list view with
 * their titles. The listener is added in onStart and removed in onStop, so no updates arrive while
 * the activity is stopped.
 */
package com.jalvetro.biscayne.profile;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.jalvetro.helpers.FirebaseHelper;
import com.jalvetro.models.Accomplishment;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.Park;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class CheckInListBaseActivity extends SortableListBaseActivity
{
    private DatabaseReference accomplishmentsDbReference;
    /**
     * Non-null only between onStart and onStop; onStop uses it to tell whether a listener is
     * registered.
     */
    private ValueEventListener accomplishmentsValueEventListener;

    /**
     * Replaced, not merged, on each snapshot, and empty until the first one arrives, so an earlier
     * updateData shows an empty list.
     */
    private List<Accomplishment> accomplishments = new ArrayList<>();

    /**
     * Override this method to pick the check-ins the list shows
     *
     * @param snapshot the user's accomplishments
     * @param currentPark the park of this app
     * @return the check-ins to list
     */
    protected abstract List<Accomplishment> onAccomplishmentsDataChange(DataSnapshot snapshot, Park currentPark);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.accomplishmentsDbReference = FirebaseHelper.getCurrentUserAccomplishmentsListRef();
        // keepSynced keeps this location synced to the local cache even while no listener is
        // attached, so data is on hand when the listener is added again.
        this.accomplishmentsDbReference.keepSynced(true);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        this.accomplishmentsValueEventListener = this.accomplishmentsDbReference.addValueEventListener(
                new ValueEventListener()
                {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot)
                    {
                        // The park is read again on every snapshot, opening and closing the
                        // content database each time.
                        ContentDataSource ds = new ContentDataSource(CheckInListBaseActivity.this);
                        ds.open();
                        Park park = ds.getPark();
                        ds.close();

                        accomplishments = onAccomplishmentsDataChange(dataSnapshot, park);
                        // Runs on every snapshot, so the rows follow the latest data in the
                        // current sort mode.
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

        if (this.accomplishmentsValueEventListener != null)
        {
            this.accomplishmentsDbReference.removeEventListener(this.accomplishmentsValueEventListener);
            this.accomplishmentsValueEventListener = null;
        }
    }

    @Override
    public void updateData()
    {
        // The modes reduce to two flags: both VERIFIED_ONLY modes set verifiedOnly and both
        // MOST_RECENT modes set mostRecent, e.g. MOST_RECENT_SORT_VERIFIED_ONLY sets both; every
        // other mode sorts all entries alphabetically.
        boolean verifiedOnly = this.sortMode == SortMode.ALPHA_SORT_VERIFIED_ONLY
                || this.sortMode == SortMode.MOST_RECENT_SORT_VERIFIED_ONLY;
        boolean mostRecent = this.sortMode == SortMode.MOST_RECENT_SORT
                || this.sortMode == SortMode.MOST_RECENT_SORT_VERIFIED_ONLY;

        // Filters into a new list so accomplishments keeps every entry and a later mode change can
        // show unverified ones again.
        List<Accomplishment> shown = new ArrayList<>();
        for (Accomplishment accomplishment : this.accomplishments)
        {
            if (!verifiedOnly || accomplishment.isVerified())
            {
                shown.add(accomplishment);
            }
        }

        if (mostRecent)
        {
            Collections.sort(shown, new Comparator<Accomplishment>()
            {
                @Override
                public int compare(Accomplishment a, Accomplishment b)
                {
                    // Compares b to a, so the newest createdAt comes first.
                    return b.getCreatedAt().compareTo(a.getCreatedAt());
                }
            });
        }
        else
        {
            Collections.sort(shown, new Comparator<Accomplishment>()
            {
                @Override
                public int compare(Accomplishment a, Accomplishment b)
                {
                    // Sorts by the item's name ignoring case, while the rows show each
                    // accomplishment's title.
                    return a.getItem().getName().compareToIgnoreCase(b.getItem().getName());
                }
            });
        }

        List<String> titles = new ArrayList<>();
        for (Accomplishment accomplishment : shown)
        {
            titles.add(accomplishment.getTitle());
        }

        // A new adapter each time replaces all the old rows.
        this.listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }
}
