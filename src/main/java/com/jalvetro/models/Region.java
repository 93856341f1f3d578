/*
 * Names a region with an id and a display order. Two regions are equal when their ids match,
 * whatever their other fields, and hashCode folds that same id, so regions behave as keys in hash
 * sets and maps.
 */
package com.jalvetro.models;

import android.content.Context;

import java.util.Date;

public class Region {

    private long id;
    private long displayOrder;
    private String name;

    private Date createdAt;
    private Date updatedAt;

    public Region() {

    }

    public Region(long id, long displayOrder, String name, Date createdAt, Date updatedAt) {
        this();
        this.id = id;
        this.displayOrder = displayOrder;
        this.name = name;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(long displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Puts the content area's readable name before the region name with an en dash, e.g. area
     * "Bay" and region "North" give "Bay – North". With no area, only the region name is returned.
     */
    public String getLongName(ContentArea contentArea, Context context) {
        if (contentArea == null)
            return getName();

        return contentArea.getHumanName(context) + " \u2013 " + getName();
    }

    @Override
    public boolean equals(Object o) {
        // Only the id counts, so two copies loaded at different times with different names are
        // still equal.
        return o instanceof Region && ((Region) o).getId() == getId();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does, which keeps it
        // consistent with equals.
        return (int) (getId() ^ (getId() >>> 32));
    }

}
