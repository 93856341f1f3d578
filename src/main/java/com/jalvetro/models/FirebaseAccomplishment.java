/*
 * Flat Firebase record for an Accomplishment. The constructor copies the park id, the badge image
 * and text, the item's id, class and name, and the points, and stores the dates as epoch
 * milliseconds. getAccomplishment rebuilds an Accomplishment, and @Exclude keeps it from being
 * written as a database property. @IgnoreExtraProperties makes reads skip stored keys that have no
 * matching field.
 */
package com.jalvetro.models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.Date;

@IgnoreExtraProperties
public class FirebaseAccomplishment {

    public long     parkId;
    public String   badgeImage;
    public String   badgeText;
    public long     itemId;
    public String   itemClass;
    public String   itemName;
    public int      points;
    public long     createdOn;
    public long     updatedOn;

    // Any class with Firebase database model class must have a no-argument constructor.
    public FirebaseAccomplishment() {

    }

    public FirebaseAccomplishment(Accomplishment accomplishment) {
        // The badge, item, createdAt and updatedAt of the source must all be non-null, because
        // each one is dereferenced.
        this.parkId      = accomplishment.getParkId();

        this.badgeImage  = accomplishment.getBadge().getImage();
        this.badgeText   = accomplishment.getBadge().getText();

        this.itemId      = accomplishment.getItem().getItemId();
        this.itemClass   = accomplishment.getItem().getItemClass();
        this.itemName    = accomplishment.getItem().getName();

        this.points      = accomplishment.getPointsEarned();
        this.createdOn   = accomplishment.getCreatedAt().getTime();
        this.updatedOn   = accomplishment.getUpdatedAt().getTime();
    }

    @Exclude
    public Accomplishment getAccomplishment() {
        // Only the stored fields survive the round trip. The first argument is 0L, the unstored
        // string arguments are empty, and the badge reuses the accomplishment's points. A badge
        // text of "empty" is turned back into "", and the item's creation time is the
        // accomplishment's createdOn.
        return new Accomplishment(
                0L,
                points,
                "",
                parkId,
                new Item(
                        itemId,
                        itemClass,
                        itemName,
                        createdOn),
                new Badge(
                        points,
                        "",
                        "empty".equals(badgeText) ? "" : badgeText,
                        badgeImage,
                        ""),
                new Date(createdOn),
                new Date(updatedOn));
    }

}
