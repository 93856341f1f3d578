/*
 * Adapts a list of RangerEvent records for a recycler view and also keeps two separately supplied
 * item lists, bookmarks and badges; replacing either list redraws every row.
 */
package com.jalvetro.helpers.adapters;

import com.jalvetro.models.Item;
import com.jalvetro.models.RangerEvent;

import java.util.ArrayList;
import java.util.List;

public class RangerEventListAdapter extends BaseRecyclerViewAdapter<RangerEvent>{

    public RangerEventListAdapter(List<RangerEvent> data) {
        super(data);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from each event's own id, so the position must fall inside the current data
        // list.
        return this.getData().get(position).getId();
    }

    private List<Item> bookmarks = new ArrayList<>();
    public void setBookmarks (List<Item> bookmarks) {
        this.bookmarks = bookmarks;
        this.notifyDataSetChanged();
    }
    public List<Item> getBookmarks () {
        return this.bookmarks;
    }

    private List<Item> badges = new ArrayList<>();
    public void setBadges(List<Item> badges) {
        this.badges = badges;
        this.notifyDataSetChanged();
    }
    public List<Item> getBadges() { return this.badges; }

}
