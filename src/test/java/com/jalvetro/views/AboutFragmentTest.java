/*
 * Drives the About screen under Robolectric through the app's own navigation: onboarding is marked
 * complete, the launched MainActivity is followed to the map screen, and About is opened from its
 * options menu. Tests read the visible texts through AppRunner and check the intents that taps
 * start, covering the version and build text, the website, the feedback email, the social links,
 * and the acknowledgements list with its collapsible licence groups. Each test begins from freshly
 * reset databases.
 */
package com.jalvetro.views;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalvetro.FreshDatabases;
import com.jalvetro.biscayne.AboutActivity;
import com.jalvetro.biscayne.AcknowledgementsActivity;
import com.jalvetro.biscayne.AppRunner;
import com.jalvetro.biscayne.MainActivity;
import com.jalvetro.biscayne.MapActivity;
import com.jalvetro.biscayne.ParkApplication;
import com.jalvetro.biscayne.R;
import com.jalvetro.helpers.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Before
    public void setUp() {
        FreshDatabases.reset();
    }

    /**
     * Onboarding is marked complete before launching, and the followed activity is cast to
     * MainActivity; the "-50" item is asserted to open MapActivity, whose menu then opens About.
     */
    private static Activity about() throws Exception {
        PrefsHelper.setOnBoardingComplete(RuntimeEnvironment.getApplication(), true);
        MainActivity main = (MainActivity) AppRunner.follow(AppRunner.launch());
        ((ParkApplication) main.getApplication()).navigateToMenuItem(main, "-50");
        Activity map = AppRunner.follow(main);
        assertEquals(MapActivity.class, map.getClass());
        shadowOf(map).clickMenuItem(R.id.about_app);
        return AppRunner.follow(map);
    }

    /** Taps the social grid's item at {@code position} and returns what it started. */
    private static Intent tapSocial(Activity about, int position) {
        RecyclerView grid = (RecyclerView) about.findViewById(R.id.adminKeyGridView);
        // Only positions already laid out have a view holder, so a position that is off screen
        // would give null here.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // getNextStartedActivity takes the intent off the queue, so each tap's intent is read
        // once.
        return shadowOf(about).getNextStartedActivity();
    }

    @Test
    public void theMainMenuOpensAboutToo() throws Exception {
        // Opening About straight from the main menu checks that the same menu item works there
        // too.
        PrefsHelper.setOnBoardingComplete(RuntimeEnvironment.getApplication(), true);
        MainActivity main = (MainActivity) AppRunner.follow(AppRunner.launch());
        shadowOf(main).clickMenuItem(R.id.about_app);
        assertEquals(AboutActivity.class, AppRunner.follow(main).getClass());
    }

    @Test
    public void aboutShowsVersionBuildNumberCopyrightSiteFeedbackAndSocialLinks() throws Exception {
        Activity about = about();
        assertEquals(AboutActivity.class, about.getClass());
        List<String> texts = AppRunner.texts(about);
        assertTrue(texts.toString(), texts.contains("Version: 1.0"));
        assertTrue(texts.toString(), texts.contains("© " + Calendar.getInstance().get(Calendar.YEAR) + " Park Guide"));

        TextView version = (TextView) about.findViewById(R.id.versionTextView);
        // Four taps on the version text show no toast and the fifth shows the build number, so the
        // tap count starts from a fresh screen.
        for (int i = 0; i < 4; i++) {
            version.performClick();
        }
        assertNull(ShadowToast.getTextOfLatestToast());
        version.performClick();
        assertEquals("Build 1", ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.websiteButton).performClick();
        assertEquals("https://www.parkguide.example/", shadowOf(about).getNextStartedActivity().getDataString());

        // The tap at position 0 wraps the send intent in EXTRA_INTENT, so the email's fields are
        // read from that extra.
        Intent email = tapSocial(about, 0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"support@parkguide.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Biscayne feedback (Android)", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        // The body holds device model and OS release lines and must end with the app version
        // followed by the build number in parentheses.
        assertTrue(body, body.contains("Model: " + Build.MODEL + "\n") && body.contains("Android: " + Build.VERSION.RELEASE + "\n")
                && body.endsWith("App version: 1.0 (1)"));

        // Positions 2 to 4 open web addresses; position 1 is not checked.
        assertEquals("http://mobile.twitter.com/parkguideapp", tapSocial(about, 2).getDataString());
        assertEquals("https://www.facebook.com/parkguideapp", tapSocial(about, 3).getDataString());
        // Registering a package with the social app's package name makes the same tile switch to
        // an app link that wraps the web address, so the tile checks for that package at tap time.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(about.getPackageManager()).installPackage(facebook);
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/parkguideapp", tapSocial(about, 3).getDataString());
        assertEquals("https://instagram.com/parkguideapp/", tapSocial(about, 4).getDataString());

        about.findViewById(R.id.ackButton).performClick();
        assertEquals(AcknowledgementsActivity.class, AppRunner.follow(about).getClass());
    }

    @Test
    public void acknowledgementsListTheLicencesAsGroupsWithTheFirstExpanded() throws Exception {
        Activity about = about();
        about.findViewById(R.id.ackButton).performClick();
        Activity acknowledgements = AppRunner.follow(about);
        // Settling lets queued work such as the list's layout finish before the texts are read.
        AppRunner.settle();
        RecyclerView list = (RecyclerView) acknowledgements.findViewById(R.id.adminKeyGridView);
        List<String> texts = AppRunner.texts(acknowledgements);
        assertEquals("Apache License 2.0", texts.get(0));
        assertTrue(texts.toString(), texts.contains("Android Support Library 25.3.1"));
        // At first the 5 group headers show, plus the 14 children of the first group, which starts
        // expanded.
        assertEquals(5 + 14, list.getAdapter().getItemCount());

        // Tapping the first header collapses it, leaving only the 5 headers, so the first and last
        // header names sit five entries apart and a child name is gone.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppRunner.settle();
        assertEquals(5, list.getAdapter().getItemCount());
        texts = AppRunner.texts(acknowledgements);
        assertEquals(texts.toString(), 5, texts.indexOf("SIL Open Font License 1.1") - texts.indexOf("Apache License 2.0") + 1);
        assertFalse(texts.contains("Android Support Library 25.3.1"));
    }
}
