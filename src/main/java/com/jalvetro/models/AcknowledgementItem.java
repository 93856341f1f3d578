/*
 * Serves as a collapsed-by-default parent row in an expandable recycler list, with a display name
 * and a list of child items shown under it.
 */
package com.jalvetro.models;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.List;

public class AcknowledgementItem implements ParentListItem {
    public String name = "";
    private List categoryItems;

    public AcknowledgementItem(String name, List categoryItems) {
        this.name = name;
        this.categoryItems = categoryItems;
    }

    @Override public boolean isInitiallyExpanded() {
        return false;
    }

    @Override public List<?> getChildItemList() {
        return categoryItems;
    }
}
