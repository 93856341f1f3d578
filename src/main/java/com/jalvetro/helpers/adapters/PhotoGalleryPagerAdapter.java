/*
 * Gives a ViewPager one full-size SimpleDraweeView per image in the list, scaled to fit and loaded
 * from the image's URL when that URL isn't blank. The adapter keeps the toast it last showed and
 * shares it across all pages. A tap on any page cancels that toast before it may show a new one.
 * cancelToast is public, so code outside the adapter can dismiss the toast too.
 */
package com.jalvetro.helpers.adapters;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvetro.helpers.ViewUtils;
import com.jalvetro.models.Image;

import java.util.List;

/**
 * Full screen pages of the gallery: each page shows one image; a tap on it shows the image's title and
 * attribution in a toast.
 */
public class PhotoGalleryPagerAdapter extends PagerAdapter {

    private List<Image> images;
    /**
     * The toast last shown from a tap, or null once cancelled.
     */
    private Toast toast;

    public PhotoGalleryPagerAdapter(List<Image> images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Image image = images.get(position);
        SimpleDraweeView draweeView = new SimpleDraweeView(container.getContext());
        draweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // the size the sync keeps on the device
        if (!ViewUtils.checkBlank(image.getUrl())) {
            draweeView.setImageURI(Uri.parse(image.getUrl()));
        }
        draweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first means rapid taps never stack toasts, even when the new tap
                // shows nothing.
                cancelToast();
                // The text shown is the name, and only when the title isn't blank; with a blank
                // title the earlier toast is still gone and no new one appears.
                if (!ViewUtils.checkBlank(image.getTitle())) {
                    toast = Toast.makeText(v.getContext(), image.getName(), Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });
        // The page is added here and removed in destroyItem; the returned view is the key that
        // isViewFromObject compares by identity.
        container.addView(draweeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return draweeView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
