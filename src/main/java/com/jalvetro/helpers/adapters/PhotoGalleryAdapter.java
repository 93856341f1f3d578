package com.jalvetro.helpers.adapters;

import com.jalvetro.models.Image;

import java.util.List;

public class PhotoGalleryAdapter extends BaseRecyclerViewAdapter<Image> {

    public PhotoGalleryAdapter(List<Image> data) {
        super(data);
    }

    // the ids of the images in list order, for the full screen gallery
    public long[] getImageIds() {
        List<Image> images = this.getData();
        long[] ids = new long[images.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = images.get(i).getId();
        }
        return ids;
    }
}
