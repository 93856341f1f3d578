/*
 * Shows a swipeable gallery of images loaded from the local database. Image ids and the start
 * position are read from the intent extras before super.onCreate. The data source then returns
 * either every image whose gallery column is not 0 or only the given ids, sorted by id, and the
 * result feeds a PhotoGalleryPagerAdapter. The pager's locked flag is kept across recreation
 * through the saved state bundle. The data source is opened in onCreate and onResume and closed in
 * onPause, and the adapter's toast is cancelled on each page change and on pause.
 */
package com.jalvetro.biscayne;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.jalvetro.helpers.adapters.PhotoGalleryPagerAdapter;
import com.jalvetro.helpers.photoview.PhotoViewPager;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.Image;

import java.util.ArrayList;

public class PhotoGalleryActivity extends JalvetroBaseActivity {
    public final static String TAG = PhotoGalleryActivity.class.toString();
    private ViewPager mViewPager;

    private ContentDataSource dataSource;

    /**
     * Ids from the "image_ids" extra; null or empty means every gallery image is shown.
     */
    private long[] ids;
    /**
     * Index into the loaded, id-sorted list of the page shown first, not an image id.
     */
    private int startId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent myInt = getIntent();
        Bundle myBundle = myInt.getExtras();
        if (myBundle != null) {
            ids = myBundle.getLongArray("image_ids");
            startId = myBundle.getInt("current_pos", 0);

            // A negative position from the extra falls back to the first page.
            if (startId < 0) startId = 0;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery);

        // Get view pager
        mViewPager = (PhotoViewPager) findViewById(R.id.view_pager);

        // Open the sqlite data souce
        dataSource = new ContentDataSource(this);
        dataSource.open();

        ArrayList<Image> images;
        if (ids == null || ids.length == 0) {
            images = (ArrayList<Image>) dataSource.getImages("gallery != ?",
                    new String[] { String.valueOf(0) }, null, null,
                    "id ASC");
        } else {
            // TextUtils.join needs objects, so the primitive ids are boxed; for example, {4, 9}
            // builds the clause "id IN ( 4, 9 )".
            Long[] temp = new Long[ids.length];
            for (int i = 0; i < ids.length; i++) {
                temp[i] = ids[i];
            }
            // The results come back sorted by id rather than in the order of the ids array, so
            // current_pos indexes that sorted list.
            images = (ArrayList<Image>) dataSource.getImages("id IN ( "
                            + TextUtils.join(", ", temp) + " )",
                    null, null, null, "id ASC");
        }

        // Keep the start position within the list
        if (startId >= images.size()) {
            // For example, a start of 7 with 5 images becomes 4; an empty list gives -1, which the
            // check below skips.
            startId = images.size() - 1;
        }

        mViewPager.setAdapter(new PhotoGalleryPagerAdapter(images));

        // Restores the lock state written by onSaveInstanceState.
        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean("isLocked", false);
            ((PhotoViewPager)mViewPager).setLocked(isLocked);
        }

        // Avoids calling setCurrentItem(-1) when no image was found.
        if (startId >= 0) {
            mViewPager.setCurrentItem(startId);
        }

        // Cancel any toast shown by the adapter when the page changes
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                ((PhotoGalleryPagerAdapter)mViewPager.getAdapter()).cancelToast();
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        final View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
        {
            @Override
            public void onSystemUiVisibilityChange(int visibility)
            {
                decorView.getHeight();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves only when the pager really is a PhotoViewPager, so the cast is valid.
        if (isViewPagerActive()) {
            savedInstanceState.putBoolean("isLocked", ((PhotoViewPager)mViewPager).isLocked());
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the connection that onPause closed.
        if(dataSource != null)
            dataSource.open();
    }

    @Override
    public void onPause() {
        if(dataSource!=null)
            dataSource.close();

        // cancel the toast that may have been created
        if(mViewPager != null && mViewPager.getAdapter() != null)
            ((PhotoGalleryPagerAdapter)mViewPager.getAdapter()).cancelToast();

        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Guards the casts to PhotoViewPager against a missing or different pager.
     */
    private boolean isViewPagerActive() {
        return (mViewPager != null && mViewPager instanceof PhotoViewPager);
    }
}
