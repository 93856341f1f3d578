package com.jalvetro.models;

import android.content.Context;
import android.util.Log;

import com.jalvetro.helpers.DbUtils;
import com.jalvetro.helpers.ViewUtils;
import com.mapbox.mapboxsdk.geometry.LatLng;

import in.uncod.android.bypass.Bypass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class PointOfInterest {

    private ArrayList<Image> images = new ArrayList<>();
    private ArrayList<Audio> audios = new ArrayList<>();
    private ArrayList<Video> videos = new ArrayList<>();
    private ArrayList<ContentArea> contentAreas = new ArrayList<>();
    private ArrayList<PointOfInterest> relatedPointsOfInterest = new ArrayList<>();
    private ArrayList<Stop> stops = new ArrayList<>();
    private ArrayList<Tide> tides = new ArrayList<>();
    private long id;
    private String name;
    private long displayOrder;
    private String summary;
    private String contentDescription;
    private double latitude;
    private double longitude;
    private double altitude;

    private String customView;
    private String layout;
    private String difficulty;
    private String distance;
    private String elevationGain;
    private String estimatedTime;
    private String trailType;
    private String hours;
    private String phone;
    private String address;
    private String tags;
    private String tripPlanningTags;

    private Date createdAt;
    private Date updatedAt;

    private Park park;
    private Region region;
    private Route route;

    public PointOfInterest() {

    }

    public PointOfInterest(long Id, long displayOrder, String name, String summary, String description, double latitude, double longtitude, double altitude, String customView, String layout, String difficulty, String distance, String elevationGain, String estimatedTime, String trailType, String hours, String phone, String address, String tags, String tripPlanningTags, Date createdAt, Date updatedAt) {
        this();
        this.id = Id;
        this.displayOrder = displayOrder;
        this.name = name;
        this.summary = summary;
        this.contentDescription = description;
        this.latitude = latitude;
        this.longitude = longtitude;
        this.altitude = altitude;
        this.customView = customView;
        this.layout = layout;
        this.difficulty = difficulty;
        this.distance = distance;
        this.elevationGain = elevationGain;
        this.estimatedTime = estimatedTime;
        this.trailType = trailType;
        this.hours = hours;
        this.phone = phone;
        this.address = address;
        this.tags = tags;
        this.tripPlanningTags = tripPlanningTags;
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

    public String getCustomView() {
        return customView;
    }

    public void setCustomView(String customView) {
        this.customView = customView;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getElevationGain() {
        return elevationGain;
    }

    public void setElevationGain(String elevationGain) {
        this.elevationGain = elevationGain;
    }

    public String getEstimatedTime() {
        return estimatedTime;
    }

    public void setEstimatedTime(String estimatedTime) {
        this.estimatedTime = estimatedTime;
    }

    public String getTrailType() {
        return trailType;
    }

    public void setTrailType(String trailType) {
        this.trailType = trailType;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public Park getPark() {
        return park;
    }

    public void setPark(Park park) {
        this.park = park;
    }

    public Region getRegion() {
        return region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public Route getRoute() {
        return route;
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    public boolean hasRoute() {
        return getRoute() != null;
    }

    public ArrayList<Image> getImages() {
        return images;
    }

    public boolean hasImages() {
        return getImages() != null && !getImages().isEmpty();
    }

    public ArrayList<PointOfInterest> getRelatedPointsOfInterest() {
        return relatedPointsOfInterest;
    }

    public ArrayList<Audio> getAudios() {
        return audios;
    }

    public ArrayList<Video> getVideos() {
        return videos;
    }

    public ArrayList<ContentArea> getContentAreas() {
        return contentAreas;
    }

    public void setContentAreas(ArrayList<ContentArea> contentAreas) {
        this.contentAreas = contentAreas;
    }

    /**
     * a point of interest is an ad when any of its content areas is commercial
     * @return true if one of its content areas is commercial
     */
    public boolean isCommercial() {
        if (getContentAreas() != null) {
            for (ContentArea contentArea : getContentAreas()) {
                if (contentArea.isCommercial())
                    return true;
            }
        }
        return false;
    }

    public String getContentAreaText(Context context) {
        StringBuilder sb = new StringBuilder();
        if (getContentAreas() != null) {
            for (ContentArea contentArea : getContentAreas()) {
                sb.append(ContentArea.getIconText(context, contentArea.getName()));
                sb.append(" ");
            }
        }
        return sb.toString().trim();
    }

    /**
     * summary followed by today's tides and today's shuttle stops, when there are any
     */
    public CharSequence getDetailedSummary(Context context) {
        StringBuilder sb = new StringBuilder();
        if (!ViewUtils.checkBlank(getSummary())) {
            sb.append(getSummary().trim());
        }

        ArrayList<String> tideTexts = new ArrayList<>();
        for (Tide tide : tides) {
            String text = join(" ", tide.getHighlow(), tide.getTime(), tide.getHeight());
            if (!text.isEmpty())
                tideTexts.add(text);
        }
        if (!tideTexts.isEmpty()) {
            appendLine(sb, "Tides today: " + join(", ", tideTexts.toArray(new String[tideTexts.size()])));
        }

        TimeZone timeZone = getPark() != null ? getPark().getTimeZone(context) : TimeZone.getDefault();
        int dayOfWeek = Calendar.getInstance(timeZone).get(Calendar.DAY_OF_WEEK);
        ArrayList<String> stopTimes = new ArrayList<>();
        for (Stop stop : stops) {
            if (!stop.isExpired() && stopsOn(stop, dayOfWeek) && !ViewUtils.checkBlank(stop.getTime()))
                stopTimes.add(stop.getTime().trim());
        }
        if (!stopTimes.isEmpty()) {
            appendLine(sb, "Stops today: " + join(", ", stopTimes.toArray(new String[stopTimes.size()])));
        }

        return sb.toString();
    }

    private static boolean stopsOn(Stop stop, int dayOfWeek) {
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                return stop.isSunday();
            case Calendar.MONDAY:
                return stop.isMonday();
            case Calendar.TUESDAY:
                return stop.isTuesday();
            case Calendar.WEDNESDAY:
                return stop.isWednesday();
            case Calendar.THURSDAY:
                return stop.isThursday();
            case Calendar.FRIDAY:
                return stop.isFriday();
            case Calendar.SATURDAY:
                return stop.isSaturday();
            default:
                return false;
        }
    }

    private static void appendLine(StringBuilder sb, String line) {
        if (sb.length() > 0)
            sb.append("\n");
        sb.append(line);
    }

    private static String join(String separator, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!ViewUtils.checkBlank(part)) {
                if (sb.length() > 0)
                    sb.append(separator);
                sb.append(part.trim());
            }
        }
        return sb.toString();
    }

    public LatLng getLatLng() {
        return new LatLng(getLatitude(), getLongitude(), getAltitude());
    }

    public boolean isInPark() {
        boolean value = false;
        if (getPark() != null)
            value = getPark().getBounds().contains(getLatLng());

        if (value && getLatitude() == 0.0 && getLongitude() == 0.0)
            value = false;

        return value;
    }

    public CharSequence getDescriptionMarkdown() {
        Bypass bypass = new Bypass();
        CharSequence cs = getContentDescription();
        try {
            cs = bypass.markdownToSpannable(getContentDescription());
        } catch (Exception e) {
            Log.w("PointOfInterest", "unable to convert from markdown: " + getContentDescription());
        }
        return cs;
    }

    public String getAppIndexUrlString(Context context) {
        return "android-app://" + context.getPackageName() + "/http/www.parkguide.example/park/point_of_interest/" + getId();
    }

    public String getWebIndexUrlString() {
        return "https://www.parkguide.example/park/point_of_interest.html?id=" + getId();
    }

    public void lazyLoadRelations(ContentDataSource dataSource) {
        setContentAreas((ArrayList<ContentArea>) dataSource.getContentAreas(this));
        lazyLoadImages(dataSource);
        audios = (ArrayList<Audio>) dataSource.getAudios(this);
        videos = (ArrayList<Video>) dataSource.getVideos(this);
        relatedPointsOfInterest = (ArrayList<PointOfInterest>) dataSource.getRelatedPOIs(this);
        lazyLoadTodaysTides(dataSource);
        if (hasRoute())
            lazyLoadStops(dataSource);
    }

    public void lazyLoadImages(ContentDataSource dataSource) {
        images = (ArrayList<Image>) dataSource.getImages(this);
    }

    public void lazyLoadTodaysTides(ContentDataSource dataSource) {
        // event_on holds the day's local midnight (DbUtils.parseDate of "yyyy-MM-dd")
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long start = DbUtils.dbTime(day.getTime());
        day.add(Calendar.DAY_OF_MONTH, 1);
        long end = DbUtils.dbTime(day.getTime());

        tides = (ArrayList<Tide>) dataSource.getTides("poi_id = ? AND event_on >= ? AND event_on < ?",
                new String[] { String.valueOf(getId()), String.valueOf(start), String.valueOf(end) }, null, null, "_id ASC");
    }

    public void lazyLoadStops(ContentDataSource dataSource) {
        stops = (ArrayList<Stop>) dataSource.getStops("poi_id = ?", new String[] { String.valueOf(getId()) }, null, null, "_id ASC");
    }

}
