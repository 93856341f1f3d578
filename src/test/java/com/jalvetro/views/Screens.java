package com.jalvetro.views;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvetro.biscayne.AppRunner;
import com.jalvetro.biscayne.R;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The app as a user drives it: home after the tour, a tap on what a screen shows, the activity a tap starts. */
final class Screens {

    private Screens() {
    }

    static Activity home() throws Exception {
        Activity bootstrap = AppRunner.launch();
        bootstrap.findViewById(R.id.tour_skip).performClick();
        AppRunner.settle();
        return AppRunner.follow(bootstrap);
    }

    /** Taps the shown text's nearest clickable view, as a finger on that text would. */
    static void tap(Activity activity, String text) throws Exception {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " in " + AppRunner.texts(activity), view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppRunner.settle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Starts the activity {@code from} asked for last, as the system would (the detail's location request aside). */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        AppRunner.settle();
        return activity;
    }
}
