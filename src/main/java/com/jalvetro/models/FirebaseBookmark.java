/*
 * Firebase record for a bookmarked item. getItem, excluded from serialization, rebuilds an Item
 * from the stored id, class, name and creation time in milliseconds. parkId is stored but not
 * passed to the Item.
 */
package com.jalvetro.models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class FirebaseBookmark {

    public long     parkId;
    public long     itemId;
    public String   itemClass;
    public String   itemName;
    public long     createdOn;

    @Exclude
    public Item getItem() {
        return new Item(itemId, itemClass, itemName, createdOn);
    }

}
