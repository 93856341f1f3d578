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

    @BindView
    protected ListView listView;
    @BindView
    protected TextView headerLabel;
    @BindView
    TextView toggleAlphaSort;
    @BindView
    TextView toggleMostRecent;
    @BindView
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
        if (this.sortMode != sortMode)
        {
            this.sortMode = sortMode;
            this.updateData();
        }
    }

    @OnClick
    public void onSortByAlphaClick()
    {
        this.setSortMode(SortMode.ALPHA_SORT);

        this.selectToggleItem(this.toggleAlphaSort);
        this.unSelectToggleItem(this.toggleMostRecent);
        this.unSelectToggleItem(this.toggleVerified);
    }

    @OnClick
    public void onSortByMostRecentClick()
    {
        this.setSortMode(SortMode.MOST_RECENT_SORT);

        this.unSelectToggleItem(this.toggleAlphaSort);
        this.selectToggleItem(this.toggleMostRecent);
        this.unSelectToggleItem(this.toggleVerified);
    }

    @OnClick
    public void onOnlyVerifiedClick()
    {
        this.setSortMode(SortMode.ALPHA_SORT_VERIFIED_ONLY);

        this.unSelectToggleItem(this.toggleAlphaSort);
        this.unSelectToggleItem(this.toggleMostRecent);
        this.selectToggleItem(this.toggleVerified);
    }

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
