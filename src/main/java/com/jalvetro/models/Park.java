/*
 * Holds one park's settings: a name, a time zone as text, the name and version of a database, a
 * map centre, a bounding box given as four edges, a colour string, and publication and change
 * times. Besides plain accessors it derives an id string, a TimeZone from the text, and Mapbox
 * LatLngBounds and LatLng objects from the coordinates. Every field is filled by one constructor
 * that takes them all. The id has a getter but no setter.
 */
package com.jalvetro.models;

import android.content.Context;

import com.jalvetro.helpers.ViewUtils;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

public class Park {

    private long id;
    private String name;
    private String timeZoneString;
    private String dbName;
    private String dbVersion;
    private double centerLatitude;
    private double centerLongitude;
    private double topLatitude;
    private double leftLongitude;
    private double bottomLatitude;
    private double rightLongitude;
    private String color;

    private Date publishedAt;
    private Date createdAt;
    private Date updatedAt;

    /**
     * The argument order differs from the field order: dbVersion comes before dbName, and timeZone
     * is the raw string. Callers must pass the values in this order.
     */
    public Park(long id, String name, String timeZone, String dbVersion, String dbName, double centerLatitude, double centerLongitude, double topLatitude, double leftLongitude, double bottomLatitude, double rightLongitude, String color, Date publishedAt, Date createdAt, Date updatedAt) {
        this.id = id;
        this.name = name;
        this.timeZoneString = timeZone;
        this.dbVersion = dbVersion;
        this.dbName = dbName;
        this.centerLatitude = centerLatitude;
        this.centerLongitude = centerLongitude;
        this.topLatitude = topLatitude;
        this.leftLongitude = leftLongitude;
        this.bottomLatitude = bottomLatitude;
        this.rightLongitude = rightLongitude;
        this.color = color;
        this.publishedAt = publishedAt;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public long getId() {
        return id;
    }

    /**
     * The id in decimal, e.g. 42 gives "42".
     */
    public String getIdString() {
        return String.valueOf(getId());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTimeZoneString() {
        return timeZoneString;
    }

    public void setTimeZoneString(String timeZoneString) {
        this.timeZoneString = timeZoneString;
    }

    /**
     * Falls back to the device default unless the trimmed string is one of
     * TimeZone.getAvailableIDs. The check matters because TimeZone.getTimeZone quietly returns GMT
     * for an unknown ID. For example, " America/Chicago " is trimmed and used, while "Mars/Base"
     * gives the default.
     */
    public TimeZone getTimeZone(Context context) {
        TimeZone timeZone = TimeZone.getDefault();
        if (!ViewUtils.checkBlank(getTimeZoneString())
                && Arrays.asList(TimeZone.getAvailableIDs()).contains(getTimeZoneString().trim())) {
            timeZone = TimeZone.getTimeZone(getTimeZoneString().trim());
        }
        return timeZone;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getDbVersion() {
        return dbVersion;
    }

    public void setDbVersion(String dbVersion) {
        this.dbVersion = dbVersion;
    }

    public double getCenterLatitude() {
        return centerLatitude;
    }

    public void setCenterLatitude(double centerLatitude) {
        this.centerLatitude = centerLatitude;
    }

    public double getCenterLongitude() {
        return centerLongitude;
    }

    public void setCenterLongitude(double centerLongitude) {
        this.centerLongitude = centerLongitude;
    }

    public double getTopLatitude() {
        return topLatitude;
    }

    public void setTopLatitude(double topLatitude) {
        this.topLatitude = topLatitude;
    }

    public double getLeftLongitude() {
        return leftLongitude;
    }

    public void setLeftLongitude(double leftLongitude) {
        this.leftLongitude = leftLongitude;
    }

    public double getBottomLatitude() {
        return bottomLatitude;
    }

    public void setBottomLatitude(double bottomLatitude) {
        this.bottomLatitude = bottomLatitude;
    }

    public double getRightLongitude() {
        return rightLongitude;
    }

    public void setRightLongitude(double rightLongitude) {
        this.rightLongitude = rightLongitude;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Date getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(Date publishedAt) {
        this.publishedAt = publishedAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * LatLngBounds.from takes north, east, south and west in that order, so top, right, bottom and
     * left map onto those.
     */
    public LatLngBounds getBounds() {
        return LatLngBounds.from(getTopLatitude(), getRightLongitude(), getBottomLatitude(), getLeftLongitude());
    }

    public LatLng getCenterLatLng() {
        return new LatLng(getCenterLatitude(), getCenterLongitude());
    }

}
