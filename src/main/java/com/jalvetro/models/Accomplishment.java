/*
 * Models an accomplishment that links an item and a badge to a park, with a category, points
 * earned and creation and update times. Identity rests either on the database id or on a string
 * built from the category, the park id and the badge and item id strings. equals and hashCode both
 * use that string.
 */
package com.jalvetro.models;

import java.util.Date;

public class Accomplishment {
    private long id;
    private int pointsEarned;
    private String category;
    private long parkId;
    private Item item;
    private Badge badge;

    private Date createdAt;
    private Date updatedAt;

    public Accomplishment() {
        super();
    }

    public Accomplishment(long id, int pointsEarned, String category, long parkId, Item item,
            Badge badge) {
        this();
        this.id = id;
        this.pointsEarned = pointsEarned;
        this.category = category;
        this.parkId = parkId;
        this.item = item;
        this.badge = badge;
    }

    public Accomplishment(long id, int pointsEarned, String category, long parkId, Item item,
            Badge badge, Date createdAt, Date updatedAt) {
        this(id, pointsEarned, category, parkId, item, badge);
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public long getId() {
        return id;
    }

    public int getPointsEarned() {
        return pointsEarned;
    }

    public void setPointsEarned(int pointsEarned) {
        this.pointsEarned = pointsEarned;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public long getParkId() {
        return parkId;
    }

    public void setParkId(long parkId) {
        this.parkId = parkId;
    }

    public Badge getBadge() {
        return badge;
    }

    public void setBadge(Badge badge) {
        this.badge = badge;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Verified once the points reach 50: 49 points is not verified, 50 is.
     */
    public boolean isVerified() {
        return getPointsEarned() >= 50;
    }

    /**
     * A null category appends "null", while a missing badge or item adds nothing, so unsaved
     * objects with the same fields produce the same string.
     */
    private String getIdString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getCategory());
        buffer.append(getParkId());
        if (getBadge() != null) {
            buffer.append(getBadge().getIdString());
        }

        if (getItem() != null) {
            buffer.append(getItem().getIdString());
        }

        return buffer.toString();
    }

    /**
     * Joins the badge text and the item name with ", " only when both are present. "Visited" and
     * "Falls" give "Visited, Falls"; with no badge, the result is just the item name.
     */
    public String getTitle() {
        StringBuffer buffer = new StringBuffer();
        if (getBadge() != null) {
            buffer.append(getBadge().getText());
        }

        if (getItem() != null) {
            String itemName = getItem().getName();
            if (itemName != null) {
                buffer.append(buffer.length() > 0 ? ", " : "");
                buffer.append(itemName);
            }
        }

        return buffer.toString();
    }

    /**
     * Equal when this id is non-zero and matches the other object's id, or when the two id strings
     * match. The string check is what lets unsaved objects with id 0 compare equal.
     */
    public boolean equals(Object object) {
        return object instanceof Accomplishment
                && (getId() != 0 && ((Accomplishment) object).getId() == getId() || ((Accomplishment) object)
                        .getIdString().equals(getIdString()));
    }

    /**
     * Hashed from the id string only, not from the id.
     */
    public int hashCode() {
        return getIdString().hashCode();
    }
}
