/*
 * Shows the signed-in user's profile: a name, a points total, a badge, and counts of distinct
 * parks and check-ins, filled from the user's accomplishments list in the Firebase Realtime
 * Database. onCreate gets the database reference and keeps it synced, and onCreateView binds the
 * views with ButterKnife and sets starting values. onStart attaches a value listener whose
 * callback rebuilds every total from the whole snapshot, and onStop detaches it. The listener is
 * kept in a field so that onStop removes exactly the one onStart added, which means start and stop
 * calls must pair up.
 */
package com.jalvetro.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvetro.biscayne.R;
import com.jalvetro.biscayne.profile.VisitedParksListActivity;
import com.jalvetro.helpers.FirebaseHelper;
import com.jalvetro.models.Accomplishment;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.FirebaseAccomplishment;
import com.jalvetro.models.Park;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyProfileFragment extends Fragment {

    /**
     * Set once in onCreate and reused by onStart to attach the listener and by onStop to remove
     * it.
     */
    private DatabaseReference accomplishmentsDbReference;
    /**
     * Holds the listener added in onStart, or null when none is attached; onStop relies on that
     * null.
     */
    private ValueEventListener accomplishmentsValueEventListener;

    @BindView(R.id.full_name)
    TextView fullNameTv;
    @BindView(R.id.points_tv)
    TextView pointsTv;
    @BindView(R.id.badge_image_view)
    ImageView badgeImageView;
    @BindView(R.id.badge_label_tv)
    TextView badgeLabelTv;

    @BindView(R.id.number_of_parks_tv)
    TextView numberOfParksTv;
    @BindView(R.id.number_of_check_ins_tv)
    TextView numberOfCheckInsTv;

    @BindView(R.id.btn_visits_by_park)
    Button btnVisitsByPark;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        accomplishmentsDbReference = FirebaseHelper.getCurrentUserAccomplishmentsListRef();
        // Asks the Firebase client to keep this location cached and current even while no listener
        // is attached, so a later onStart can show data without waiting for a fresh download.
        accomplishmentsDbReference.keepSynced(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2130968674, container, false);
        ButterKnife.bind(this, view);

        // Placeholder text only; the first onDataChange replaces it through onScoreUpdate.
        pointsTv.setText("0 points");
        fullNameTv.setText(getUserName());

        badgeImageView.setImageDrawable(getResources().getDrawable(2130837626));
        badgeLabelTv.setText(2131427547);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Firebase calls onDataChange once with the current data right after registration and
        // again after each change. Every call starts its totals at zero, so nothing carries over
        // between calls.
        accomplishmentsValueEventListener = accomplishmentsDbReference.addValueEventListener(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The current park is read from the local content store on every callback,
                        // and the store is opened and closed around that single read.
                        ContentDataSource dataSource = new ContentDataSource(getContext());
                        dataSource.open();
                        Park park = dataSource.getPark();
                        dataSource.close();

                        int score = 0;
                        int numCheckIns = 0;
                        List<Accomplishment> accomplishments = new ArrayList<>();
                        Set<Long> parkIdSet = new HashSet<>();
                        // The snapshot has two levels: each child is one accomplishment item, and
                        // each grandchild is one yearly entry of it. Every grandchild counts as
                        // one check-in, so two items with 3 and 1 entries give 4 check-ins.
                        for (DataSnapshot itemAccomplishments : dataSnapshot.getChildren()) {
                            // Add the park id only once per accomplishment.
                            boolean isParkIdAddedForThisAccomplishment = false;

                            for (DataSnapshot yearAccomplishment : itemAccomplishments.getChildren()) {
                                numCheckIns++;

                                FirebaseAccomplishment firebaseAccomplishment =
                                        yearAccomplishment.getValue(FirebaseAccomplishment.class);

                                // Only the first entry's park id is taken per item. The set then
                                // merges equal ids across items, so two items at the same park
                                // count as one park.
                                if (!isParkIdAddedForThisAccomplishment) {
                                    Long parkId = firebaseAccomplishment.parkId;
                                    parkIdSet.add(parkId);
                                    isParkIdAddedForThisAccomplishment = true;
                                }

                                // Add accomplishments and points for the current park.
                                if (firebaseAccomplishment.parkId == park.getId()) {
                                    accomplishments.add(firebaseAccomplishment.getAccomplishment());
                                    // Points add up over the current park's entries only; entries
                                    // worth 10 and 25 there give a score of 35.
                                    score += firebaseAccomplishment.points;
                                }
                            }
                        }

                        // The views are updated only after the loop, so they always show totals
                        // from one complete snapshot.
                        onNumberOfCheckInsCounted(numCheckIns);
                        onNumberOfParksCounted(parkIdSet.size());
                        onScoreUpdate(score);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    @OnClick(R.id.btn_visits_by_park)
    public void goToCheckInsByParkScreen() {
        startActivity(new Intent(getActivity(), VisitedParksListActivity.class));
    }

    private void onNumberOfParksCounted(int numParks) {
        numberOfParksTv.setText(String.valueOf(numParks));
    }

    private void onNumberOfCheckInsCounted(int count) {
        numberOfCheckInsTv.setText(String.valueOf(count));
    }

    private void onScoreUpdate(int score) {
        // The string resource is used as a format pattern, with the score as its single argument.
        String formattedText = String.format(getString(2131428245), score);
        pointsTv.setText(formattedText);
    }

    @Override
    public void onStop() {
        super.onStop();

        // The null check skips removal when no listener is attached, and clearing the field
        // afterwards stops a second onStop from removing it again.
        if (accomplishmentsValueEventListener != null) {
            accomplishmentsDbReference.removeEventListener(accomplishmentsValueEventListener);
            accomplishmentsValueEventListener = null;
        }
    }

    /**
     * Returns the display name, or the email if the name is empty, or "Anonymous user" when nobody
     * is signed in or both are empty; TextUtils.isEmpty treats null as empty.
     */
    private String getUserName() {
        FirebaseUser user = FirebaseHelper.getUser();
        String userName;

        if (user == null) {
            userName = "Anonymous user";
        } else {
            userName = user.getDisplayName();
            if (TextUtils.isEmpty(userName)) {
                userName = user.getEmail();
                if (TextUtils.isEmpty(userName)) {
                    userName = "Anonymous user";
                }
            }
        }

        return userName;
    }
}
