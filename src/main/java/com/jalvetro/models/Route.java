/*
 * Describes a route by its order, name and description and holds its points of interest. That list
 * starts empty and is filled only when lazyLoadRelations asks a data source for this route's
 * points. The route's display colour is not stored; it is picked by id from a fixed palette.
 */
package com.jalvetro.models;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Route {

    // route row colours, picked by id (the route data carries no colour)
    private static final String[] ROUTE_COLORS = { "#1565C0", "#2E7D32", "#EF6C00", "#6A1B9A", "#C62828", "#00838F" };

    /**
     * Empty, never null, until loaded. The getter hands out this list itself.
     */
    private List<PointOfInterest> pointsOfInterest = new ArrayList<>();
    private long id;
    private long displayOrder;
    private String name;
    private String contentDescription;

    private Date createdAt;
    private Date updatedAt;

    public Route() {

    }

    public Route(long id, long displayOrder, String name, String description, Date createdAt, Date updatedAt) {
        this();
        this.id = id;
        this.displayOrder = displayOrder;
        this.name = name;
        // The description argument is stored as contentDescription.
        this.contentDescription = description;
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

    public String getContentDescription() {
        return contentDescription;
    }

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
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

    public List<PointOfInterest> getPointsOfInterest() {
        return pointsOfInterest;
    }

    public int getRouteColor(Context context) {
        // The id modulo the palette size picks the colour, e.g. id 8 gives 8 % 6 = 2, the third
        // entry, and id -8 also gives 2 through Math.abs. The context is not read.
        return Color.parseColor(ROUTE_COLORS[(int) (Math.abs(getId()) % ROUTE_COLORS.length)]);
    }

    public void lazyLoadRelations(ContentDataSource dataSource) {
        // Replaces the whole list with what the data source returns for this route; earlier
        // references to the old list keep the old contents.
        pointsOfInterest = dataSource.getPOIs(this);
    }

}
