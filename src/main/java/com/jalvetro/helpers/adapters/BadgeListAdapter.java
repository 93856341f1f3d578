/*
 * A BaseRecyclerViewAdapter over accomplishments; its rows come from the methods the screen
 * supplies.
 */
package com.jalvetro.helpers.adapters;

import com.jalvetro.models.Accomplishment;

import java.util.List;

public class BadgeListAdapter extends BaseRecyclerViewAdapter<Accomplishment> {

    public BadgeListAdapter(List<Accomplishment> data) {
        super(data);
    }
}
