/*
 * Models a badge with points, a category, display text, image and overlay resource names, and
 * award criteria. Image and overlay names become drawables at runtime by looking up a normalized
 * name in the app package's resources. equals and hashCode rely on a string built from the
 * descriptive fields.
 */
package com.jalvetro.models;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;

import com.jalvetro.helpers.ViewUtils;

import java.util.Locale;

public class Badge {
    private long id;
    private int points;
    private String category;
    private String text;
    private String image;
    private String overlay;
    private String criteria;

    public Badge() {
        super();
    }

    /**
     * Leaves the id at 0 and the criteria null, as for a badge that is not yet stored.
     */
    public Badge(int points, String category, String text, String image, String overlay) {
        this();
        this.points = points;
        this.category = category;
        this.text = text;
        this.image = image;
        this.overlay = overlay;
    }

    public Badge(long id, String criteria, int points, String category, String text, String image, String overlay) {
        this(points, category, text, image, overlay);
        this.id = id;
        this.criteria = criteria;
    }

    public long getId() {
        return id;
    }

    public String getCriteria() {
        return criteria;
    }

    public void setCriteria(String criteria) {
        this.criteria = criteria;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getOverlay() {
        return overlay;
    }

    /**
     * Concatenates the criteria, image, overlay, points and text with no separators. The id is
     * left out, and each null field adds "null".
     */
    protected String getIdString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getCriteria());
        buffer.append(getImage());
        buffer.append(getOverlay());

        buffer.append(getPoints());
        buffer.append(getText());

        return buffer.toString();
    }

    /**
     * Returns null when the overlay is blank or no drawable matches the name, since getIdentifier
     * returns 0 for an unknown name. An overlay of "Gold-Star" looks up "drawable/goldstar".
     */
    public Drawable getOverlayDrawable(Context context) {
        Drawable result = null;
        if (!ViewUtils.checkBlank(getOverlay())) {
            // have to strip spaces and dashes since android can't read resource file names with them
            String id = "drawable/" + getOverlay().replaceAll("[\\s\\-]", "").toLowerCase(Locale.ENGLISH);
            int imageId = context.getResources().getIdentifier(id, null, context.getPackageName());
            if (imageId != 0) {
                result = ResourcesCompat.getDrawable(context.getResources(), imageId, context.getTheme());
            }
        }

        return result;
    }

    /**
     * Resolves the image through getImageDrawableResId, but only after ViewUtils.checkBlank
     * accepts the image name.
     */
    public Drawable getImageDrawable(Context context) {
        Drawable result = null;
        if (!ViewUtils.checkBlank(getImage())) {
            int imageId = getImageDrawableResId(context);
            if (imageId != 0) {
                result = ResourcesCompat.getDrawable(context.getResources(), imageId, context.getTheme());
            }
        }

        return result;
    }

    /**
     * Returns 0 when no drawable has the normalized name. This method does no blank check of its
     * own, so it expects a non-null image name.
     */
    public int getImageDrawableResId(Context context) {
        // have to strip spaces and dashes since android can't read resource file names with them
        String id = "drawable/" + getImage().replaceAll("[\\s\\-]", "").toLowerCase(Locale.ENGLISH);
        int imageId = context.getResources().getIdentifier(id, null, context.getPackageName());
        return imageId;
    }

    /**
     * Both the id and the id string must match, so a stored badge and an unsaved copy with the
     * same fields are not equal.
     */
    public boolean equals(Object object) {
        return object instanceof Badge && ((Badge) object).getId() == getId() && ((Badge) object).getIdString().equals(getIdString());
    }

    /**
     * Hashed from the id string only; badges that are equal always share it.
     */
    public int hashCode() {
        return getIdString().hashCode();
    }
}
