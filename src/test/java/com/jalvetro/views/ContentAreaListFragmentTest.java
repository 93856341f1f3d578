/*
 * Checks the home screen's tile list, its ranger-level header, a tile's round trip through a
 * Parcel, and pull-to-refresh, all under Robolectric. setUp resets the databases, marks onboarding
 * complete, and follows the launch to the first activity, which each test then inspects. The
 * tile-order test builds its expected ids with the ViewUtils capability checks, adding each
 * optional tile only when its check passes. Points are written through FirebaseHelper, and the
 * header is read after settling.
 */
package com.jalvetro.views;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.jalvetro.FreshDatabases;
import com.jalvetro.biscayne.AppRunner;
import com.jalvetro.biscayne.R;
import com.jalvetro.helpers.FirebaseHelper;
import com.jalvetro.helpers.PrefsHelper;
import com.jalvetro.helpers.ViewUtils;
import com.jalvetro.models.ContentArea;
import com.jalvetro.models.ContentAreaMenuHolder;
import com.jalvetro.models.FirebaseAccomplishment;
import com.github.lzyzsd.circleprogress.ArcProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContentAreaListFragmentTest {

    private Activity main;

    @Before
    public void setUp() throws Exception {
        FreshDatabases.reset();
        PrefsHelper.setOnBoardingComplete(RuntimeEnvironment.getApplication(), true);
        main = AppRunner.follow(AppRunner.launch());
    }

    /**
     * Sets only the park id and the points; the other fields keep their defaults.
     */
    private static FirebaseAccomplishment accomplishment(long parkId, int points) {
        FirebaseAccomplishment accomplishment = new FirebaseAccomplishment();
        accomplishment.parkId = parkId;
        accomplishment.points = points;
        return accomplishment;
    }

    @Test
    public void homeShowsTheAreasTheExtraTilesAndTheUserLevel() throws Exception {
        // The expected ids follow screen order: negative ids for the extra tiles, with the
        // optional ones inserted only when their ViewUtils check passes.
        List<Long> expected = new ArrayList<>(Arrays.asList(-50L, 7L, -35L)); // the carousel area comes second
        if (ViewUtils.isTripPlanningCapable(main)) expected.add(-30L);
        if (ViewUtils.isNptNewsCapable(main)) expected.add(-110L);
        expected.add(-60L);
        if (ViewUtils.isRangerEventsCapable(main)) expected.add(-70L);
        expected.addAll(Arrays.asList(1L, 2L, 3L, 4L, 5L, 6L, 659L, -80L, -90L)); // areas by display order, routes, notifications
        if (ViewUtils.isGearStoreCapable(main)) expected.add(-100L);
        // The ListView may wrap its adapter, so wrappers are peeled off until the adapter holding
        // the ContentAreaMenuHolder items is reached.
        ListAdapter adapter = ((ListView) main.findViewById(R.id.content_area_list_grid_view)).getAdapter();
        while (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        List<Long> tiles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ContentAreaMenuHolder tile = (ContentAreaMenuHolder) adapter.getItem(i);
            tiles.add(tile.getId());
            if (tile.getId() == 2) assertTrue(tile.getUrl(), tile.getUrl().contains("/boca-chita-lighthouse/")); // its first POI's gallery image
        }
        assertEquals(expected, tiles);

        // points from another park don't count; then 300 points in this park (id 1) at once, above the arc's last maximum (250)
        FirebaseHelper.getCurrentUserAccomplishmentRef(9).child("2016").setValue(accomplishment(2, 5000));
        FirebaseHelper.getCurrentUserAccomplishmentRef(3).child("2016").setValue(accomplishment(1, 300));
        // Settling lets the two writes reach the screen before the header is read.
        AppRunner.settle();
        ArcProgress arc = (ArcProgress) main.findViewById(R.id.content_area_header_user_level_progress);
        // Only the 300 points from park 1 count, not the 5000 from park 2; the arc's max moves to
        // 1000, which matches nextScore(250) in the data layer, and its progress shows the full
        // 300.
        assertEquals(1000, arc.getMax());
        assertEquals(300, arc.getProgress());
        TextView level = (TextView) main.findViewById(R.id.content_area_header_user_level_text);
        assertEquals("Junior Ranger", level.getText().toString());
        // The level's background and the badge image are checked by the drawable resource they
        // were created from.
        assertEquals(R.drawable.shape_ranger_level_background_junior_ranger, shadowOf(level.getBackground()).getCreatedFromResId());
        ImageView badge = (ImageView) main.findViewById(R.id.content_area_header_user_level_image);
        assertEquals(R.drawable.badge_juniorranger, shadowOf(badge.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aCarouselTileStaysOneThroughAParcel() {
        ContentArea area = new ContentArea();
        area.setId(7);
        area.setName("Commercial Tours Local");
        ContentAreaMenuHolder tile = new ContentAreaMenuHolder(area);
        Bundle state = new Bundle();
        state.putParcelable("tile", tile);
        // The tile placed in a Bundle must carry no file descriptors; it is then written to a
        // parcel and rebuilt through CREATOR.
        assertFalse(state.hasFileDescriptors());
        Parcel parcel = Parcel.obtain();
        tile.writeToParcel(parcel, 0);
        // Without rewinding to 0, createFromParcel would start reading at the end of the written
        // data.
        parcel.setDataPosition(0);
        // The area with id 7 must still report shouldCarousel after the round trip.
        assertTrue(ContentAreaMenuHolder.CREATOR.createFromParcel(parcel).shouldCarousel());
    }

    @Test
    public void pullToRefreshRequestsASyncWithTheSyncAdaptersAuthority() throws Exception {
        ContentAreaListFragment home = (ContentAreaListFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.place_holder);
        // Calls onRefresh directly rather than performing a swipe gesture.
        home.onRefresh();

        XmlResourceParser syncAdapter = main.getResources().getXml(R.xml.syncadapter);
        // Skips parser events until the sync-adapter element, whose contentAuthority attribute
        // holds a string resource id that is resolved next.
        while (!"sync-adapter".equals(syncAdapter.getName())) {
            syncAdapter.next();
        }
        String authority = main.getString(syncAdapter.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "contentAuthority", 0));
        // The authority must belong to a registered content provider.
        assertNotNull(main.getPackageManager().resolveContentProvider(authority, 0));
        // The sync status is keyed by the app's account and that authority; exactly one forced
        // request is expected, and the refresh spinner must already be off.
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(new Account(main.getString(R.string.app_name), main.getString(R.string.account_type)), authority);
        assertEquals(1, status.syncRequests);
        assertTrue(status.syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_FORCE));
        assertFalse(((android.support.v4.widget.SwipeRefreshLayout) main.findViewById(R.id.content_area_list_refresh_view)).isRefreshing());
    }
}
