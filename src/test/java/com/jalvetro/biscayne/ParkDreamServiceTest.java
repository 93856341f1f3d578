/*
 * Runs the app's daydream service on a hand-made window and checks that its photo cycle shows each
 * gallery photo once, in order, and then the first again. The main looper is idled in steps of the
 * service's animation_clock, and the tagline text is read after each step.
 */
package com.jalvetro.biscayne;

import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import com.android.internal.policy.PhoneWindow;
import com.jalvetro.FreshDatabases;
import com.jalvetro.models.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ParkDreamServiceTest {

    @Before
    public void setUp() {
        FreshDatabases.reset();
    }

    @Test
    public void theDaydreamCrossFadesEachGalleryPhotoOnceInTurnFromTheFirstOn() throws Exception {
        ParkDreamService dream = Robolectric.buildService(ParkDreamService.class).create().get();
        // the system hands the dream a window and attaches it (DreamActivity's part)
        WindowManager windowManager = dream.getSystemService(WindowManager.class);
        Window window = new PhoneWindow(dream);
        window.setWindowManager(windowManager, null, "dream");
        window.setCallback(dream);
        // The window is put into the service's mWindow field by reflection, and its decor view is
        // added to the window manager before onDreamingStarted.
        ReflectionHelpers.setField(dream, "mWindow", window);
        windowManager.addView(window.getDecorView(), window.getAttributes());
        AppRunner.settle();
        dream.onDreamingStarted();

        List<String> expected = new ArrayList<>();
        for (Image image : dream.gallery) {
            expected.add(image.getName());
        }
        // The first photo is expected again after the last, so the cycle must wrap around.
        expected.add(expected.get(0));
        // Seven names means six gallery photos plus the repeated first.
        assertEquals(7, expected.size());

        // the first fade brings in the still empty second view; from then on a photo every cycle
        List<String> shown = new ArrayList<>();
        // 100 ms plus one period covers that first fade, so the next step lands on the first
        // photo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100 + dream.animation_clock));
        for (int i = 0; i < expected.size(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(dream.animation_clock));
            shown.add(dream.taglineText.getText().toString());
        }
        assertEquals(expected, shown);
        dream.onDreamingStopped();
    }
}
