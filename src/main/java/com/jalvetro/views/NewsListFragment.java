/*
 * Shows a list of news articles from an RSS feed under a parallax header that displays a random
 * gallery image taken from the local database. onCreateView opens the data source, builds the
 * RecyclerView with an anonymous ParallaxRecyclerAdapter and fills in the header. onStart and
 * swipe-to-refresh both call loadArticles, which downloads the feed with Ion, parses it with
 * Rss2Parser and puts the articles into the adapter. The raw feed is also saved to a cache file,
 * which is read back when a download returns no result. Tapping a row adds a NewsDetailFragment on
 * top of this one and puts it on the back stack.
 */
package com.jalvetro.views;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.jalvetro.biscayne.PhotoGalleryActivity;
import com.jalvetro.biscayne.R;
import com.jalvetro.helpers.DbUtils;
import com.jalvetro.helpers.PrefsHelper;
import com.jalvetro.helpers.ViewUtils;
import com.jalvetro.helpers.connectivity.ConnectivityHelper;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.Image;
import com.facebook.drawee.view.SimpleDraweeView;
import com.flurry.android.FlurryAgent;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.pkmmte.pkrss.Article;
import com.pkmmte.pkrss.parser.Rss2Parser;
import com.poliveira.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class NewsListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private final static String TAG = NewsListFragment.class.toString();
    /**
     * Opened in onCreateView, closed in onPause and reopened in onResume; getRandomGalleryImage
     * queries it while building the header, so it must be open by then.
     */
    private ContentDataSource dataSource;

    public static NewsListFragment newInstance() {
        return new NewsListFragment();
    }

    private SwipeRefreshLayout refreshLayout;
    /**
     * Null until onCreateView runs; the loadArticles callback replaces its data each time a feed
     * is parsed.
     */
    ParallaxRecyclerAdapter<Article> myAdapter;

    public NewsListFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu is never called and the notification action would not
        // be hidden.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news_list, container, false);

        dataSource = new ContentDataSource(getActivity());
        // Opened here because getRandomGalleryImage, called later in this method, reads images
        // from it before onResume has run.
        dataSource.open();

        RecyclerView articlesView = (RecyclerView) rootView.findViewById(R.id.articles_view);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.feeds_color_1, R.color.feeds_color_3, R.color.feeds_color_2);
        // Converts 2sp to pixels with the screen's display metrics, so the elevation scales with
        // the device's text scaling.
        ViewCompat.setElevation(refreshLayout, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                2,
                getActivity().getResources().getDisplayMetrics()));
        refreshLayout.setEnabled(true);

        articlesView.setHasFixedSize(false);

        ViewCompat.setElevation(articlesView, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                1,
                getActivity().getResources().getDisplayMetrics()));

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        articlesView.setLayoutManager(llm);

        // The adapter starts empty, so the list shows only the header until loadArticles delivers
        // data.
        List<Article> articles = new ArrayList();
        myAdapter = new ParallaxRecyclerAdapter<Article>(articles) {
            @Override public void onBindViewHolderImpl(RecyclerView.ViewHolder viewHolder, ParallaxRecyclerAdapter<Article> parallaxRecyclerAdapter, int i) {
                Article article = parallaxRecyclerAdapter.getData().get(i);
                ((ArticleViewHolder) viewHolder).bindArticle(article);
            }

            @Override public RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup viewGroup, final ParallaxRecyclerAdapter<Article> parallaxRecyclerAdapter, int i) {
                final View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_article, viewGroup, false);
                final ArticleViewHolder viewHolder = new ArticleViewHolder(itemView);
                itemView.setClickable(true);
                itemView.setFocusable(true);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = viewHolder.getAdapterPosition();
                        // The adapter position also counts the header row, so one is subtracted
                        // when a header is present; for example, position 3 with a header reads
                        // data index 2.
                        Article article = parallaxRecyclerAdapter.getData().get(position - (parallaxRecyclerAdapter.hasHeader() ? 1 : 0));
                        // The article's id field is overwritten with the title colour resource id
                        // before the article is passed to the detail fragment.
                        article.setId(getTitleColorResource());
                        HashMap<String, String> params = new HashMap<>();
                        // Logs the article's source URL as a parameter of the analytics event.
                        params.put("url", article.getSource().toString());
                        FlurryAgent.logEvent(getString(R.string.article_event), params);
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        NewsDetailFragment fragment = NewsDetailFragment.newInstance(article);
                        // Uses add rather than replace, so this list stays underneath the detail
                        // view; pressing back pops the detail fragment off the stack.
                        fm.beginTransaction()
                                .add(R.id.main_frame, fragment)
                                .addToBackStack(null)
                                .commit();
                    }
                });
                return viewHolder;
            }

            @Override public int getItemCountImpl(ParallaxRecyclerAdapter<Article> parallaxRecyclerAdapter) {
                // Counts only the articles; the header is not part of this number.
                return parallaxRecyclerAdapter.getData().size();
            }
        };

        // Moves the header title at half the parallax scroll speed
        myAdapter.setOnParallaxScroll(new ParallaxRecyclerAdapter.OnParallaxScroll() {
            @Override public void onParallaxScroll(float percentage, float offset, View parallax) {
                if (headerTitleView != null) {
                    ViewCompat.setTranslationY(headerTitleView, (-offset * 0.5f));
                }
            }
        });

        // The RecyclerView is passed only to supply layout params; the header is not attached here
        // but handed to the adapter below.
        View header = inflater.inflate(R.layout.item_newslist_header, articlesView, false);
        headerTitleView = header.findViewById(R.id.title_view);
        // Must come after headerTitleView is found, because setHeaderTitleColor does nothing while
        // that field is null.
        setHeaderTitleColor(getTitleColorResource());
        headerTitleTextView = (TextView)header.findViewById(R.id.title);
        headerAttributionTextView = (TextView)header.findViewById(R.id.attribution);
        headerImageButton = (ImageButton)header.findViewById(R.id.btn_info);
        headerImage = (SimpleDraweeView)header.findViewById(R.id.image);
        // 1.77778 is 16 divided by 9, so the header image is drawn at a 16:9 width-to-height
        // ratio.
        headerImage.setAspectRatio(1.77778f);
        // getRandomGalleryImage returns null when there are no gallery images, and
        // setHeaderElements then leaves the header as inflated.
        setHeaderElements(getRandomGalleryImage());
        myAdapter.setParallaxHeader(header, articlesView);

        articlesView.setAdapter(myAdapter);
        return rootView;
    }

    @Override public void onStart() {
        super.onStart();
        FlurryAgent.onPageView();
        // Starts a load only when none is in progress, so coming back to the fragment during a
        // refresh does not start a second download; the spinner is shown first and the load
        // callback clears it.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
            // AlarmManager.INTERVAL_HOUR is one hour in milliseconds, so four hours gives
            // 14,400,000 ms.
            loadArticles(AlarmManager.INTERVAL_HOUR*4);
        }
    }


    @Override public void onResume() {
        super.onResume();
        // Guarded because dataSource is only assigned once onCreateView has run.
        if (dataSource != null) {
            dataSource.open();
        }
    }

    @Override
    public void onPause() {
        if (dataSource != null) {
            dataSource.close();
        }
        super.onPause();
    }

    @Override public void onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.action_notification);
        if (menuItem != null) {
            // Hides the notification action while this list is on screen.
            menu.findItem(R.id.action_notification).setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onLowMemory() {
        // Empties AQuery's in-memory bitmap cache when the system reports low memory.
        BitmapAjaxCallback.clearCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks AQuery to trim its file cache in the background; the two numbers are byte sizes,
        // about 80 MB and 40 MB.
        AQUtility.cleanCacheAsync(getActivity(), 80000000, 40000000);
    }

    @Override
    public void onRefresh() {
        ConnectivityHelper connHelper = ConnectivityHelper.sharedInstance(getActivity());
        if (connHelper.isConnected()) {
            // A manual refresh passes -1 instead of the four-hour value used in onStart.
            loadArticles(-1);
        } else {

            // No load starts while offline, so the spinner has to be stopped here or it would keep
            // spinning.
            Toast toast = Toast.makeText(getActivity(), R.string.error_middle, Toast.LENGTH_SHORT);
            // END|TOP with these offsets places the toast at the right edge, just below the action
            // bar.
            toast.setGravity(Gravity.END | Gravity.TOP,
                    getResources().getDimensionPixelSize(R.dimen.margin_ae_right),
                    getResources().getDimensionPixelSize(R.dimen.actionbar_height));
            toast.show();

            refreshLayout.setRefreshing(false);
        }
    }

    public void loadArticles(long expireTime) {
        // The Activity is captured now because the callback runs later and uses it for the cache
        // path, string lookups and preferences.
        final Context context = getActivity();
        FutureCallback<String> callback = new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                Rss2Parser parser = new Rss2Parser();
                // The cache file is named from the feed URL inside AQuery's cache directory, so
                // the write and the fallback read use the same file.
                File cacheFile = AQUtility.getCacheFile(AQUtility.getCacheDir(context), context.getString(R.string.news_feed_url));
                // The result is null when the download failed, and the code then falls back to the
                // cached copy.
                if (result != null) {
                    List<Article> articles = parser.parse(result);
                    myAdapter.setData(articles);
                    PrefsHelper.setNewsCount(context, articles.size());
                    // Any old copy is deleted before the fresh feed is written, so the cache holds
                    // only the latest successful download.
                    if (cacheFile.exists())
                        cacheFile.delete();
                    AQUtility.write(cacheFile, result.getBytes());
                } else if (cacheFile.exists()) {
                    // Fall back to the last cached feed
                    try {
                        result = DbUtils.getStringFromFile(cacheFile.getPath());
                    } catch (Exception ex) {
                        // A read failure leaves result null, so the list keeps whatever it was
                        // already showing.
                        Log.e(TAG, "error reading cache file: " + ex.getMessage());
                    }
                    if (result != null) {
                        List<Article> articles = parser.parse(result);
                        myAdapter.setData(articles);
                        PrefsHelper.setNewsCount(context, articles.size());
                    }
                }
                // Reached on every path, including when neither the network nor the cache gave any
                // data, so the spinner always stops once the request completes.
                refreshLayout.setRefreshing(false);

            }
        };

        Ion.with(getActivity())
                .load(getString(R.string.news_feed_url))
                .noCache()
                .asString()
                .setCallback(callback);

    }

    /**
     * A fixed colour resource used both for the header title background and for the id set on
     * tapped articles.
     */
    private int getTitleColorResource() {
        return R.color.footer_color;
    }

    /**
     * Does nothing when headerTitleView has not been found yet.
     */
    private void setHeaderTitleColor(int colorResource) {
        if (headerTitleView != null) {
            headerTitleView.setBackgroundColor(ContextCompat.getColor(headerTitleView.getContext(), colorResource));
        }
    }

    private Image getRandomGalleryImage() {
        ArrayList<Image> images;
        Image img = null;
        // Selects the images whose gallery column is not 0; the placeholder is bound to the string
        // "0".
        images = (ArrayList<Image>)dataSource.getImages(
                "gallery != ?", // The columns for the WHERE clause
                new String[]{ String.valueOf(0) }, // The values for the WHERE clause
                null, // don't group the rows
                null, // don't filter by row groups
                null // The sort order
        );
        // Returns null when no gallery images exist.
        if (!images.isEmpty()) {
            // Shuffling the list and taking the first element picks one image at random from the
            // query result.
            Collections.shuffle(images);
            img = images.get(0);
        }
        return img;
    }

    /**
     * Does nothing when image or headerImage is null; a null or empty title hides the title bar,
     * and any other title shows the title, attribution and info button.
     */
    private void setHeaderElements(Image image) {
        if (image != null) {
            if (headerImage != null) {
                try {
                    Uri uri = Uri.parse(image.getUrl());
                    headerImage.setImageURI(uri);
                    if (image.getTitle() != null && !image.getTitle().isEmpty()) {
                        headerTitleView.setVisibility(View.VISIBLE);
                        if (headerTitleTextView != null) {
                            headerTitleTextView.setText(image.getTitle().trim());
                        }
                        if (headerAttributionTextView != null) {
                            headerAttributionTextView.setText(image.getAttribution());
                        }

                        if (headerImageButton != null) {
                            ViewCompat.setAlpha(headerImageButton, 0.8f);
                            // The image id is stored in the button's tag, so the click handler
                            // reads it back from the view and needs no captured reference.
                            headerImageButton.setTag(image.getId());
                            headerImageButton.setVisibility(View.VISIBLE);
                            headerImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A single-id array with position 0 makes the gallery open on
                                    // just this image.
                                    long[] ids = { (long) view.getTag() };
                                    Intent intent = new Intent(view.getContext(), PhotoGalleryActivity.class);
                                    intent.putExtra("current_pos", 0);
                                    intent.putExtra("image_ids", ids);
                                    // The button serves as the shared element of the transition,
                                    // under the name "photo".
                                    ActivityOptionsCompat options =
                                            ActivityOptionsCompat.makeSceneTransitionAnimation(
                                                    getActivity(),
                                                    view,
                                                    "photo");
                                    ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
                                }
                            });
                        }
                    } else {
                        headerTitleView.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    // Any failure while parsing the URL or filling the views hides the title bar.
                    headerTitleView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The header view fields are found in onCreateView and stay null before that, which is why
     * each use checks for null.
     */
    private View headerTitleView;
    private TextView headerTitleTextView;
    private TextView headerAttributionTextView;
    private ImageButton headerImageButton;
    private SimpleDraweeView headerImage;

    /**
     * Static, so a row holds no reference to the fragment; each view lookup happens once per row
     * instead of on every bind.
     */
    public static final class ArticleViewHolder extends RecyclerView.ViewHolder {
        private TextView label;
        private TextView dateTime;
        private SimpleDraweeView draweeView;
        private Article article;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.text1);
            // Titles are cut to one line with an ellipsis at the end.
            label.setMaxLines(1);
            label.setEllipsize(TextUtils.TruncateAt.END);
            dateTime = (TextView) itemView.findViewById(R.id.text2);
            draweeView = (SimpleDraweeView) itemView.findViewById(R.id.image);
        }

        public void bindArticle(Article article) {
            this.article = article;
            if (this.article != null) {
                if (label != null) {
                    label.setText((this.article.getTitle() == null) ? "" : this.article.getTitle().trim());
                }

                if (dateTime != null) {
                    dateTime.setText(getAttributionString(this.article));
                }

                if (draweeView != null) {
                    // Articles with no image, or an image URI that is blank, leave the image view
                    // as it is.
                    if (this.article.getImage() != null && !ViewUtils.checkBlank(this.article.getImage().toString())) {
                        // Relative image paths are resolved against the news host
                        if (this.article.getImage().getHost() == null) {
                            // For example, a path of "/img/a.jpg" becomes the site URL followed by
                            // "/img/a.jpg". The article itself is changed, so the next bind finds
                            // a host and adds no second prefix.
                            this.article.setImage(Uri.parse(itemView.getContext().getString(R.string.news_site_url) + this.article.getImage().toString()));
                        }
                        try {
                            // Errors from loading the image are ignored, so one bad image does not
                            // break binding the row.
                            draweeView.setImageURI(this.article.getImage());
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }

        /**
         * Builds "<by> X <on> <date>". An empty or null author gives just the date, a date of 0 or
         * less gives just "<by> X", and with neither it returns an empty string.
         */
        private String getAttributionString(Article article) {
            StringBuilder sb = new StringBuilder();
            if (article != null) {
                if (article.getAuthor() != null) {
                    if (!article.getAuthor().isEmpty()) {
                        sb.append(itemView.getContext().getString(R.string.item_attribution_by));
                        sb.append(" ");
                        sb.append(article.getAuthor());
                    }
                    if (!article.getAuthor().isEmpty() && article.getDate() > 0) {
                        sb.append(" ");
                        sb.append(itemView.getContext().getString(R.string.blubrry_on));
                        sb.append(" ");
                    }
                }

                if (article.getDate() > 0) {
                    // The article date is in milliseconds and is shown with day and year, without
                    // the time.
                    String dateStr = DateUtils.formatDateTime(draweeView.getContext(), article.getDate(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
                    sb.append(dateStr);
                }
            }
            return sb.toString();
        }
    }
}
