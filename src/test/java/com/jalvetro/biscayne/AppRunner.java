package com.jalvetro.biscayne;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric as a phone would: the launcher activity, then whatever the app starts. */
public final class AppRunner {

    private AppRunner() {
    }

    /** Starts the activity of the manifest's MAIN/LAUNCHER intent and lets the app settle. */
    public static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first launcher activity is taken; a manifest without one throws
        // IndexOutOfBoundsException here.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        return start(main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name));
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        // The cast is unchecked: the intent's component is assumed to be an Activity subclass.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // visible() attaches the decor view to a window, which find(), tap() and screenshot() then
        // work on.
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        settle();
        return activity;
    }

    /** Runs the looper and the background tasks until nothing is left to do. */
    public static void settle() throws InterruptedException {
        // Ends after 5 rounds in a row that began idle, or after 400 rounds at most. That is 40 s
        // of looper time (400 × 100 ms) and 4 s of real sleep (400 × 10 ms).
        for (int quiet = 0, round = 0; quiet < 5 && round < 400; round++) {
            // Idleness is read before the clock moves, so a round that finds delayed work resets
            // the count to 0.
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives background threads time to post their results to the main
            // looper.
            Thread.sleep(10);
            quiet = idle ? quiet + 1 : 0;
        }
    }

    /** The home screen of a first start: the tour skipped as a user would. */
    public static Activity home() throws Exception {
        Activity bootstrap = launch();
        bootstrap.findViewById(R.id.tour_skip).performClick();
        settle();
        return follow(bootstrap);
    }

    /**
     * The activity that {@code activity} started last, or {@code activity} itself when it starts none within a few
     * seconds (background tasks, such as the splash screen's minimum time, run on threads settle() doesn't wait for).
     */
    public static Activity follow(Activity activity) throws Exception {
        // Each settle() sleeps at least 5 × 10 ms, so 30 rounds wait at least 1.5 s of wall clock.
        for (int round = 0; round < 30; round++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) { // permission requests have no component
                // Recurses so that a chain of activities, each starting the next, ends on the last
                // one.
                return follow(start(next));
            }
            settle();
        }
        return activity;
    }

    /** Taps where {@code text} is shown under {@code root}, as a finger would: its nearest clickable view. */
    public static void tap(View root, String text) throws Exception {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError(text + " not on screen");
        }
        // Walks up to the nearest clickable ancestor; if there is none, the walk ends in an
        // exception rather than a missed tap.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    public static void tap(Activity activity, String text) throws Exception {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** The visible view under {@code view} that shows {@code text}, or null. */
    public static View find(View view, String text) {
        // A hidden view hides its whole subtree, as a user would see it.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The text must match exactly after trimming. The first match in depth-first order wins.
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

    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Blank texts are left out. Texts are collected depth-first, children in index order.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static void screenshot(Activity activity, String file) throws IOException {
        View view = activity.getWindow().getDecorView();
        // The decor view must be laid out: a width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
