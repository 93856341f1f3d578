package com.jalvetro.biscayne;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jalvetro.helpers.auth.AuthenticationHelper;
import com.jalvetro.views.ContentAreaListFragment;
import com.jalvetro.views.OfflineStatusFragment;
import com.jalvetro.views.SearchFragment;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

public class MainActivity extends JalvetroBaseActivity {
    // drawer item that is not a navigateToMenuItem id
    private static final String OFFLINE_STATUS_ITEM = "offline_status";

    private Drawer drawer;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // the sync account, with its periodic sync, exists from the first start on
        AuthenticationHelper.CreateSyncAccount(getApplicationContext());

        drawer = new DrawerBuilder()
                .withActivity(this)
                .withTranslucentStatusBar(false)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName(R.string.nav_item_home).withTag("-20"),
                        new PrimaryDrawerItem().withName(R.string.title_park_information).withTag("-50").withSelectable(false),
                        new PrimaryDrawerItem().withName(R.string.title_park_map).withTag("-60"),
                        new PrimaryDrawerItem().withName(R.string.title_trip_planning).withTag("-30"),
                        new PrimaryDrawerItem().withName(R.string.title_badges_original).withTag("-35").withSelectable(false),
                        new PrimaryDrawerItem().withName(R.string.title_social).withTag("-90"),
                        new PrimaryDrawerItem().withName(R.string.nav_item_offline_status).withTag(OFFLINE_STATUS_ITEM),
                        new PrimaryDrawerItem().withName(R.string.menu_settings).withTag("-120").withSelectable(false))
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        ParkApplication application = (ParkApplication) getApplication();
                        String identifier = (String) drawerItem.getTag();
                        if (OFFLINE_STATUS_ITEM.equals(identifier)) {
                            application.setChildFragment(MainActivity.this, new OfflineStatusFragment());
                        } else {
                            application.navigateToMenuItem(MainActivity.this, identifier);
                        }
                        return false;
                    }
                })
                .build();

        // the action bar's home button opens the drawer
        drawerToggle = new ActionBarDrawerToggle(this, drawer.getDrawerLayout(), R.string.material_drawer_open, R.string.material_drawer_close);
        drawer.getDrawerLayout().addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerToggle.syncState();

        // Only add the home screen on first creation; it is restored automatically afterwards
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.place_holder, ContentAreaListFragment.newInstance()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        // recent searches are offered back as suggestions (res/xml/searchable.xml)
        searchView.setSearchableInfo(((SearchManager) getSystemService(SEARCH_SERVICE)).getSearchableInfo(getComponentName()));
        MenuItemCompat.setActionView(searchItem, searchView);
        MenuItemCompat.setShowAsAction(searchItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                MenuItemCompat.collapseActionView(searchItem);
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // a picked suggestion is searched as if it had been typed and submitted
                Cursor suggestion = (Cursor) searchView.getSuggestionsAdapter().getItem(position);
                searchView.setQuery(suggestion.getString(suggestion.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)), true);
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.about_app) {
            startActivity(new Intent(this, AboutActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    private void search(String query) {
        // remember the query for the recent search suggestions
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                RecentSearchSuggestionsProvider.AUTHORITY, RecentSearchSuggestionsProvider.DATABASE_MODE_QUERIES);
        suggestions.saveRecentQuery(query, null);

        ((ParkApplication) getApplication()).setChildFragment(this, SearchFragment.newInstance(query));
    }

    public void setupTitleBar(String title, boolean isCommercial) {
        int color;
        int darkerColor;

        if (isCommercial) {
            color = ContextCompat.getColor(this, R.color.commercial_background);
            darkerColor = ContextCompat.getColor(this, R.color.commercial_event_color_primaryDarker);
        } else {
            color = ContextCompat.getColor(this, R.color.actionbar_background);
            darkerColor = ContextCompat.getColor(this, R.color.not_commercial_primaryDarker);
        }

        ActionBar myActionBar = getSupportActionBar();
        myActionBar.setTitle(title);
        myActionBar.setBackgroundDrawable(new ColorDrawable(color));

        // the status bar follows the action bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(darkerColor);
        }
    }

    public void deselectDrawerItem() {
        drawer.deselect();
    }
}
