/*
 * Tests the gear store screen against LocalServers, which is started before each test and stopped
 * after it. openStore navigates to the store through the app, runs the pending fragment
 * transaction, and waits until the swipe container stops refreshing, taking that as the sign that
 * the feed has loaded. The tests check the feed's products, the view intent a product tap starts,
 * and the offline toast. They also check that the fetched feed is saved on disk, is shown again
 * once the network and server are gone, and is still saved when the screen is left before the feed
 * answers.
 */
package com.jalvetro.views;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.androidquery.util.AQUtility;
import com.jalvetro.FreshDatabases;
import com.jalvetro.biscayne.AppRunner;
import com.jalvetro.biscayne.LocalServers;
import com.jalvetro.biscayne.MainActivity;
import com.jalvetro.biscayne.ParkApplication;
import com.jalvetro.biscayne.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GearStoreFragmentTest {

    private LocalServers servers;

    @Before
    public void setUp() throws Exception {
        FreshDatabases.reset();
        servers = LocalServers.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** Opens the store as its home tile does and waits for the feed. */
    static RecyclerView openStore(MainActivity main) throws Exception {
        ((ParkApplication) main.getApplication()).navigateToMenuItem(main, "-100");
        // Running pending transactions makes the fragment and its view available to
        // findFragmentById right away.
        main.getSupportFragmentManager().executePendingTransactions();
        final View store = main.getSupportFragmentManager().findFragmentById(R.id.place_holder).getView();
        // Waiting on the refreshing flag, not a fixed delay, ties the wait to the feed request
        // finishing.
        LocalServers.settleUntil(() ->
                !((SwipeRefreshLayout) store.findViewById(R.id.posts_list_view_container)).isRefreshing());
        return (RecyclerView) store.findViewById(R.id.posts_list_view);
    }

    @Test
    public void theStoreShowsTheFeedsProductsOpensThemAndOfflineShowsItsLastCopy() throws Exception {
        // The activity is built visible so the list lays out its rows and view holders exist for
        // the taps.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView products = openStore(main);

        List<String> texts = AppRunner.texts(main);
        for (String text : new String[]{"Stiltsville Sunset T-Shirt", "Stiltsville at dusk on a soft cotton tee.", "$24.95",
                "Biscayne Lighthouse Mug", "$16.50"}) {
            assertTrue(text + " in " + texts, texts.contains(text));
        }
        // The tap on the second product starts a view intent for its product page.
        products.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent product = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, product.getAction());
        assertEquals(Uri.parse("https://www.zazzle.com/biscayne_lighthouse_mug-168000000000000002"), product.getData());

        // the network goes away: a tap says so, and the store opened again shows the last copy of the feed
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Stopping the store server as well means the reopened screen cannot fetch, so its two
        // items must come from the saved copy.
        servers.store.stop();
        products.findViewHolderForAdapterPosition(0).itemView.performClick();
        // An offline tap starts nothing and only shows the offline message.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.offline_error_msg), ShadowToast.getTextOfLatestToast());

        RecyclerView reopened = openStore(main);
        // A different list object shows that the store was opened anew and the old view was not
        // reused.
        assertTrue(reopened != products);
        assertEquals(2, reopened.getAdapter().getItemCount());
    }

    @Test
    public void leavingBeforeTheFeedAnswersStillKeepsItsCopy() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ((ParkApplication) main.getApplication()).navigateToMenuItem(main, "-100");
        main.getSupportFragmentManager().executePendingTransactions();
        // Leaving right after navigating means the feed answers only after the screen is gone.
        main.onBackPressed();
        File copy = AQUtility.getCacheFile(AQUtility.getCacheDir(main), main.getString(R.string.store_feed_url));
        copy.delete(); // the cache folder outlives a test
        // The wait ends only once the response is written to the cache file derived from the feed
        // URL, even though the store was left.
        LocalServers.settleUntil(copy::exists);
    }
}
