package com.jalvetro.biscayne;

import android.os.Bundle;
import android.view.MenuItem;

import com.jalvetro.views.NewsListFragment;

public class NPTNewsListActivity extends JalvetroBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only add the fragment on first creation; it is restored automatically afterwards
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.main_frame, NewsListFragment.newInstance()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // an open article handles home itself and goes back to the list
        if (item.getItemId() == android.R.id.home && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
