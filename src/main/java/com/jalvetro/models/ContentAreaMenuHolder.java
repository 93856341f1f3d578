/*
 * Flattens a ContentArea into a parcelable item for an asymmetric grid. It copies the name, id,
 * emphasis and commercial flag, plus the url and hint of the image that ContentArea.getImage
 * picks. A "Major" emphasis makes the tile two columns wide, and any other emphasis makes it one.
 * Parcel writing and reading must keep the same field order.
 */
package com.jalvetro.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.felipecsl.asymmetricgridview.AsymmetricItem;

import java.util.Locale;

public class ContentAreaMenuHolder implements AsymmetricItem {

    /**
     * Android uses this creator to rebuild holders and arrays of holders from a Parcel.
     */
    public static final Parcelable.Creator<ContentAreaMenuHolder> CREATOR
            =  new Parcelable.Creator<ContentAreaMenuHolder>() {

        @Override
        public ContentAreaMenuHolder createFromParcel(Parcel in) {
            return new ContentAreaMenuHolder(in);
        }

        @Override
        public ContentAreaMenuHolder[] newArray(int size) {
            return new ContentAreaMenuHolder[size];
        }
    };

    private String name;
    private String url;
    private String hint;
    private long id;
    private String emphasis;
    private boolean commercial = false;

    public ContentAreaMenuHolder(Parcel in){
        readFromParcel(in);
    }
    public ContentAreaMenuHolder(ContentArea contentArea){
        setName(contentArea.getName());
        if (contentArea.isCommercial()) commercial = true;
        setEmphasis(contentArea.getEmphasis());
        setId(contentArea.getId());
        // getImage sorts the content area's point-of-interest list as a side effect. If it returns
        // null, url and hint stay null.
        Image image = contentArea.getImage();

        if (image != null) {
            setUrl(image.getUrl());
            if (image.getHint()!=null) setHint(image.getHint());
        }
    }

    public boolean isMajor(){
        // Trims and ignores case, so " major " counts as major, and a null emphasis does not.
        return getEmphasis() != null && getEmphasis().trim().equalsIgnoreCase("Major");
    }

    public Boolean isCommercial(){
        return commercial;
    }

    public Boolean shouldCarousel(){
        // Uses the commercial flag captured at construction rather than re-checking the name
        // prefix, so a holder read from a Parcel keeps the flag it was written with.
        return commercial &&
                getName() != null
                && !getName().isEmpty()
                && getName().toLowerCase(Locale.ENGLISH).endsWith(" local");
    }

    @Override
    public int getColumnSpan() {
        // Major tiles span two columns. Every tile spans one row.
        return isMajor() ? 2 : 1;
    }

    @Override
    public int getRowSpan() {
        return 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private void readFromParcel(Parcel in) {
        // Reads in exactly the order writeToParcel writes: id, name, emphasis, url, hint,
        // commercial byte. Changing one method requires the same change in the other.
        setId(in.readLong());
        setName(in.readString());
        setEmphasis(in.readString());
        setUrl(in.readString());
        setHint(in.readString());
        commercial = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(getName());
        dest.writeString(getEmphasis());
        dest.writeString(getUrl());
        dest.writeString(getHint());
        // The boolean is written as a byte, 1 for true and 0 for false, and read back as "not 0".
        dest.writeByte((byte) (commercial ? 1 : 0));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEmphasis() {
        return emphasis;
    }

    public void setEmphasis(String emphasis) {
        this.emphasis = emphasis;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ContentAreaMenuHolder && ((ContentAreaMenuHolder)o).getId() == getId();
    }

    @Override
    public int hashCode() {
        return (int) (getId() ^ (getId() >>> 32));
    }
}
