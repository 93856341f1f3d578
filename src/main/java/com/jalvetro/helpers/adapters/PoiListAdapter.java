/*
 * Adapts a list of points of interest for a RecyclerView and also holds two item lists, bookmarks
 * and badges. Each setter swaps its list in whole and then refreshes every row.
 */
package com.jalvetro.helpers.adapters;

import com.jalvetro.models.Item;
import com.jalvetro.models.PointOfInterest;

import java.util.ArrayList;
import java.util.List;

public class PoiListAdapter extends BaseRecyclerViewAdapter<PointOfInterest> {

    public PoiListAdapter(List<PointOfInterest> data) {
        super(data);
    }

    /**
     * Starts empty, not null, so reads before setBookmarks get an empty list.
     */
    private List<Item> bookmarks = new ArrayList<>();
    public void setBookmarks(List<Item> bookmarks) {
        this.bookmarks = bookmarks;
        this.notifyDataSetChanged();
    }
    public List<Item> getBookmarks() {
        return this.bookmarks;
    }

    private List<Item> badges = new ArrayList<>();
    public void setBadges(List<Item> badges) {
        this.badges = badges;
        this.notifyDataSetChanged();
    }
    public List<Item> getBadges() { return this.badges; }

}
