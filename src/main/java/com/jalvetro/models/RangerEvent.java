/*
 * Models a scheduled ranger event with a location, start and end times, descriptive text fields,
 * and lists of images, symbols, related points of interest and accomplishments. Scalar fields come
 * from the constructors or setters. lazyLoadRelations later fills three of the lists from a
 * ContentDataSource. Display helpers turn the stored data into text: getTimeText formats the time
 * range in a given zone, getLocationString prefers the address and falls back to coordinates when
 * isInPark holds, and getDescriptionMarkdown renders the description. Identity rests only on id,
 * which equals, hashCode and both index URL builders read.
 */
package com.jalvetro.models;

import android.content.Context;
import android.util.Log;

import com.jalvetro.helpers.ViewUtils;
import com.mapbox.mapboxsdk.geometry.LatLng;

import in.uncod.android.bypass.Bypass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class RangerEvent {

    /**
     * The four lists start empty, so their getters return non-null lists until a setter replaces
     * them; hasImages and hasSymbols still guard against a null passed to a setter later.
     */
    private ArrayList<Image> images = new ArrayList<>();
    private ArrayList<Symbol> symbols = new ArrayList<>();
    private ArrayList<PointOfInterest> relatedPointsOfInterest = new ArrayList<>();
    private ArrayList<Accomplishment> accomplishments = new ArrayList<>();
    private long id;
    private String name;
    private long displayOrder;
    private String summary;
    private String contentDescription;
    private double latitude;
    private double longitude;
    private double altitude;
    private Date startAt;
    private Date endAt;

    private String fee;
    private String npsRating;
    private String address;
    private String contactInformation;
    private String eventType;
    private String tags;
    private String tripPlanningTags;

    private Date createdAt;
    private Date updatedAt;

    private Park park;

    public RangerEvent() {

    }

    /**
     * Fills every scalar field except createdAt and updatedAt. The lists keep their empty initial
     * values and park stays null, so isInPark is false until setPark is called.
     */
    public RangerEvent(long Id, long displayOrder, String name, String summary, String description, double latitude, double longtitude, double altitude, Date startAt, Date endAt, String fee, String npsRating, String address, String contactInformation, String eventType, String tags, String tripPlanningTags) {
        this();
        this.id = Id;
        this.name = name;
        this.displayOrder = displayOrder;
        this.summary = summary;
        this.contentDescription = description;
        this.latitude = latitude;
        this.longitude = longtitude;
        this.altitude = altitude;
        this.startAt = startAt;
        this.endAt = endAt;
        this.fee = fee;
        this.npsRating = npsRating;
        this.address = address;
        this.contactInformation = contactInformation;
        this.eventType = eventType;
        this.tags = tags;
        this.tripPlanningTags = tripPlanningTags;
    }

    /**
     * Delegates to the shorter constructor for the shared fields, then adds the two timestamps.
     */
    public RangerEvent(long Id, long displayOrder, String name, String summary, String description, double latitude, double longtitude, double altitude, Date startAt, Date endAt, String fee, String npsRating, String address, String contactInformation, String eventType, String tags, String tripPlanningTags, Date createdAt, Date updatedAt) {
        this(Id, displayOrder, name, summary, description, latitude, longtitude, altitude, startAt, endAt, fee, npsRating, address, contactInformation, eventType, tags,tripPlanningTags);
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

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public Date getStartAt() {
        return startAt;
    }

    public void setStartAt(Date startAt) {
        this.startAt = startAt;
    }

    public Date getEndAt() {
        return endAt;
    }

    public void setEndAt(Date endAt) {
        this.endAt = endAt;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getNpsRating() {
        return npsRating;
    }

    public void setNpsRating(String npsRating) {
        this.npsRating = npsRating;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContactInformation() {
        return contactInformation;
    }

    public void setContactInformation(String contactInformation) {
        this.contactInformation = contactInformation;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getTripPlanningTags() {
        return tripPlanningTags;
    }

    /**
     * Splits on commas and any whitespace around them, so "hike, kids ,night" gives [hike, kids,
     * night]. A null string gives an empty mutable list. Otherwise the list from Arrays.asList is
     * fixed-size, and an empty string yields one empty element.
     */
    public List<String> getTripPlanningTagList() {
        return tripPlanningTags == null ? new ArrayList<String>() : Arrays.asList(tripPlanningTags.split("\\s*,\\s*"));
    }

    public void setTripPlanningTags(String tripPlanningTags) {
        this.tripPlanningTags = tripPlanningTags;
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

    public ArrayList<Image> getImages() {
        return images;
    }

    public void setImages(ArrayList<Image> images) {
        this.images = images;
    }

    public ArrayList<Symbol> getSymbols() {
        return symbols;
    }

    public void setSymbols(ArrayList<Symbol> symbols) {
        this.symbols = symbols;
    }

    public ArrayList<PointOfInterest> getRelatedPointsOfInterest() {
        return relatedPointsOfInterest;
    }

    public void setRelatedPointsOfInterest(ArrayList<PointOfInterest> relatedPointsOfInterest) {
        this.relatedPointsOfInterest = relatedPointsOfInterest;
    }

    public Park getPark() {
        return park;
    }

    public void setPark(Park park) {
        this.park = park;
    }

    public ArrayList<Accomplishment> getAccomplishments() {
        return accomplishments;
    }

    public void setAccomplishments(ArrayList<Accomplishment> accomplishments) {
        this.accomplishments = accomplishments;
    }

    /**
     * Builds a fresh LatLng on each call from latitude, longitude and altitude; isInPark tests
     * this point against the park bounds.
     */
    public LatLng getLatLng() {
        return new LatLng(getLatitude(), getLongitude(), getAltitude());
    }

    /**
     * True only when a park is set, its bounds contain the event point, and the point is not
     * exactly 0.0, 0.0. An unset coordinate pair that happens to fall inside the bounds is
     * therefore treated as outside.
     */
    public boolean isInPark() {
        boolean value = false;
        if (getPark() != null)
            value = getPark().getBounds().contains(getLatLng());

        if (value && getLatitude() == 0.0 && getLongitude() == 0.0)
            value = false;

        return value;
    }

    public boolean hasImages() {
        return getImages() != null && !getImages().isEmpty();
    }

    public boolean hasImage() {
        return hasImages();
    }

    public boolean hasSymbols() {
        return getSymbols() != null && !getSymbols().isEmpty();
    }

    /**
     * Joins each symbol's icon text with single spaces, and trim drops the trailing space; an
     * empty list gives an empty string. The symbols list must be non-null here.
     */
    public String getSymbolText(Context context) {
        StringBuilder sb = new StringBuilder();
        for (Symbol symbol : getSymbols()) {
            sb.append(symbol.getIconText(context));
            sb.append(" ");
        }
        return sb.toString().trim();
    }

    /**
     * Both ends are truncated to midnight in the given zone only to decide whether the event
     * starts and ends on the same calendar day. The output itself formats the untruncated times.
     */
    public String getTimeText(TimeZone timeZone) {
        // A missing start or end leaves its value at 0. Two missing ends therefore compare equal
        // and take the same-day branch, while one missing end never matches a real day.
        long beginTime = 0, endTime = 0;
        if (getStartAt() != null) {
            Calendar beginCalender = Calendar.getInstance(timeZone);
            beginCalender.setTimeInMillis(getStartAt().getTime());
            beginCalender.set(Calendar.HOUR_OF_DAY, 0);
            beginCalender.set(Calendar.MINUTE, 0);
            beginCalender.set(Calendar.SECOND, 0);
            beginCalender.set(Calendar.MILLISECOND, 0);
            beginTime = beginCalender.getTimeInMillis();
        }
        if (getEndAt() != null) {
            Calendar endCalender = Calendar.getInstance(timeZone);
            endCalender.setTimeInMillis(getEndAt().getTime());
            endCalender.set(Calendar.HOUR_OF_DAY, 0);
            endCalender.set(Calendar.MINUTE, 0);
            endCalender.set(Calendar.SECOND, 0);
            endCalender.set(Calendar.MILLISECOND, 0);
            endTime = endCalender.getTimeInMillis();
        }

        String beginString;
        String endString;

        // Same day: the end shows only time and zone. For example, a start at 9:00 and an end at
        // 10:30 on one day give weekday, month, day and 9:00 AM, an en dash, then 10:30 AM and the
        // zone. On different days the end also shows month and day.
        if (beginTime == endTime) {
            SimpleDateFormat sdf1 = new SimpleDateFormat("EEE, LLL d, h:mm a", Locale.US);
            sdf1.setTimeZone(timeZone);
            SimpleDateFormat sdf2 = new SimpleDateFormat("h:mm a z", Locale.US);
            sdf2.setTimeZone(timeZone);
            beginString = getStartAt() == null ? "" : sdf1.format(getStartAt());
            endString = getEndAt() == null ? "" : sdf2.format(getEndAt());
        } else {
            SimpleDateFormat sdf1 = new SimpleDateFormat("EEE, LLL d, h:mm a", Locale.US);
            sdf1.setTimeZone(timeZone);
            SimpleDateFormat sdf2 = new SimpleDateFormat("LLL d, h:mm a z", Locale.US);
            sdf2.setTimeZone(timeZone);
            beginString = getStartAt() == null ? "" : sdf1.format(getStartAt());
            endString = getEndAt() == null ? "" : sdf2.format(getEndAt());
        }
        // The en dash is added only when an end string exists, so a missing end yields just the
        // formatted start, and a missing start with an end yields a leading dash.
        return beginString + (endString.isEmpty() ? "" : "\u2013") + endString;
    }

    /**
     * Priority: a non-blank address, then hemisphere-tagged coordinates if isInPark holds,
     * otherwise an empty string. For latitude 44.5 and longitude -110.25 the coordinate form is N
     * 44.500000, W 110.250000.
     */
    public String getLocationString() {
        String address;
        if (!ViewUtils.checkBlank(getAddress())) {
            address = getAddress();
        } else if (isInPark()) {
            StringBuffer sb = new StringBuffer();
            if (getLatitude() >= 0) {
                sb.append("N ");
            } else {
                sb.append("S ");
            }
            sb.append(String.format("%.6f", Math.abs(getLatitude())));
            sb.append(", ");
            // Longitude uses a strict comparison, so exactly 0 is labelled W, while a latitude of
            // exactly 0 is labelled N.
            if (getLongitude() > 0) {
                sb.append("E ");
            } else {
                sb.append("W ");
            }
            sb.append(String.format("%.6f", Math.abs(getLongitude())));
            address = sb.toString();
        } else {
            address = "";
        }
        return address;
    }

    /**
     * Widens the event window by 20 minutes (1,200,000 ms) on each side: for an event from 10:00
     * to 11:00, times from 9:40 through 11:20 return true. Both startAt and endAt must be set.
     */
    public boolean isInTimeFrame(Calendar c) {
        //give a 20 minute buffer
        return c.getTimeInMillis() + 20 * 60 * 1000 >= getStartAt().getTime() &&
                c.getTimeInMillis() - 20 * 60 * 1000 <= getEndAt().getTime();
    }

    /**
     * True when any of address, fee, event type or rating is non-blank; summary, description and
     * contact information are not considered.
     */
    public boolean hasDetails() {
        return !ViewUtils.checkBlank(getAddress()) ||
                !ViewUtils.checkBlank(getFee()) ||
                !ViewUtils.checkBlank(getEventType()) ||
                !ViewUtils.checkBlank(getNpsRating());
    }

    /**
     * Starts from the raw description and replaces it with the Bypass-rendered spannable. If
     * rendering throws, the raw text is returned and a warning is logged.
     */
    public CharSequence getDescriptionMarkdown() {
        Bypass bypass = new Bypass();
        CharSequence cs = getContentDescription();
        try {
            cs = bypass.markdownToSpannable(getContentDescription());
        } catch (Exception e) {
            Log.w("RangerEvent", "unable to convert from markdown: " + getContentDescription());
        }
        return cs;
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests on id alone. hashCode derives from the web URL, which also depends only
        // on id, so equal events hash alike.
        return o instanceof RangerEvent && ((RangerEvent) o).getId() == getId();
    }

    @Override
    public int hashCode() {
        return getWebIndexUrlString().hashCode();
    }

    /**
     * Replaces the symbols, related points of interest and images with what the data source
     * returns for this event; accomplishments and park are left as they are. Each cast needs the
     * result to be an ArrayList, or a ClassCastException is thrown.
     */
    public void lazyLoadRelations(ContentDataSource dataSource) {
        setSymbols((ArrayList<Symbol>) dataSource.getSymbols(this));
        setRelatedPointsOfInterest((ArrayList<PointOfInterest>) dataSource.getRelatedPOIs(this));
        setImages((ArrayList<Image>) dataSource.getImages(this));
    }

    /**
     * Builds the app-index URI from the package name and id, mirroring the path used by
     * getWebIndexUrlString.
     */
    public String getAppIndexUrlString(Context context) {
        return "android-app://" + context.getPackageName() + "/http/www.parkguide.example/park/ranger_event/" + getId();
    }

    public String getWebIndexUrlString() {
        return "https://www.parkguide.example/park/ranger_event.html?id=" + getId();
    }

}
