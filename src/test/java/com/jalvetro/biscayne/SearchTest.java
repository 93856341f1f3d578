/*
 * Exercises the app's search from the home screen's action bar under Robolectric. A custom
 * SearchManager shadow rebuilds each activity's searchable configuration from its manifest
 * meta-data. Each test resets the databases and launches the home screen. The search helper opens
 * the action view, finds the SearchView by walking the view tree and submits a query, after which
 * results() reads the rows from the results list's adapter. Saved queries are read back through
 * the app's recent-suggestions provider, both by direct query and through the SearchView's
 * suggestion dropdown.
 */
package com.jalvetro.biscayne;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;

import com.jalvetro.FreshDatabases;
import com.jalvetro.helpers.PrefsHelper;
import com.jalvetro.helpers.adapters.ItemListAdapter;
import com.jalvetro.models.Item;
import com.jalvetro.models.PointOfInterest;
import com.jalvetro.models.RangerEvent;
import com.jalvetro.views.ContentAreaListFragment;
import com.jalvetro.views.SearchFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchTest.Searchables.class)
public class SearchTest {

    /** The system's search service reads an activity's android.app.searchable meta-data; Robolectric's answers null. */
    @Implements(SearchManager.class)
    public static class Searchables {
        /**
         * Looks up the activity's manifest entry together with its meta-data and hands it to the
         * framework's hidden static factory by reflection; a component with no manifest entry
         * makes getActivityInfo throw, and the exception propagates as this method declares.
         */
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName component) throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            ActivityInfo activity = app.getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA);
            return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                    ClassParameter.from(Context.class, app), ClassParameter.from(ActivityInfo.class, activity),
                    ClassParameter.from(int.class, 0));
        }
    }

    /**
     * Set anew for each test in setUp; every helper reads its views from this activity.
     */
    private AppCompatActivity main;

    @Before
    public void setUp() throws Exception {
        FreshDatabases.reset();
        // Onboarding is marked done first, so launching and following lands on the main screen
        // that carries the search action.
        PrefsHelper.setOnBoardingComplete(RuntimeEnvironment.getApplication(), true);
        main = (AppCompatActivity) AppRunner.follow(AppRunner.launch());
    }

    /**
     * Clicking the action expands the SearchView, which is looked up only after settling. setQuery
     * with submit set to true takes the same path as the keyboard's search key, and the second
     * settle lets the resulting fragment change finish.
     */
    private void search(String query) throws Exception {
        main.findViewById(R.id.action_search).performClick();
        AppRunner.settle();
        searchView(main.getWindow().getDecorView()).setQuery(query, true);
        AppRunner.settle();
    }

    /**
     * Depth-first walk from the given view that returns the first SearchView met in child order,
     * or null when the tree has none; for a view that is not a ViewGroup the loop's instanceof
     * check ends it at once.
     */
    private static SearchView searchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = searchView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Calls the view root's hidden handleAppVisibility by reflection to mark the window as shown
     * or hidden to the app.
     */
    private void onScreen(boolean visible) {
        ReflectionHelpers.callInstanceMethod(main.getWindow().getDecorView().getViewRootImpl(), "handleAppVisibility",
                ClassParameter.from(boolean.class, visible));
    }

    /**
     * Describes each adapter entry as its item class string plus its id, for example "class
     * com.jalvetro.models.PointOfInterest 8", which is the Class.toString() form the assertions
     * build.
     */
    private List<String> results() {
        List<String> results = new ArrayList<>();
        for (Object item : ((ItemListAdapter) ((RecyclerView) main.findViewById(R.id.list)).getAdapter()).getData()) {
            results.add(((Item) item).getItemClass() + " " + ((Item) item).getItemId());
        }
        return results;
    }

    @Test
    public void aQueryShowsTheMatchingPoisAndEventsAndIsSavedForSuggestions() throws Exception {
        search("Fowey");
        // Submitting swaps the results fragment into the placeholder. The expected ids are then
        // compared as sets, so only membership is checked, not order.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.place_holder) instanceof SearchFragment);
        // by name (POI 8, event 5) and by summary (POI 9, wrecked on Fowey Rocks)
        assertEquals(new HashSet<>(Arrays.asList(PointOfInterest.class.toString() + " 8", PointOfInterest.class.toString() + " 9",
                RangerEvent.class.toString() + " 5")), new HashSet<>(results()));
        assertTrue(AppRunner.texts(main).contains("Fowey Rocks Lighthouse"));
        assertEquals(View.GONE, main.findViewById(R.id.empty_holder).getVisibility());

        // Queries the recent-suggestions provider at its suggest path with an empty string as the
        // single selection argument. A first row holding "Fowey" shows the submitted query was
        // recorded.
        Cursor recent = main.getContentResolver().query(Uri.parse("content://" + RecentSearchSuggestionsProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY),
                null, null, new String[]{""}, null);
        assertTrue(recent.moveToFirst());
        assertEquals("Fowey", recent.getString(recent.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
        recent.close();
    }

    @Test
    public void aQueryMatchingNothingOrAnEmptyOneShowsTheEmptyView() throws Exception {
        // A query matching no item leaves the adapter empty and shows the empty holder with its
        // message.
        search("manatee");
        assertEquals(0, results().size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_holder).getVisibility());
        assertTrue(AppRunner.texts(main).contains(main.getString(R.string.text_empty_search)));

        // Back returns to the home fragment before the empty query is tried.
        main.onBackPressed();
        AppRunner.settle();
        search(""); // the search field doesn't submit an empty query: home stays
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.place_holder) instanceof ContentAreaListFragment);
        // the results screen itself given an empty query (as MainActivity would open it) shows the empty view
        ((ParkApplication) main.getApplication()).setChildFragment(main, SearchFragment.newInstance(""));
        AppRunner.settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_holder).getVisibility());
    }

    @Test
    public void aSavedQueryIsOfferedBackAndPickingItShowsItsResults() throws Exception {
        // Submitting once saves "Fowey" as a recent query; going back leaves the results so the
        // search field can be opened again.
        search("Fowey");
        main.onBackPressed();
        AppRunner.settle();

        main.findViewById(R.id.action_search).performClick();
        AppRunner.settle();
        SearchView searchView = searchView(main.getWindow().getDecorView());
        // typed on screen, as on a phone (Robolectric's windows are not): suggestions are queried only for a shown field
        onScreen(true);
        AppRunner.settle();
        // With submit false the text is only typed, which makes the field query the suggestions
        // provider; the prefix "Fo" matches the one saved query.
        searchView.setQuery("Fo", false);
        AppRunner.settle();
        // The support library's id for the SearchView's text field, whose adapter holds the
        // suggestion cursor.
        SearchView.SearchAutoComplete field = (SearchView.SearchAutoComplete) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        assertEquals(1, field.getAdapter().getCount());
        // CursorAdapter.getItem moves the cursor to the row and returns it, so the text column is
        // read from that same cursor.
        assertEquals("Fowey", ((Cursor) field.getAdapter().getItem(0)).getString(
                ((Cursor) field.getAdapter().getItem(0)).getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));

        onScreen(false); // no more frames drawn while the test goes on
        field.getOnItemClickListener().onItemClick(null, null, 0, 0); // the suggestion tapped
        AppRunner.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.place_holder) instanceof SearchFragment);
        // Picking the suggestion runs "Fowey" again, so the same three items as in the first test
        // come back.
        assertEquals(3, results().size());
    }
}
