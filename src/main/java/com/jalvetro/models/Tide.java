package com.jalvetro.models;

import java.util.Date;

/**
 * Holds one tide entry: the day as a Date, its time, a high or low marker and a height as text,
 * plus change times and an optional link to a point of interest.
 */
public class Tide {

    private long id;
    private Date eventOn;
    private String time;
    /**
     * Filled from the constructor's highLow argument; nothing here limits it to particular values.
     */
    private String highlow;
    /**
     * Kept as a string; nothing in this class turns it into a number.
     */
    private String height;

    private Date createdAt;
    private Date updatedAt;

    private PointOfInterest pointOfInterest;

    public Tide() {

    }

    /**
     * The point of interest is not set here and stays null until setPointOfInterest is called.
     */
    public Tide(long id, Date eventOn, String time, String highLow, String height, Date createdAt, Date updatedAt) {
        this();
        this.id = id;
        this.eventOn = eventOn;
        this.time = time;
        this.highlow = highLow;
        this.height = height;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getEventOn() {
        return eventOn;
    }

    public void setEventOn(Date eventOn) {
        this.eventOn = eventOn;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getHighlow() {
        return highlow;
    }

    public void setHighlow(String highlow) {
        this.highlow = highlow;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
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

    public PointOfInterest getPointOfInterest() {
        return pointOfInterest;
    }

    public void setPointOfInterest(PointOfInterest pointOfInterest) {
        this.pointOfInterest = pointOfInterest;
    }

}
