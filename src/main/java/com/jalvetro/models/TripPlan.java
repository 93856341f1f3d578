/*
 * Represents a trip plan: a name, a trip date, chosen tags and recommended items, with helpers
 * that turn the date into a season and a seasonal drawable. The tags and recommendations lists
 * start empty and are replaced by lazyLoadRelations from a TripPlanDataSource. getTagListAsString
 * and getItemListAsString then flatten them into comma-separated strings. Equality and hashing use
 * only id.
 */
package com.jalvetro.models;

import android.content.Context;
import android.text.TextUtils;

import com.jalvetro.helpers.ViewUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TripPlan {

    private ArrayList<Tag> tags = new ArrayList<>();
    private ArrayList<Item> recommendations = new ArrayList<>();
    private long id;
    private String name;
    private Date tripOn;
    private Date createdAt;
    private Date updatedAt;

    public TripPlan() {

    }

    public TripPlan(long id, String name, Date tripDate) {
        this();
        this.id = id;
        this.name = name;
        this.tripOn = tripDate;
    }

    public TripPlan(long id, String name, Date tripDate, Date createdAt, Date updatedAt) {
        this(id, name, tripDate);
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * When the stored name is blank, falls back to the trip date in the default locale's date
     * format, and to "?" when there is no date either.
     */
    public String getName() {
        String name;
        if (!ViewUtils.checkBlank(this.name)) {
            name = this.name;
        } else {
            Date date = getDate();
            if (date != null) {
                DateFormat df = DateFormat.getDateInstance();
                name = df.format(getDate());
            } else {
                name = "?";
            }
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getTripOn() {
        return tripOn;
    }

    public Date getDate() {
        return getTripOn();
    }

    public void setTripOn(Date tripOn) {
        this.tripOn = tripOn;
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

    public ArrayList<Tag> getTags() {
        return tags;
    }

    public void setTags(ArrayList<Tag> tags) {
        this.tags = tags;
    }

    /**
     * Joins tag names with bare commas and no spaces; an empty tag list gives an empty string.
     */
    public String getTagListAsString() {
        List<String> tagStrings = getTagsStringList();
        return TextUtils.join(",", tagStrings);
    }

    public List<String> getTagsStringList() {
        ArrayList<String> tagStrings = new ArrayList<>();
        for (Tag tag : getTags()) {
            tagStrings.add(tag.getName());
        }
        return tagStrings;
    }

    public ArrayList<Item> getRecommendations() {
        return recommendations;
    }

    public void setRecommendations(ArrayList<Item> recommendations) {
        this.recommendations = recommendations;
    }

    /**
     * Joins recommended item ids the same way, so items 3 and 17 give 3,17.
     */
    public String getItemListAsString() {
        ArrayList<Long> items = new ArrayList<>();
        for (Item item : getRecommendations()) {
            items.add(item.getItemId());
        }
        return TextUtils.join(",", items);
    }

    /**
     * Months come from the default time zone via dateToCalendar. Any exception, such as one from a
     * null trip date, makes each season check return false. Calendar months are zero-based, so
     * June through August are 5 to 7.
     */
    public boolean isSummer() {
        try {
            int month = dateToCalendar(getTripOn()).get(Calendar.MONTH);
            return (month >= Calendar.JUNE && month <= Calendar.AUGUST);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * December, January or February count as winter.
     */
    public boolean isWinter() {
        try {
            int month = dateToCalendar(getTripOn()).get(Calendar.MONTH);
            return (month == Calendar.DECEMBER || (month >= Calendar.JANUARY && month <= Calendar.FEBRUARY));
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isSpring() {
        try {
            int month = dateToCalendar(getTripOn()).get(Calendar.MONTH);
            return (month >= Calendar.MARCH && month <= Calendar.MAY);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isFall() {
        try {
            int month = dateToCalendar(getTripOn()).get(Calendar.MONTH);
            return (month >= Calendar.SEPTEMBER && month <= Calendar.NOVEMBER);
        } catch (Exception e) {
            return false;
        }
    }


    @Override
    public boolean equals(Object o) {
        return o instanceof TripPlan && ((TripPlan) o).getId() == getId();
    }

    @Override
    public int hashCode() {
        return (int) (getId() ^ (getId() >>> 32));
    }

    /**
     * Checks seasons in the order summer, winter, spring, fall. If none matches, season stays
     * null, which the overload treats as summer.
     */
    public int getImageResource(Context context) {
        String season = null;
        if (isSummer()) {
            season = "summer";
        } else if (isWinter()) {
            season = "winter";
        } else if (isSpring()) {
            season = "spring";
        } else if (isFall()) {
            season = "fall";
        }

        return getImageResource(season, context);
    }

    /**
     * Looks up the drawable trip_<season>. When no such drawable exists it retries trip_summer,
     * and it returns 0 if that is missing too.
     */
    public int getImageResource(String season, Context context) {
        String uri = "drawable/trip_" + (season == null ? "summer" : season);
        int imageResource = context.getResources().getIdentifier(uri, null, context.getPackageName());
        if (imageResource == 0) {
            uri = "drawable/trip_summer";
            imageResource = context.getResources().getIdentifier(uri, null, context.getPackageName());
        }
        return imageResource;
    }

    /**
     * Uses the default time zone and locale; a null date makes setTime throw, which the season
     * checks catch.
     */
    public static Calendar dateToCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * Replaces recommendations and tags with the data source results. Each cast requires the
     * result to be an ArrayList instance, or a ClassCastException is thrown.
     */
    public void lazyLoadRelations(TripPlanDataSource dataSource) {
        setRecommendations((ArrayList<Item>) dataSource.getItems(this));
        setTags((ArrayList<Tag>) dataSource.getTags(this));
    }

}
