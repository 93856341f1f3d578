package com.jalvetro.views;

import android.app.Activity;
import android.content.Intent;

import com.jalvetro.biscayne.AppRunner;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The activity a tap starts, started as the system would. */
final class Screens {

    private Screens() {
    }

    /** Starts the activity {@code from} asked for last, as the system would (the detail's location request aside). */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails if the last activity started was of another type.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        // setup() runs create, start and resume; visible() attaches the window so its views can
        // take taps.
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        AppRunner.settle();
        return activity;
    }
}
