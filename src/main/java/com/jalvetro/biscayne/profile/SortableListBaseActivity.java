/*
 * Base screen for lists with three sort toggles. onCreate inflates the shared sortable-list layout
 * and binds its views, so subclasses call super first and can then use listView and headerLabel. A
 * toggle tap records the new sort mode and calls the subclass's updateData only if the mode
 * changed. It then marks that toggle selected and the other two unselected.
 */
package com.jalvetro.biscayne.profile;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvetro.biscayne.R;

public abstract class SortableListBaseActivity extends JalvetroShareableActivity
{
    /**
     * This value is set to control the sort of the list
     */
    protected SortMode sortMode = SortMode.ALPHA_SORT;

    @BindView(R.id.list_view)
    protected ListView listView;
    @BindView(R.id.header_label)
    protected TextView headerLabel;
    @BindView(R.id.toggle_alpha_sort)
    TextView toggleAlphaSort;
    @BindView(R.id.toggle_most_recent)
    TextView toggleMostRecent;
    @BindView(R.id.toggle_verified)
    TextView toggleVerified;


    /**
     * Override this method to perform functions necessary to retrieve data for the activity
     */
    public abstract void updateData();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_sortable_list);
        ButterKnife.bind(this);
    }

    /**
     * Set the sort mode of the list
     *
     * @param sortMode the new sort mode
     */
    public void setSortMode(SortMode sortMode)
    {
        // Tapping the toggle for the current mode changes nothing and triggers no reload; for
        // example, a first tap on the alphabetical toggle keeps the default ALPHA_SORT and skips
        // updateData.
        if (this.sortMode != sortMode)
        {
            this.sortMode = sortMode;
            this.updateData();
        }
    }

    @OnClick(R.id.toggle_alpha_sort)
    public void onSortByAlphaClick()
    {
        this.setSortMode(SortMode.ALPHA_SORT);

        // The toggle visuals change after updateData, and exactly one toggle ends up selected
        // whichever one was active before.
        this.selectToggleItem(this.toggleAlphaSort);
        this.unSelectToggleItem(this.toggleMostRecent);
        this.unSelectToggleItem(this.toggleVerified);
    }

    @OnClick(R.id.toggle_most_recent)
    public void onSortByMostRecentClick()
    {
        this.setSortMode(SortMode.MOST_RECENT_SORT);

        this.unSelectToggleItem(this.toggleAlphaSort);
        this.selectToggleItem(this.toggleMostRecent);
        this.unSelectToggleItem(this.toggleVerified);
    }

    @OnClick(R.id.toggle_verified)
    public void onOnlyVerifiedClick()
    {
        this.setSortMode(SortMode.ALPHA_SORT_VERIFIED_ONLY);

        this.unSelectToggleItem(this.toggleAlphaSort);
        this.unSelectToggleItem(this.toggleMostRecent);
        this.selectToggleItem(this.toggleVerified);
    }

    /**
     * Selected and unselected differ in both the selected flag and the background drawable, and
     * being final, subclasses cannot change this pairing.
     */
    public final void selectToggleItem(final TextView toggleItem)
    {
        toggleItem.setSelected(true);
        toggleItem.setBackgroundResource(R.drawable.jalvetro_light_bkgd_selector_border_only);
    }

    public final void unSelectToggleItem(final TextView toggleItem)
    {
        toggleItem.setSelected(false);
        toggleItem.setBackgroundResource(R.drawable.jalvetro_light_bkgd_selector);
    }

    /**
     *
     * Sort mode for list
     *
     */
    public enum SortMode
    {
        ALPHA_SORT,
        MOST_RECENT_SORT,
        ALPHA_SORT_VERIFIED_ONLY,
        MOST_RECENT_SORT_VERIFIED_ONLY
    }
}
