/*
 * Image model with url fields for several sizes, a gallery flag, a title, an attribution and a
 * hint string. getUrl chooses a size from the shared ContentDataSource.getImageSize() setting.
 * getName builds a caption from the title and attribution. getColor reads the hint as a colour.
 * Equality and hashing use the id alone.
 */
package com.jalvetro.models;

import android.graphics.Color;
import android.util.Log;

import java.util.Date;

public class Image {
    private long id;
    private boolean gallery;
    private String title;
    private String attribution;
    private String hint;
    private String iconUrl;
    private String thumbUrl;
    private String smallUrl;
    private String mediumUrl;
    private String largeUrl;
    private Date createdAt;
    private Date updatedAt;

    public Image() {

    }

    public Image(long id,
                 boolean isGalleryImage,
                 String title,
                 String attribution,
                 String hint,
                 String iconUrl,
                 String thumbUrl,
                 String smallUrl,
                 String mediumUrl,
                 String largeUrl) {
        this();
        this.id = id;
        this.gallery = isGalleryImage;
        this.title = title;
        this.attribution = attribution;
        this.hint = hint;
        this.iconUrl = iconUrl;
        this.thumbUrl = thumbUrl;
        this.smallUrl = smallUrl;
        this.mediumUrl = mediumUrl;
        this.largeUrl = largeUrl;
    }

    public Image(long id,
                 boolean isGalleryImage,
                 String title,
                 String attribution,
                 String hint,
                 String iconUrl,
                 String thumbUrl,
                 String smallUrl,
                 String mediumUrl,
                 String largeUrl, Date createdAt, Date updatedAt) {
        this(id, isGalleryImage, title, attribution, hint,
                iconUrl, thumbUrl, smallUrl, mediumUrl, largeUrl);
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isGallery() {
        return gallery;
    }

    public void setGallery(boolean gallery) {
        this.gallery = gallery;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAttribution() {
        // A null attribution is returned as "", so callers can concatenate it without a null
        // check.
        return attribution == null ? "" : attribution;
    }

    public void setAttribution(String attribution) {
        this.attribution = attribution;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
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

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setSmallUrl(String smallUrl) {
        this.smallUrl = smallUrl;
    }

    public void setMediumUrl(String mediumUrl) {
        this.mediumUrl = mediumUrl;
    }

    public void setLargeUrl(String largeUrl) {
        this.largeUrl = largeUrl;
    }

    public String getIconUrl() { return iconUrl; }

    public String getThumbUrl() { return thumbUrl; }

    public String getSmallUrl() {
        return smallUrl;
    }

    public String getMediumUrl() {
        return mediumUrl;
    }

    public String getLargeUrl() {
        return largeUrl;
    }

    public String getUrl() {
        String url;

        // The size setting maps 0 to the small url, 1 to the large url, and 2 or any other value
        // to the medium url.
        switch (ContentDataSource.getImageSize()) {
            case 0:
                url = getSmallUrl();
                break;
            case 1:
                url = getLargeUrl();
                break;
            case 2:
                url = getMediumUrl();
                break;
            default:
                url = getMediumUrl();
                break;
        }

        return url;
    }

    public String getName() {
        // The title must be non-null, because StringBuilder's String constructor throws on null.
        StringBuilder sb = new StringBuilder(getTitle());
        if (getAttribution() != null && !getAttribution().isEmpty()) {
            // A title of "Falls" with attribution "Staff" gives "Falls" plus a new line and
            // "(Staff)". An empty attribution leaves just the title.
            sb.append("\n(" + getAttribution() + ")");
        }
        return sb.toString();
    }

    /**
     * Tries the hint as a hex value first, so "1A2B3C" parses as "#1A2B3C". It then tries the hint
     * as a colour name such as "black". If both fail, including when the hint is null, it logs and
     * returns 0, which is the same value as fully transparent.
     */
    public int getColor() {
        int c = 0;
        try {
            // try with hex value i.e. "000000"
            c = Color.parseColor("#" + getHint());
        } catch(Exception e) {
            try {
                // retry with color string i.e. "Black"
                c = Color.parseColor(getHint());
            } catch (Exception e2) {
                // if still no luck log the error and return 0
                Log.e("Image", "Error parsing color, " + getHint());
            }
        }

        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Image && ((Image)o).getId() == getId();
    }

    @Override
    public int hashCode() {
        return (int) (getId() ^ (getId() >>> 32));
    }
}
