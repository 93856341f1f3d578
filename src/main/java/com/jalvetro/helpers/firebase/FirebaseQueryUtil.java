package com.jalvetro.helpers.firebase;

import com.jalvetro.models.Accomplishment;
import com.jalvetro.models.FirebaseAccomplishment;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.List;

public class FirebaseQueryUtil {

    /**
     * Get all Accomplishments
     *
     * @param snapshot the snapshot holding the accomplishments
     * @param shouldReturnOnlyVerifiedVisits whether only verified accomplishments are returned
     * @return the matching accomplishments
     */
    public static List<Accomplishment> getAllAccomplishments(DataSnapshot snapshot, boolean shouldReturnOnlyVerifiedVisits) {

        // A null parkId turns off the park filter.
        return FirebaseQueryUtil.getAccomplishmentsByPark(snapshot, null, shouldReturnOnlyVerifiedVisits);
    }

    /**
     * Get all Accomplishments for a single park
     *
     * @param snapshot the snapshot holding the accomplishments
     * @param parkId the park to filter by, or null for all parks
     * @param shouldReturnOnlyVerifiedVisits whether only verified accomplishments are returned
     * @return the matching accomplishments
     */
    public static List<Accomplishment> getAccomplishmentsByPark(DataSnapshot snapshot, Long parkId, boolean shouldReturnOnlyVerifiedVisits) {

        // Create the list
        List<Accomplishment> accomplishments = new ArrayList<>();

        // Loop through the individual accomplishments
        for(DataSnapshot itemAccomplishments : snapshot.getChildren()) {

            // Loop through the data
            for(DataSnapshot accomplishmentDataSnapshot : itemAccomplishments.getChildren()) {

                // Get the accomplishment
                FirebaseAccomplishment firebaseAccomplishment = accomplishmentDataSnapshot.getValue(FirebaseAccomplishment.class);

                // If we're not looking for all or if this is not the park we're looking for, continue
                if (parkId != null && firebaseAccomplishment.parkId != parkId.longValue()) {
                    // Compared as a primitive long, so the boxed Long's identity does not matter.
                    continue;
                }

                // Get the accomplishment
                Accomplishment accomplishment = firebaseAccomplishment.getAccomplishment();

                // See if it's a visit
                boolean isVisit = accomplishment.getPointsEarned() >= 2;

                // If it's only verified, check for that
                if (shouldReturnOnlyVerifiedVisits) {
                    // In verified mode the points rule is not applied: any verified accomplishment
                    // is returned, even one worth under 2 points.
                    if (accomplishment.isVerified()) {
                        accomplishments.add(accomplishment);
                    }
                }
                // Else if it's a visit, get it
                else if (isVisit) {
                    // Otherwise verification is not checked and only accomplishments worth 2 or
                    // more points count as visits: 1 point is skipped, 2 is kept.
                    accomplishments.add(accomplishment);
                }
            }
        }

        // Returns an empty list, never null, when nothing matches.
        return accomplishments;
    }
}
