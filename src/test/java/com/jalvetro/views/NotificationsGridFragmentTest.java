/*
 * Robolectric test of the notifications list in the main screen. It checks that rows come newest
 * first with their dates and share buttons, and that sharing appends the app's signature line
 * after a blank line. It also checks that a list created for one notification id opens that
 * notification in a dialog, whose Share button closes the dialog and shares the text. The helpers
 * read a row's text, search a view tree for a text, and unwrap the shared text from a chooser.
 */
package com.jalvetro.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvetro.FreshDatabases;
import com.jalvetro.biscayne.AppRunner;
import com.jalvetro.biscayne.MainActivity;
import com.jalvetro.biscayne.ParkApplication;
import com.jalvetro.biscayne.R;
import com.jalvetro.helpers.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsGridFragmentTest {

    private static final String WELCOME = "Welcome to Biscayne National Park! 95 percent of the park is water: plan your boat, paddle or tour before you go.";
    private static final String ADVISORY = "Small craft advisory on Biscayne Bay today. Check the marine forecast before heading out to the keys.";

    @Before
    public void setUp() {
        FreshDatabases.reset();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search: true if this view is a TextView with exactly this text, otherwise true
     * if any descendant is; for a view that is not a ViewGroup the loop never runs.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Consumes the next started activity, which must be a chooser, and returns the text of the
     * intent it wraps.
     */
    private static String sharedText(MainActivity main) {
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void theNotificationsListNewestFirstWithDateAndShare_oneSelectedOpensInTheDialog() throws Exception {
        // Onboarding is marked complete, so following the launch once lands on MainActivity.
        PrefsHelper.setOnBoardingComplete(RuntimeEnvironment.getApplication(), true);
        MainActivity main = (MainActivity) AppRunner.follow(AppRunner.launch());
        ParkApplication application = (ParkApplication) main.getApplication();

        // Opens the list through the application's menu navigation with the key the test passes.
        application.navigateToMenuItem(main, "-90");
        AppRunner.settle();
        // A gone empty_view means rows were loaded; no dialog is shown yet because no single
        // notification was asked for.
        assertEquals(View.GONE, main.findViewById(R.id.empty_view).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.notifications_grid);
        // Adapter positions 1 and 2 hold the first two notifications; the welcome comes before the
        // advisory because the list is newest first.
        View first = grid.findViewHolderForAdapterPosition(1).itemView;
        View second = grid.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(WELCOME, text(first, R.id.text2));
        // The date pattern accepts the text with or without a trailing year.
        assertTrue(text(first, R.id.text1).matches("Dec 1(, 2026)?"));
        assertEquals(ADVISORY, text(second, R.id.text2));
        assertTrue(text(second, R.id.text1).matches("Nov 20(, 2026)?"));

        first.findViewById(R.id.share_button).performClick();
        assertEquals(WELCOME + "\n\nShared with the Biscayne app", sharedText(main));

        // started for one notification, the list opens it in the dialog
        application.setChildFragment(main, NotificationsGridFragment.newInstance(1));
        // newInstance(1) starts the list for notification id 1; after settling, it opens the
        // advisory in a dialog titled Park news.
        AppRunner.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View window = dialog.getWindow().getDecorView();
        assertTrue(shows(window, "Park news") && shows(window, ADVISORY));
        assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Share", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle();
        // Share closes the dialog and shares the same text with the signature appended.
        assertFalse(dialog.isShowing());
        assertEquals(ADVISORY + "\n\nShared with the Biscayne app", sharedText(main));
    }
}
