/*
 * Lists items as BaseRecyclerViewAdapter does, and also keeps bookmark and badge lists that
 * callers set and read back.
 */
package com.jalvetro.helpers.adapters;

import com.jalvetro.models.Item;

import java.util.ArrayList;
import java.util.List;

public class ItemListAdapter extends BaseRecyclerViewAdapter<Item> {

    public ItemListAdapter(List<Item> data) {
        super(data);
    }

    private List<Item> bookmarks = new ArrayList<>();
    public void setBookmarks(List<Item> bookmarks) {
        this.bookmarks = bookmarks;
        // Both setters redraw every row, since any row may change with new bookmarks or badges.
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
