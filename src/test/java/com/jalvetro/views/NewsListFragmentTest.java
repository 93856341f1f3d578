/*
 * Robolectric tests of the news list against local servers that are started before and stopped
 * after each test. The list must show the feed's articles with bylines and images and a gallery
 * header photo, toast when refreshed without a network, and show the last stored copy when the
 * feed is down. An article detail must show its cleaned summary and share it. openNews and
 * articles are static so other tests in the package can open the screen and read its data the same
 * way.
 */
package com.jalvetro.views;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalvetro.FreshDatabases;
import com.jalvetro.biscayne.AppRunner;
import com.jalvetro.biscayne.LocalServers;
import com.jalvetro.biscayne.NPTNewsListActivity;
import com.jalvetro.biscayne.R;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.Image;
import com.pkmmte.pkrss.Article;
import com.poliveira.parallaxrecyclerview.ParallaxRecyclerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsListFragmentTest {

    private static final String FIRST = "Boca Chita Key lighthouse reopens";
    private static final String SECOND = "Snorkel the Maritime Heritage Trail";

    /**
     * Started per test in setUp and stopped in tearDown; its news server is also stopped partway
     * through a test to make the feed unreachable.
     */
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

    /** Opens the news screen as the drawer and the home tile do, and waits for the feed. */
    static Activity openNews() throws Exception {
        final Activity news = Robolectric.buildActivity(NPTNewsListActivity.class).setup().visible().get();
        // settleUntil keeps running work until the refresh spinner stops, which is the point at
        // which the list is read.
        LocalServers.settleUntil(() -> !((SwipeRefreshLayout) news.findViewById(R.id.refresh_layout)).isRefreshing());
        return news;
    }

    @SuppressWarnings("unchecked")
    static List<Article> articles(Activity news) {
        RecyclerView list = (RecyclerView) news.findViewById(R.id.articles_view);
        // Only the articles are in the adapter's data list, not the header photo: two articles
        // give a size of 2, while adapter position 0 is the header.
        return ((ParallaxRecyclerAdapter<Article>) list.getAdapter()).getData();
    }

    @Test
    public void theListShowsTheFeedsArticlesAndOfflineItsLastCopy() throws Exception {
        Activity news = openNews();

        List<String> texts = AppRunner.texts(news);
        assertTrue(texts.toString(), texts.contains(FIRST) && texts.contains(SECOND));
        // The line after the first title is its byline, which must match the expected
        // author-and-date pattern.
        assertTrue(texts.toString(), texts.get(texts.indexOf(FIRST) + 1).matches("By Ana Flores on .*2027"));
        // The article's image is expected as the news_site_url string joined with the image path.
        assertEquals(news.getString(R.string.news_site_url) + "/images/boca-chita.jpg",
                articles(news).get(0).getImage().toString());

        // the header photo: a gallery image with its title and attribution
        List<String> gallery = new ArrayList<>();
        ContentDataSource dataSource = new ContentDataSource(news);
        dataSource.open();
        // Gallery images are those whose gallery column is not "0"; the header's title must be one
        // of them.
        for (Image image : dataSource.getImages("gallery != ?", new String[]{"0"}, null, null, null)) {
            gallery.add(image.getTitle());
        }
        assertTrue(gallery.contains(((TextView) news.findViewById(R.id.title)).getText().toString()));
        assertEquals("NPS Photo", ((TextView) news.findViewById(R.id.attribution)).getText().toString());

        // pull to refresh without a network: a message, the list stays
        NewsListFragment fragment = (NewsListFragment) ((NPTNewsListActivity) news).getSupportFragmentManager()
                .findFragmentById(R.id.main_frame);
        // With a null active network, the refresh toasts error_middle and the two articles already
        // loaded stay in the list.
        shadowOf(news.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        fragment.onRefresh();
        assertEquals(news.getString(R.string.error_middle), ShadowToast.getTextOfLatestToast());
        assertEquals(2, articles(news).size());

        // the feed can't be reached: the screen shows the copy of the last load
        servers.news.stop();
        // A fresh screen opened while the feed is stopped still lists the second article from the
        // stored copy.
        assertTrue(AppRunner.texts(openNews()).contains(SECOND));
    }

    @Test
    public void anArticleOpensWithItsCleanedSummaryAndShares() throws Exception {
        Activity news = openNews();
        RecyclerView list = (RecyclerView) news.findViewById(R.id.articles_view);
        list.findViewHolderForAdapterPosition(1).itemView.performClick(); // 0 is the header photo
        AppRunner.settle();

        List<String> texts = AppRunner.texts(news);
        // The summary exactly as it must read once the detail has cleaned the article's text.
        String summary = "The restored lighthouse on Boca Chita Key is open to visitors again on weekends.";
        assertTrue(texts.toString(), texts.contains(FIRST) && texts.contains(summary));
        assertTrue(texts.toString(), texts.get(texts.indexOf(FIRST) + 1).startsWith("By Ana Flores on "));

        news.findViewById(R.id.share_button).performClick();
        // The share button starts a chooser whose EXTRA_INTENT is the send intent checked below.
        Intent share = shadowOf(news).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(summary));
    }
}
