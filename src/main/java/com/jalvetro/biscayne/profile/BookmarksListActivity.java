package com.jalvetro.biscayne.profile;

import android.support.v4.app.Fragment;

import com.jalvetro.biscayne.SingleFragmentActivity;
import com.jalvetro.views.BookMarkListFragment;

public class BookmarksListActivity extends SingleFragmentActivity
{
    @Override
    protected Fragment createFragment()
    {
        return new BookMarkListFragment();
    }
}
