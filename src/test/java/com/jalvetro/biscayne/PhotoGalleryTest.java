/*
 * Drives the photo gallery end to end under Robolectric: each test starts from reset databases,
 * reaches the home screen with onboarding marked done, taps through to the gallery and checks the
 * grid's texts. Tapping a grid cell only records an intent for the full-screen pager activity, so
 * the test builds that activity itself from the captured intent. The touch helper feeds a
 * synthetic down, move and up sequence straight into a view and drains the main looper, so each
 * tap or swipe has taken effect before the next assertion.
 */
package com.jalvetro.biscayne;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvetro.FreshDatabases;
import com.jalvetro.helpers.PrefsHelper;
import com.jalvetro.helpers.photoview.PhotoViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryTest {

    @Before
    public void setUp() {
        // Runs before every test so the gallery entries asserted below come from the bundled
        // content, not from rows an earlier test left.
        FreshDatabases.reset();
    }

    /** The home screen, the onboarding tour being done. */
    static MainActivity home() throws Exception {
        // The flag is set before launching, so the activity followed from the launcher is the home
        // screen that the cast expects rather than the tour.
        PrefsHelper.setOnBoardingComplete(RuntimeEnvironment.getApplication(), true);
        return (MainActivity) AppRunner.follow(AppRunner.launch());
    }

    /**
     * Synthesizes one gesture along the view's vertical middle: a DOWN at fromX, four evenly
     * spaced MOVEs when fromX differs from toX, and an UP at toX 50 ms after the DOWN. Equal x
     * values give a plain tap with no moves. For a swipe from 0.9 to 0.1 of a 1000 px width, the
     * moves land at 700, 500, 300 and 100.
     */
    static void touch(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 4 && fromX != toX; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, y, 0));
        // Drains the main looper so whatever the gesture posted, such as page settling or a toast,
        // runs before the caller asserts.
        shadowOf(view.getContext().getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp") // the home screen's tiles down to the gallery's
    public void theGalleryOpensTheTappedPhotoFullScreenWhereItSwipesLocksAndShowsTheAttribution() throws Exception {
        MainActivity main = home();
        AppRunner.tap(main.findViewById(R.id.content_area_list_grid_view), "Photo Gallery");
        // Tapping the tile only posts the fragment change; settling runs it so the gallery's views
        // exist for the lookups below.
        AppRunner.settle();

        // Collects every visible string in the activity, so the grid's titles and credits can be
        // checked without knowing which cell holds them.
        List<String> texts = AppRunner.texts(main);
        assertEquals("Photo Gallery", main.getSupportActionBar().getTitle());
        assertTrue(texts.toString(), texts.contains("Dante Fascell Visitor Center at Convoy Point"));
        assertTrue(texts.toString(), texts.contains("NPS Photo"));
        assertFalse("not in the gallery", texts.contains("Jetty Trail at Convoy Point"));

        // gallery ids 1, 3, 4, 6, 7, 8: the third is the Elliott Key harbor
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.photo_gallery_grid_view);
        // findViewHolderForAdapterPosition returns null for an item that is not laid out, so
        // position 2 must be bound on this screen size.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoGalleryActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records the started intent without launching it, so the pager activity is
        // built from that intent here and made visible so its views get a size for the touches.
        ActivityController<PhotoGalleryActivity> controller = Robolectric.buildActivity(PhotoGalleryActivity.class, intent).setup().visible();
        PhotoViewPager pager = (PhotoViewPager) controller.get().findViewById(R.id.view_pager);
        assertEquals(6, pager.getAdapter().getCount());
        // The pager opens on the tapped position, not on the first photo.
        assertEquals(2, pager.getCurrentItem());

        // Equal start and end x make a tap, which shows the photo's caption and credit as a toast.
        touch(pager, pager.getWidth() / 2f, pager.getWidth() / 2f);
        assertEquals("Elliott Key harbor\n(NPS Photo)", ShadowToast.getTextOfLatestToast());

        // a swipe goes to the next photo and takes the toast away
        touch(pager, pager.getWidth() * 0.9f, pager.getWidth() * 0.1f);
        assertEquals(3, pager.getCurrentItem());
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());

        // locked (as while zoomed in), swipes keep the photo, also after the screen is recreated
        pager.setLocked(true);
        // Recreation replaces the activity and its views, so the pager is looked up again before
        // checking that the lock came back with the new screen.
        controller.recreate();
        pager = (PhotoViewPager) controller.get().findViewById(R.id.view_pager);
        assertTrue(pager.isLocked());
        touch(pager, pager.getWidth() * 0.9f, pager.getWidth() * 0.1f);
        assertEquals(3, pager.getCurrentItem());
    }
}
