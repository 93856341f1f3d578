/*
 * A reference to a point of interest or a ranger event, identified by an item id and a class
 * string. The class string is Class.toString() output, such as "class
 * com.jalvetro.models.PointOfInterest", and isPointOfInterest and isRangerEvent compare against
 * it. The referenced object is either passed to a constructor or fetched with lazyLoadRelatedItem.
 * getName and getParkId read through that object when no name was stored.
 */
package com.jalvetro.models;

public class Item {
    private long            id;
    private long            tripPlanId;
    private long            itemId;
    private String          itemClass;
    private String          itemName;
    /**
     * Kept as a nullable Long so "not set" is null. Only the four-argument constructor sets it.
     */
    private Long            createdOn = null;
    private PointOfInterest poi;
    private RangerEvent     rangerEvent;
 
    public Item() {

    }

    public Item(long itemId, String itemClass) {
        this();
        this.itemId = itemId;
        this.itemClass = itemClass;
    }

    public Item(long itemId, String itemClass, String itemName, long createdOn) {
        this();
        this.itemId = itemId;
        this.itemClass = itemClass;
        this.itemName = itemName;
        this.createdOn = createdOn;
    }

    public Item(long id, long itemId, String itemClass) {
        this(itemId, itemClass);
        this.id = id;
    }

    public Item(PointOfInterest poi) {
        this();
        this.poi = poi;
        this.itemId = poi.getId();
        // Class.toString() yields "class " plus the runtime class name, so an instance of a
        // subclass would not match isPointOfInterest.
        this.itemClass = poi.getClass().toString();
    }

    public Item(RangerEvent rangerEvent) {
        this();
        this.rangerEvent = rangerEvent;
        this.itemId = rangerEvent.getId();
        this.itemClass = rangerEvent.getClass().toString();
    }

    public long getId() {
        return id;
    }

    public long getTripPlanId() {
        return tripPlanId;
    }

    public void setTripPlanId(long tripPlanId) {
        this.tripPlanId = tripPlanId;
    }

    public long getItemId() {
        return itemId;
    }

    public Long getCreatedOn() {
        return createdOn;
    }

    public String getItemClass() {
        return itemClass;
    }

    protected String getIdString() {
        // For item id 42 of a point of interest, this gives "42-class
        // com.jalvetro.models.PointOfInterest". equals and hashCode use only this string, so the
        // id and tripPlanId fields do not affect identity.
        return String.valueOf(getItemId()) + "-" + getItemClass();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Item && ((Item)o).getIdString().equals(getIdString());
    }

    @Override
    public int hashCode() {
        return getIdString().hashCode();
    }

    public RangerEvent getRangerEvent() {
        return rangerEvent;
    }

    public PointOfInterest getPointOfInterest() {
        return poi;
    }

    public boolean isPointOfInterest() {
        return PointOfInterest.class.toString().equalsIgnoreCase(getItemClass());
    }

    public boolean isRangerEvent() {
        return RangerEvent.class.toString().equalsIgnoreCase(getItemClass());
    }

    public String getName() {
        // A stored name takes priority. Otherwise the related object for the matching class must
        // already be loaded, or this throws. A class matching neither type gives null.
        return itemName != null ? itemName : isRangerEvent() ? getRangerEvent().getName() : isPointOfInterest() ? getPointOfInterest().getName() : null;
    }

    public long getParkId() {
        // The related object and its park must be loaded for the matching class. For any other
        // class the result is 0.
        return isRangerEvent() ? getRangerEvent().getPark().getId() : isPointOfInterest() ? getPointOfInterest().getPark().getId() : 0;
    }

    /**
     * Replaces the related field with whatever the data source returns for the item id. For a
     * class string matching neither type it does nothing.
     */
    public void lazyLoadRelatedItem(ContentDataSource dataSource){
        if (this.isPointOfInterest())
            poi = dataSource.findPOI(this.getItemId());
        else if (this.isRangerEvent())
            rangerEvent = dataSource.findRangerEvent(this.getItemId());
    }
}
