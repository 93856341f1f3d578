/*
 * Holds a named symbol with an icon URL and maps its name to a short display string. getIconText
 * looks up a string resource derived from the name and falls back to the name's first character.
 * Equality and hashing rest on id alone.
 */
package com.jalvetro.models;

import android.content.Context;

import java.util.Date;
import java.util.Locale;

public class Symbol {

    private long id;
    private String name;
    private String iconUrl;
    private Date createdAt;
    private Date updatedAt;

    public Symbol() {

    }

    public Symbol(long id, String name, String url) {
        this();
        this.id = id;
        this.name = name;
        this.iconUrl = url;
    }

    public Symbol(long id, String name, String url, Date createdAt, Date updatedAt) {
        this(id, name, url);
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconText(Context context) {
        return getIconText(context,getName());
    }

    /**
     * For the name "Wheelchair-Accessible" the lookup key becomes
     * icon_symbol_wheelchairaccessible. A zero id from getIdentifier means no such resource,
     * leaving "W". The name must be non-empty for substring to succeed.
     */
    public static String getIconText(Context context, String name) {
        String iconString;

            iconString = name.substring(0,1);
            String uri = "string/icon_symbol_" + name.replaceAll("[\\s\\-]","").toLowerCase(Locale.ENGLISH);
            int stringResource = context.getResources().getIdentifier(uri, null, context.getPackageName());
            if (stringResource != 0)
                iconString = context.getString(stringResource);
        return iconString;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Symbol && ((Symbol) o).getId() == getId();
    }

    @Override
    public int hashCode() {
        return (int) (getId() ^ (getId() >>> 32));
    }

}
