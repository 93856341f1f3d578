/*
 * Tests the newsletter sign-up reached from the About screen, against local servers started for
 * each test. subscribe taps the newsletter tile, fills in and confirms the dialog, waits until the
 * status notification moves past its waiting text, and returns the final text. That text is the
 * success message or the list service's error prefixed by an error label. Each subscription first
 * cancels the reused notification id, so a previous answer cannot end the wait.
 */
package com.jalvetro.views;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.jalvetro.biscayne.AboutActivity;
import com.jalvetro.biscayne.AppRunner;
import com.jalvetro.biscayne.LocalServers;
import com.jalvetro.biscayne.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MailChimpDialogFragmentTest {

    private LocalServers servers;
    private AboutActivity about;

    @Before
    public void setUp() throws Exception {
        servers = LocalServers.start(RuntimeEnvironment.getApplication());
        about = Robolectric.buildActivity(AboutActivity.class).setup().visible().get();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** Taps the newsletter tile, types the address and subscribes; answers the text the notification ends with. */
    private String subscribe(String email) throws Exception {
        about.getSystemService(NotificationManager.class).cancel(20100401); // the last answer is swiped away
        // The tile is found by its tag, the newsletter icon string, inside the About grid.
        about.findViewById(R.id.adminKeyGridView).findViewWithTag(about.getString(R.string.icon_about_mailchimp)).performClick();
        AppRunner.settle();
        // Settling first lets the dialog fragment's transaction run, so the "mailchimp" tag can be
        // found.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) about.getSupportFragmentManager()
                .findFragmentByTag("mailchimp")).getDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final String waiting = about.getString(R.string.str_notify_message_wait); // the text while the post is on its way
        // The wait needs a notification whose text differs from the waiting message, so it ends
        // only once the post has answered.
        LocalServers.settleUntil(() -> text() != null && !waiting.equals(text()));
        return text();
    }

    private String text() {
        Notification notification = shadowOf(about.getSystemService(NotificationManager.class)).getNotification(20100401);
        // Gives null when no notification with that id is posted, which the wait treats as not
        // done yet.
        return notification == null ? null : String.valueOf(shadowOf(notification).getContentText());
    }

    @Test
    public void aNewAddressIsSubscribedAndARepeatedOneGetsTheListsError() throws Exception {
        // The same address is sent twice: the first gives success and the second the
        // duplicate-member error, so the local server keeps members across requests within a test.
        assertEquals(about.getString(R.string.str_msg_newsletter_success), subscribe("ana.flores@example.org"));
        assertEquals(about.getString(R.string.error_colon)
                        + " ana.flores@example.org is already a list member. Use PUT to insert or update list members.",
                subscribe("ana.flores@example.org"));
    }

    @Test
    public void anEmptyOrMalformedAddressEndsInTheListsError() throws Exception {
        // A truncated address and an empty one produce different server messages, each passed
        // through after the error label.
        assertEquals(about.getString(R.string.error_colon) + " Please provide a valid email address.",
                subscribe("ana.flores@"));
        assertEquals(about.getString(R.string.error_colon) + " The resource submitted could not be validated."
                + " For field-specific details, see the 'errors' array.", subscribe(""));
    }
}
