/*
 * Shows photos as a vertical grid whose column count comes from resources. It loads either the
 * images whose ids were passed in or, when none were, every image whose gallery value is not 0.
 * Ids travel in the argument Bundle from newInstance to onCreateView, which queries a
 * ContentDataSource and hands the result to PhotoGalleryAdapter through callbacks that create and
 * bind ImageViewHolder cells. Tapping a thumbnail opens PhotoGalleryActivity with the tapped
 * position and the adapter's ids. A static flag read from the theme in onActivityCreated decides
 * whether cards hide their info panel.
 */
package com.jalvetro.views;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvetro.biscayne.MainActivity;
import com.jalvetro.biscayne.PhotoGalleryActivity;
import com.jalvetro.biscayne.R;
import com.jalvetro.helpers.adapters.BaseRecyclerViewAdapter;
import com.jalvetro.helpers.adapters.PhotoGalleryAdapter;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.Image;
import com.facebook.drawee.view.SimpleDraweeView;
import com.flurry.android.FlurryAgent;

import java.util.List;

/**
 * A fragment responsible for displaying a grid of photos
 */
public class PhotoGalleryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Log tag; Class.toString gives "class " followed by the full class name.
     */
    public static final String TAG = PhotoGalleryFragment.class.toString();
    /**
     * Static, so the value last read from a theme is shared by every instance and by
     * ImageViewHolder, which reads it while binding. It stays true until setDisplaysInfo runs.
     */
    private static boolean displaysInfo = true;
    private ContentDataSource dataSource;
    private RecyclerView gridView;
    private SwipeRefreshLayout refreshLayout;

    public static PhotoGalleryFragment newInstance(List<Image> imgs) {
        PhotoGalleryFragment frg = new PhotoGalleryFragment();

        Bundle args = new Bundle();
        // With null images no "image_ids" key is stored and onCreateView falls back to all gallery
        // images; an empty list stores an empty array, with the same result.
        if (imgs != null) {
            // copy image ids to pass to the fragment
            long[] imgIds = new long[imgs.size()];
            for (int i=0; i<imgs.size(); i++) {
                imgIds[i] = imgs.get(i).getId();
            }

            args.putLongArray("image_ids", imgIds);
        }

        frg.setArguments(args);
        return frg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Required for onPrepareOptionsMenu to be called, so the fullscreen item can be hidden.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setDisplaysInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_photo_thumbnails, container, false);

        gridView = (RecyclerView)v.findViewById(R.id.photo_gallery_grid_view);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.content_refresh);

        // Setup swipe handling
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.accent, R.color.primary, R.color.accent_dark);
        // Swipe-to-refresh is switched off; the listener and colours above take effect only if it
        // is enabled.
        refreshLayout.setEnabled(false);

        gridView.setHasFixedSize(false);

        // Setup layout manager, number of columns taken from resources
        GridLayoutManager llm = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.gallery_columns));
        llm.setOrientation(GridLayoutManager.VERTICAL);
        gridView.setLayoutManager(llm);

        // Prepare database for use, this view is for viewing images
        dataSource = new ContentDataSource(getActivity());
        dataSource.open();

        // do we have specific images to display? If not, display every gallery image
        long[] imageIds = getArguments().getLongArray("image_ids");
        List<Image> loadedImages;
        // The gallery query binds "0" as its parameter, so rows whose gallery is 0 are left out.
        // Both branches sort by ascending id.
        if (imageIds == null || imageIds.length == 0) {
            loadedImages = dataSource.getImages("gallery != ?",new String[] {String.valueOf(0)},null,null,"id ASC");
        }
        else {
            // load only the given images
            Long ids[] = new Long[imageIds.length];
            // Boxing into Long[] lets TextUtils.join, which takes an Object[], join the values;
            // for example, ids {4, 9} give the selection "id IN ( 4, 9 )".
            for (int i=0; i<imageIds.length; i++) {
                ids[i] = imageIds[i];
            }

            String selection = "id IN ( " + TextUtils.join(", ", ids) + " )";

            // Results come back in id order, not in the order the ids were passed, and ids with no
            // matching row are absent.
            loadedImages = dataSource.getImages(selection,null,null,null,"id ASC");
        }

        // Setup the data source and pass it to the layout
        final PhotoGalleryAdapter adapter = new PhotoGalleryAdapter(loadedImages);
        adapter.implementRecyclerAdapterMethods(new BaseRecyclerViewAdapter.RecyclerAdapterMethods() {

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
                // Reads the image at this position from the adapter's own list.
                Image img = adapter.getData().get(i);

                ((ImageViewHolder) viewHolder).bindImage(img);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.recyclerview_photo_card, viewGroup, false);
                // Final so the click listener can read the holder's position at the moment of the
                // tap, not the position it had when created, since the holder gets recycled for
                // other rows.
                final ImageViewHolder viewHolder = new ImageViewHolder(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(v.getContext(), PhotoGalleryActivity.class);
                        intent.putExtra("current_pos", viewHolder.getAdapterPosition());
                        // Passes the adapter's image ids along with the tapped index into that
                        // list.
                        intent.putExtra("image_ids", adapter.getImageIds());

                        // A scene transition from the thumbnail's view under the name "photo" is
                        // tried first; if building or starting it throws, the activity is started
                        // with an empty options Bundle instead.
                        try {
                            // shared element transition from the thumbnail to the full image
                            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), viewHolder.imageView, "photo");
                            ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
                        } catch (Exception e) {
                            ActivityCompat.startActivity(getActivity(), intent, new Bundle());
                        }
                    }
                });
                return viewHolder;
            }
        });
        gridView.setAdapter(adapter);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onPageView();
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // Prepare database for use, this view is for viewing images
        if (dataSource != null)
            dataSource.open();
        
        // The title bar is set only when the host is MainActivity; any other host keeps its own
        // title.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).setupTitleBar(getString(R.string.main_tab_gallery), false);
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onPause() {
        // Closed on every pause; onResume opens it again when the fragment comes back.
        if (dataSource != null)
            dataSource.close();

        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the fullscreen action only when the current menu contains it.
        MenuItem fullscreen =  menu.findItem(R.id.menu_action_fullscreen);
        if (fullscreen != null)
            menu.findItem(R.id.menu_action_fullscreen).setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

    protected void setDisplaysInfo() {
        Resources.Theme theme = getActivity().getTheme();
        TypedValue displaysGalleryInfoFlag = new TypedValue();
        // A missing theme or an unresolved attribute turns the info off. Otherwise any nonzero
        // data, such as a true boolean, turns it on.
        if (theme == null || !theme.resolveAttribute(R.attr.displaysGalleryInfo, displaysGalleryInfoFlag, true)) {
            displaysInfo = false;
        }
        else {
            displaysInfo = (displaysGalleryInfoFlag.data == 0) ? false : true;
        }
    }

    /**
     * Holds one grid cell's views, looked up once in the constructor and reused by bindImage each
     * time the RecyclerView rebinds the cell.
     */
    public static final class ImageViewHolder extends RecyclerView.ViewHolder {

        private Image image;        // current image referenced by the adapter position
        private View infoView;
        private TextView attributionLabel;
        private TextView titleLabel;
        private SimpleDraweeView imageView;  // image with drawee
        public ImageViewHolder(View itemView) {
            super(itemView);

            itemView.setClickable(true);
            itemView.setFocusable(true);

            infoView = itemView.findViewById(R.id.poi_info_view);
            titleLabel = (TextView) itemView.findViewById(R.id.title_view);
            attributionLabel = (TextView) itemView.findViewById(R.id.attribution_view);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.poi_image_view);
            // Fixes the width-to-height ratio at 1.33, roughly 4:3, so each cell keeps its shape.
            imageView.setAspectRatio(1.33f);
        }

        public void bindImage(Image image) {
            this.image = image;

            // A null image leaves the recycled views exactly as the previous bind left them.
            if (image != null) {

                // This only hides the panel: when displaysInfo is true, the panel keeps whatever
                // visibility the layout gave it.
                if (infoView != null && !displaysInfo) {
                    infoView.setVisibility(View.GONE);
                }

                if (titleLabel != null) {
                    // An empty title hides the label. Visibility is set again on every bind
                    // because a recycled holder may have hidden the label for an earlier image.
                    if (image.getTitle().isEmpty()) {
                        titleLabel.setVisibility(View.GONE);
                    }
                    else {
                        titleLabel.setVisibility(View.VISIBLE);
                        titleLabel.setText(image.getTitle());
                    }
                }

                if (attributionLabel != null) {
                    // An empty attribution falls back to the app's default attribution string.
                    if (image.getAttribution().isEmpty()) {
                        attributionLabel.setText(R.string.tag_jalvetro_photo_attribution);
                    }
                    else {
                        attributionLabel.setText(image.getAttribution());
                    }
                }

                if (imageView != null) {
                    // The image's colour fills the cell behind the picture.
                    imageView.setBackgroundColor(image.getColor());

                    // If parsing or setting the uri throws, the url is logged and the cell keeps
                    // whatever it showed before.
                    try {
                        imageView.setImageURI(Uri.parse(image.getUrl()));
                    }
                    catch (Exception e) {
                        Log.e(PhotoGalleryFragment.TAG, "Error parsing uri, " + image.getUrl());
                    }
                }
            }
        }
    }

}
