/*
 * Shows a grid of store items by downloading a feed as a string with Ion, parsing it with
 * ZazzleParser into Article objects and handing them to a BaseRecyclerViewAdapter. Both onStart,
 * unless a refresh is already showing, and pull-to-refresh go through loadInventory. Its callback
 * fills the adapter and rewrites an AQuery cache file with the raw feed, or reads that file back
 * when the download yields no result. The logo text view serves as a loading animation and as a
 * placeholder shown whenever the adapter is empty. Tapping a row opens the URI kept in its tag and
 * logs a Flurry event.
 */
package com.jalvetro.views;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.jalvetro.biscayne.MainActivity;
import com.jalvetro.helpers.DbUtils;
import com.jalvetro.helpers.FontLoader;
import com.jalvetro.helpers.adapters.BaseRecyclerViewAdapter;
import com.jalvetro.helpers.connectivity.ConnectivityHelper;
import com.jalvetro.helpers.parsers.ZazzleParser;
import com.facebook.drawee.view.SimpleDraweeView;
import com.flurry.android.FlurryAgent;
import com.jalvetro.biscayne.R;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.pkmmte.pkrss.Article;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GearStoreFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Class.toString() yields "class " followed by the fully qualified name, so log lines carry
     * that whole string as their tag.
     */
    private static final String TAG = GearStoreFragment.class.toString();
    private SwipeRefreshLayout refreshLayout;
    BaseRecyclerViewAdapter myAdapter;
    /**
     * Only created when the layout has the logo view, so it stays null otherwise and every use
     * checks it first.
     */
    AnimatorSet logoAnimation;
    private TextView logoTextView;

    public static GearStoreFragment newInstance() {
        return new GearStoreFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onPrepareOptionsMenu, where the share item is hidden.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gear_store, container, false);
        RecyclerView inventoryView = (RecyclerView) rootView.findViewById(R.id.posts_list_view);
        logoTextView = (TextView) rootView.findViewById(R.id.logo_textview);
        // The logo view is optional in the layout; without it, logoTextView and logoAnimation both
        // stay null.
        if (logoTextView != null) {
            logoTextView.setTypeface(FontLoader.contentAreaFontTypeface(getActivity()));
            logoAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(),
                    R.animator.animated_logo_transparency);
            logoAnimation.setTarget(logoTextView);
        }
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.posts_list_view_container);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.refresh_progress_1,
                R.color.refresh_progress_3, R.color.refresh_progress_2);
        // Converts 2sp to pixels with the current display metrics; at a scaled density of 2.0 this
        // gives 4px of elevation.
        float swipeElevation = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 2, getActivity().getResources().getDisplayMetrics());
        ViewCompat.setElevation(refreshLayout, swipeElevation);
        refreshLayout.setEnabled(true);
        inventoryView.setHasFixedSize(false);
        // Column count comes from an integer resource, so it can differ between resource
        // configurations.
        GridLayoutManager llm = new GridLayoutManager(getActivity(),
                getResources().getInteger(R.integer.grid_columns));
        llm.setOrientation(GridLayoutManager.VERTICAL);
        inventoryView.setLayoutManager(llm);
        // The adapter starts empty; items arrive only through setData in the loadInventory
        // callback.
        List<Article> items = new ArrayList<>();
        myAdapter = new BaseRecyclerViewAdapter<>(items);
        myAdapter.implementRecyclerAdapterMethods(
                new BaseRecyclerViewAdapter.RecyclerAdapterMethods() {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
                // The adapter is used as a raw type here, so each element is cast back to Article.
                Article item = (Article) myAdapter.getData().get(position);
                ((ItemViewHolder)viewHolder).bindItem(item);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.row_item, viewGroup, false);
                ItemViewHolder viewHolder = new ItemViewHolder(view);
                view.setClickable(true);
                view.setFocusable(true);
                // The tag read here is the Article source that bindItem stores on the row; it is
                // cast to Uri for the view intent.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConnectivityHelper connHelper =
                                ConnectivityHelper.sharedInstance(getActivity());
                        HashMap<String, String> params = new HashMap<>();
                        // The event is logged whether or not the link opened; the offline case
                        // adds an "unsuccessful" entry.
                        params.put(getString(R.string.gear_item),
                                String.valueOf(v.getTag()));
                        if (connHelper.isConnected()) {
                            Intent i = new Intent(Intent.ACTION_VIEW, (Uri) v.getTag());
                            ActivityCompat.startActivity(getActivity(), i, null);
                        } else {
                            params.put("unsuccessful", "offline");
                            Toast.makeText(getActivity(), R.string.offline_error_msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                        FlurryAgent.logEvent(getString(R.string.flurry_viewed_gear_item), params);
                    }
                });
                return viewHolder;
            }
        });
        inventoryView.setAdapter(myAdapter);
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.menu_item_share);
        if (menuItem != null) {
            // Hides sharing on this screen; the null check covers menus that lack the share item.
            menu.findItem(R.id.menu_item_share).setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onPageView();
        // Skips a second request while a load is already in flight. The argument is 60·60·4·1000 =
        // 14,400,000 ms, four hours.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
            loadInventory(60 * 60 * 4 * 1000);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The title bar is only set up when the host is MainActivity.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).setupTitleBar(getString(R.string.nav_item_gear), false);
        }
    }

    @Override
    public void onLowMemory() {
        // Drops AQuery's in-memory bitmap cache when the system reports low memory.
        BitmapAjaxCallback.clearCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes byte sizes of 80,000,000 and 40,000,000 to AQuery's background cleanup of its
        // file cache.
        AQUtility.cleanCacheAsync(getActivity(),
                80000000L, 40000000L);
    }

    @Override
    public void onRefresh() {
        ConnectivityHelper connHelper = ConnectivityHelper.sharedInstance(getActivity());
        if (connHelper.isConnected()) {
            loadInventory(-1);
        } else {
            Toast toast = Toast.makeText(getActivity(), R.string.offline_error_msg,
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.END,
                    getResources().getDimensionPixelSize(R.dimen.global_error_toast_x),
                    getResources().getDimensionPixelSize(R.dimen.global_error_toast_y));
            toast.show();
            // This branch starts no request, so no callback will stop the spinner; it has to be
            // stopped here.
            refreshLayout.setRefreshing(false);
        }
        // Uses the item count from before any new data arrives; the load callback sets visibility
        // again once it finishes.
        if (logoTextView != null) {
            if (myAdapter.getItemCount() == 0) {
                logoTextView.setVisibility(View.VISIBLE);
            } else {
                logoTextView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Starts the logo animation and requests the feed with noCache, so Ion does not answer from
     * its own cache. The callback handles both a fresh result and a null one.
     */
    public void loadInventory(long cacheTime) {
        if (logoAnimation != null) {
            logoTextView.setVisibility(View.VISIBLE);
            logoAnimation.start();
        }
        // Captured before the request so the callback uses the same context for the cache
        // directory and the feed URL string.
        final Context context = getActivity();
        FutureCallback<String> callback = new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                ZazzleParser parser = new ZazzleParser();
                // The file is keyed by the feed URL, so the write after a successful download and
                // the offline read back refer to the same file.
                File cacheFile = AQUtility.getCacheFile(
                        AQUtility.getCacheDir(context),
                        context.getString(R.string.store_feed_url));
                // A null result means the download produced no string; the previously stored feed
                // is tried instead.
                if (result != null) {
                    List<Article> items = parser.parse(result);
                    myAdapter.setData(items);
                    // The old copy is removed before writing, so the file always holds the latest
                    // downloaded feed, encoded with the platform default charset.
                    if (cacheFile.exists()) {
                        cacheFile.delete();
                    }
                    AQUtility.write(cacheFile, result.getBytes());
                } else if (cacheFile.exists()) {
                    // offline: fall back to the last cached feed
                    try {
                        // If reading fails, result stays null and the adapter keeps whatever it
                        // already showed.
                        result = DbUtils.getStringFromFile(cacheFile.getPath());
                    } catch (Exception ex) {
                        Log.e(TAG, "error reading cache file: " + ex.getMessage());
                    }
                    if (result != null) {
                        List<Article> items = parser.parse(result);
                        myAdapter.setData(items);
                    }
                }
                // Reached on every path through the callback, so the spinner and the animation
                // stop even when nothing was loaded.
                refreshLayout.setRefreshing(false);
                if (logoAnimation != null) {
                    logoAnimation.end();
                }
                if (logoTextView != null) {
                    // For example, a failed download with no cache file leaves zero items, so the
                    // logo stays visible as an empty-state placeholder.
                    if (myAdapter.getItemCount() == 0) {
                        logoTextView.setVisibility(View.VISIBLE);
                    } else {
                        logoTextView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        };
        Ion.with(getActivity())
                .load(getString(R.string.store_feed_url))
                .noCache()
                .asString()
                .setCallback(callback);
    }

    /**
     * Holds the row views for one Article and stores the article's source on the row for the click
     * handler.
     */
    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        private Article item;
        private TextView titleView;
        private TextView descriptionView;
        private TextView priceView;
        private SimpleDraweeView draweeView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Each lookup may return null if the row layout lacks that view; bindItem checks each
            // one before use.
            titleView = (TextView) itemView.findViewById(R.id.title_view);
            descriptionView = (TextView) itemView.findViewById(R.id.description_view);
            priceView = (TextView) itemView.findViewById(R.id.price_view);
            draweeView = (SimpleDraweeView) itemView.findViewById(R.id.image_view);
        }

        public void bindItem(Article article) {
            this.item = article;
            // A null article leaves the recycled row's previous text, image and tag untouched.
            if (item != null) {
                if (titleView != null) {
                    titleView.setText(item.getTitle());
                }
                if (descriptionView != null) {
                    descriptionView.setText(item.getDescription());
                }
                if (priceView != null) {
                    priceView.setText(item.getExtraString("price"));
                }
                if (draweeView != null) {
                    // With no image, the view keeps whatever image a recycled row last showed.
                    if (item.getImage() != null) {
                        draweeView.setImageURI(item.getImage());
                    }
                }
                itemView.setTag(item.getSource());
            }
        }
    }
}
