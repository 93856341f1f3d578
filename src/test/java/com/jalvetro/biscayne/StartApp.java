package com.jalvetro.biscayne;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the local replacements of the outside servers (see LocalServers), then the app
 * from its launcher activity, prints the texts on screen and writes
 * target/screen-onboarding.png; then skips the tour as a user would and does the same for the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private LocalServers servers;

    @Before
    public void startServers() throws Exception {
        servers = LocalServers.start(RuntimeEnvironment.getApplication()); // the outside servers' local replacements
    }

    @After
    public void stopServers() {
        // @After runs even when the test fails, so the servers are always stopped.
        servers.stop();
    }

    @Test
    public void start() throws Exception {
        // The class's native graphics mode makes views draw real pixels, which the screenshots
        // need.
        Activity activity = AppRunner.launch();
        show(activity, "onboarding");

        // The tour is skipped rather than taken, the shortest way a user reaches the home screen.
        activity.findViewById(R.id.tour_skip).performClick();
        AppRunner.settle();
        show(AppRunner.follow(activity), "home");
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + AppRunner.texts(activity));
        AppRunner.screenshot(activity, "target/screen-" + name + ".png");
    }
}
