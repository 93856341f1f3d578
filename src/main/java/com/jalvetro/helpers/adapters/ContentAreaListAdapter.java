/*
 * Feeds the home grid one tile per content area, wrapping each area in a ContentAreaMenuHolder
 * once at construction. getView reuses a recycled view when given one. It then sets the background
 * colour by position, the image, the icon glyph in the content area font and the area's
 * human-readable name.
 */
package com.jalvetro.helpers.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvetro.biscayne.R;
import com.jalvetro.helpers.FontLoader;
import com.jalvetro.helpers.ViewUtils;
import com.jalvetro.models.ContentArea;
import com.jalvetro.models.ContentAreaMenuHolder;
import com.jalvetro.models.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tiles: one per content area, with its icon, its name, its image and a background colour that
 * rotates through NUM_COLOR_ROTATION colours.
 */
public class ContentAreaListAdapter extends BaseAdapter {

    /**
     * Must stay above zero, since getView divides by it.
     */
    public int NUM_COLOR_ROTATION = 7;

    private Context context;
    private List<ContentAreaMenuHolder> items = new ArrayList<>();
    /**
     * May be null; only the first tile can use it.
     */
    private Image randomGalleryImage;
    private boolean isLargeScreen;

    public ContentAreaListAdapter(Context context, List<ContentArea> contentAreas, Image randomGalleryImage,
                                  boolean isLargeScreen) {
        this.context = context;
        for (ContentArea contentArea : contentAreas) {
            items.add(new ContentAreaMenuHolder(contentArea));
        }
        this.randomGalleryImage = randomGalleryImage;
        // Picks the icon size: 60 sp on large screens, 40 sp otherwise.
        this.isLargeScreen = isLargeScreen;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the holder's id, so ids come from the content areas rather than from positions.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // false lets the grid attach the tile itself.
            view = LayoutInflater.from(context).inflate(R.layout.grid_item_content_area, parent, false);
        }
        ContentAreaMenuHolder item = items.get(position);

        // colours rotate by position, evenly around the colour wheel
        float hue = 360f * (position % NUM_COLOR_ROTATION) / NUM_COLOR_ROTATION;
        // Saturation and value are fixed, so only the hue differs between tiles.
        view.setBackgroundColor(Color.HSVToColor(new float[]{hue, 0.45f, 0.55f}));

        SimpleDraweeView draweeView = (SimpleDraweeView) view.findViewById(R.id.drawee_view);
        if (draweeView != null) {
            // the area's own gallery image; the first tile shows the random gallery image if it has none
            String url = item.getUrl();
            if (ViewUtils.checkBlank(url) && position == 0 && randomGalleryImage != null) {
                url = randomGalleryImage.getUrl();
            }
            if (!ViewUtils.checkBlank(url)) {
                draweeView.setImageURI(url);
            } else {
                // Clears the image explicitly so a recycled view doesn't keep another tile's
                // picture.
                draweeView.setImageURI((String) null);
            }
        }

        TextView iconView = (TextView) view.findViewById(R.id.icon_view);
        if (iconView != null) {
            iconView.setTypeface(FontLoader.contentAreaFontTypeface(context));
            iconView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isLargeScreen ? 60 : 40);
            iconView.setText(ContentArea.getIconText(context, item.getName()));
        }

        TextView titleView = (TextView) view.findViewById(R.id.title_view);
        if (titleView != null) {
            titleView.setText(ContentArea.getHumanName(item.getName(), context));
        }

        return view;
    }
}
