/*
 * Models a content area: its id, name, icon url, display order, hidden flag, emphasis and
 * timestamps, plus point-of-interest and region lists that lazyLoadRelations fills from a
 * ContentDataSource. Static helpers turn an area name into display text by looking up Android
 * string resources whose names are built from that name, strip a leading "commercial" word, and
 * draw the icon text as a TextDrawable. The instance methods pass getName() to those helpers.
 * getImage sorts the stored point-of-interest list in place and returns the first gallery image.
 * Equality and hashing use the id alone.
 */
package com.jalvetro.models;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.amulyakhare.textdrawable.TextDrawable;
import com.jalvetro.helpers.FontLoader;
import com.felipecsl.asymmetricgridview.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentArea {

    private long                    id;
    private String                  name;
    private String                  iconUrl;
    private long                    displayOrder;
    private boolean                 hide;
    private String                  emphasis;

    private Date                    createdAt;
    private Date                    updatedAt;

    /**
     * Both lists start empty, so their getters return non-null until a setter or lazyLoadRelations
     * replaces them.
     */
    private ArrayList<PointOfInterest> pointsOfInterest = new ArrayList<PointOfInterest>();
    private ArrayList<Region>       regions = new ArrayList<Region>();

    public ContentArea() {

    }

    public ContentArea(long id, String name, String iconUrl, long displayOrder, boolean isHidden, String emphasis) {
        this();
        this.id = id;
        this.name = name;
        this.iconUrl = iconUrl;
        this.displayOrder = displayOrder;
        this.hide = isHidden;
        this.emphasis = emphasis;
    }

    public ContentArea(long id, String name, String iconUrl, long displayOrder, boolean isHidden, String emphasis, Date createdAt, Date updatedAt) {
        this(id, name, iconUrl, displayOrder, isHidden, emphasis);
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public long getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(long displayOrder) {
        this.displayOrder = displayOrder;
    }


    /**
     * The private flag accessors are reached through the public isHidden and setHidden.
     */
    private boolean isHide() {
        return hide;
    }

    private void setHide(boolean hide) {
        this.hide = hide;
    }

    public String getEmphasis() {
        return emphasis;
    }

    public void setEmphasis(String emphasis) {
        this.emphasis = emphasis;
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

    public ArrayList<PointOfInterest> getPointsOfInterest() {
        return pointsOfInterest;
    }

    public void setPointsOfInterest(ArrayList<PointOfInterest> pointsOfInterest) {
        this.pointsOfInterest = pointsOfInterest;
    }

    public ArrayList<Region> getRegions() {
        return regions;
    }

    public void setRegions(ArrayList<Region> regions) {
        this.regions = regions;
    }

    public boolean isHidden() {
        return isHide();
    }

    public void setHidden(boolean hidden) {
        setHide(hidden);
    }

    public Drawable getIconDrawable(Context context, int color, int size) {
        return getIconDrawable(context, getName(), color, size);
    }

    public String getHumanName(Context context) {
        return getHumanName(getName(), context);
    }

    /**
     * assumes content area names beginning with 'commercial' are ads
     * @return true if the name begins with 'commercial '
     */
    public boolean isCommercial() {
        // The null and empty checks run before toLowerCase. The trailing space in the prefix means
        // "Commercial Food" is commercial, while "Commercials" and a bare "Commercial" are not.
        return (getName() != null
            && !getName().isEmpty()
            && getName().toLowerCase(Locale.ENGLISH).startsWith("commercial "));
    }

    /**
     * assumes content areas named like 'commercial **** local' should be displayed in a carousel
     * @return true if the name begins with 'commercial ' and ends with ' local'
     */
    public boolean shouldCarousel() {
        // Both the prefix and the suffix must match, so "Commercial Dining Local" returns true and
        // "Local Commercial" returns false.
        return isCommercial() &&  getName() != null
                && !getName().isEmpty()
                && getName().toLowerCase(Locale.ENGLISH).endsWith(" local");
    }

    /**
     * Returns null when there are no points of interest or none of them has a gallery image.
     */
    public Image getImage() {
        Image img = null;

        if (getPointsOfInterest() != null && !getPointsOfInterest().isEmpty()) {
            // This is the content area's own list, not a copy, so the sort below reorders what
            // getPointsOfInterest returns to every caller.
            ArrayList<PointOfInterest> orderedPois = getPointsOfInterest();
            // Display orders are compared as longs and mapped to -1, 0 or 1, which avoids overflow
            // when converting a subtraction to int. Collections.sort is stable, so ties keep their
            // previous order.
            Collections.sort(orderedPois, new Comparator<PointOfInterest>() {
                @Override
                public int compare(PointOfInterest lhs, PointOfInterest rhs) {
                    int value=0;
                    if (lhs.getDisplayOrder() < rhs.getDisplayOrder()){
                        value = -1;
                    } else if (lhs.getDisplayOrder() > rhs.getDisplayOrder()){
                        value = 1;
                    }
                    return value;
                }
            });

            // The label lets a gallery hit leave both loops at once, so the first gallery image in
            // display order wins.
            poiLoop:
            for (PointOfInterest poi : orderedPois) {
                for (Image poiImg : poi.getImages()) {
                    if (poiImg.isGallery()) {
                        img = poiImg;
                        break poiLoop;
                    } else if (img!=null) {
                        break;
                    }
                }
            }
        }

        return img;
    }

    public String getIconText(Context context) {
        return getIconText(context, getName());
    }
    
    /**
     * A background colour of 0 is fully transparent in Android's ARGB int format.
     */
    public static Drawable getIconDrawable(Context context, String name, int foreGroundColor, int size) {
        return getIconDrawable(context, name, foreGroundColor, 0, size);
    }

    /**
     * The text is drawn in the content-area font and uppercased, and the size given in dp is
     * converted to pixels.
     */
    public static Drawable getIconDrawable(Context context, String name, int foreGroundColor, int backgroundColor, int size){
        String drawableString = getIconText(context, name);

        TextDrawable drawable = TextDrawable.builder()
                .beginConfig()
                    .textColor(foreGroundColor)
                    .useFont(FontLoader.contentAreaFontTypeface(context))
                    .fontSize(Utils.dpToPx(context, size))
                    .toUpperCase()
                .endConfig()
                .buildRect(drawableString, backgroundColor);
        return drawable;
    }

    /**
     * The name must be non-null and non-empty, or substring throws. By default the result is the
     * first character of the name. If a resource named "icon_ca_" plus the name, with whitespace
     * and hyphens removed and lowercased, exists, its text is used instead: "Food - Drink" looks
     * up "string/icon_ca_fooddrink".
     */
    public static String getIconText(Context context, String name){
        String iconName = name.substring(0, 1);

        String resourceName = "string/icon_ca_"+name.replaceAll( "[\\s\\-]", "" ).toLowerCase(Locale.ENGLISH);
        // getIdentifier returns 0 when no resource of that name exists in the app package.
        int nameResourceID = context.getResources().getIdentifier(resourceName, null, context.getPackageName());
        if (nameResourceID != 0) {
            iconName = context.getString(nameResourceID);

        } else {
            //try human name
            String humanName = getHumanName(name, context);
            // The fallback builds both the default letter and the second lookup from the human
            // name, which may come from a resource or have the commercial prefix removed.
            iconName = humanName.substring(0,1);
            resourceName = "string/icon_ca_"+humanName.replaceAll( "[\\s\\-]", "" ).toLowerCase(Locale.ENGLISH);
            nameResourceID = context.getResources().getIdentifier(resourceName, null, context.getPackageName());
            if (nameResourceID != 0) {
                iconName = context.getString(nameResourceID);
            }
        }
        return iconName;
    }

    /**
     * A null name becomes "Content Area". Whitespace and hyphens each become an underscore before
     * lowercasing, so "Content Area" looks up "string/ca_content_area" and "Food-Drink" looks up
     * "string/ca_food_drink". The resource text replaces the name only when that resource exists.
     */
    public static String getHumanName(String name, Context context) {

        if (name==null)
            name = "Content Area";

        String resourceName = "string/ca_"+name.replaceAll( "[\\s\\-]", "_" ).toLowerCase(Locale.ENGLISH);
        int nameResourceID = context.getResources().getIdentifier(resourceName, null, context.getPackageName());
        if (nameResourceID != 0) {
            name = context.getString(nameResourceID);
        }

        // Remove the Commercial prefix
        Pattern p = Pattern.compile("^commercial\\s",Pattern.CASE_INSENSITIVE);
        // The pattern requires whitespace after the word, so "Commercial Local Food" becomes
        // "Local Food" and "Commercials" is left unchanged. This also applies to text that came
        // from a resource.
        Matcher m = p.matcher(name);
        if(m.find()){
            // replaceFirst removes only the word, and trim then drops the whitespace that followed
            // it.
            name = name.replaceFirst("(?i)^commercial","").trim();
        }

        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ContentArea && ((ContentArea)o).getId() == getId();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does, which keeps it
        // consistent with the id-only equals.
        return (int) (getId() ^ (getId() >>> 32));
    }

    /**
     * Replaces both lists. The points of interest come from the data source. The regions are those
     * points' non-null regions, made unique through a HashSet by Region's own equals and hashCode,
     * then sorted by display order. Regions with equal display order come out in HashSet iteration
     * order.
     */
    public void lazyLoadRelations(ContentDataSource dataSource) {
        //get points of interest

        setPointsOfInterest((ArrayList<PointOfInterest>) dataSource.getPOIs(this));

        //get regions
        Set<Region> unique = new HashSet<Region>();

        for (PointOfInterest poi:  getPointsOfInterest()) {
            if (poi.getRegion()!=null)
                unique.add(poi.getRegion());
        }

        ArrayList<Region> regions = new ArrayList<Region>(unique);
        Collections.sort(regions, new Comparator<Region>() {
            @Override
            public int compare(Region lhs, Region rhs) {
                int value=0;
                if (lhs.getDisplayOrder() < rhs.getDisplayOrder()){
                    value = -1;
                } else if (lhs.getDisplayOrder() > rhs.getDisplayOrder()){
                    value = 1;
                }
                return value;
            }
        });
        setRegions(regions);
    }
}
