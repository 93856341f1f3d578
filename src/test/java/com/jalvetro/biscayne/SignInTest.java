/*
 * Tests the sign-up flow that an anonymous user starts from the My Profile tile. askToSignUp
 * drives the sign-up dialog and returns the intent for the sign-in screen. Each test then feeds a
 * result for that intent back to the home activity: either the result a cancelled sign-in activity
 * sets, or RESULT_OK after signInForTest. Snackbar texts are read as soon as the looper runs
 * because they leave once the shared clock moves on. setUp clears the databases and the support
 * library's snackbar queue, and each test signs out afterwards so auth state does not carry over.
 */
package com.jalvetro.biscayne;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.firebase.ui.auth.SignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jalvetro.FreshDatabases;
import com.jalvetro.biscayne.profile.MyProfileActivity;
import com.jalvetro.biscayne.profile.MyProfileActivityTest;
import com.jalvetro.helpers.FirebaseHelper;
import com.jalvetro.helpers.Installation;
import com.jalvetro.helpers.login.LoginManager;
import com.jalvetro.models.BadgeDataSource;
import com.jalvetro.models.BookmarkDataSource;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.Item;
import com.jalvetro.models.PointOfInterest;
import com.jalvetro.models.RangerEvent;
import com.jalvetro.views.SignUpDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        FreshDatabases.reset();
        // a snackbar an earlier test left showing keeps the next one queued until it is dismissed, and the looper
        // reset between tests dropped its timeout: start with a new snackbar queue
        Field queue = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager");
        // The field is private and static, so it is opened by reflection and set with a null
        // target object.
        queue.setAccessible(true);
        queue.set(null, null);
    }

    @After
    public void signOut() {
        // Runs after every test, passing or failing, so a user signed in by one test does not
        // start the next.
        FirebaseAuth.getInstance().signOut();
    }

    /** Taps My Profile as an anonymous user and agrees to sign up: the sign-in screen the app starts. */
    private static Intent askToSignUp(Activity main) throws Exception {
        // The helper returns the activity in front after the tap; getting main back shows that no
        // new screen opened and the dialog went over home instead.
        assertSame(main, MyProfileActivityTest.openTile(main, "My Profile"));
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag(SignUpDialogFragment.class.getName());
        assertTrue(dialog.getDialog().isShowing());

        // Confirming dismisses the dialog and starts sign-in for a result; the settle runs both.
        dialog.getDialog().findViewById(R.id.confirmsignup).performClick();
        AppRunner.settle();

        // Once dismissed, getDialog may be null, so it is checked before isShowing.
        assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1001, signIn.requestCode);
        // Pops the plain started-activity record as well, so later lookups of started activities
        // see only what comes after.
        shadowOf(main).getNextStartedActivity();
        return signIn.intent;
    }

    @Test
    public void anonymousUserIsAskedToSignUpAndStaysAnonymousWhenSignInIsCancelled() throws Exception {
        Activity main = AppRunner.home();
        Intent intent = askToSignUp(main);

        // Built from a copy of the intent and only set up, the sign-in screen delivers whatever
        // result code and data it set, standing for a user who backs out.
        Activity signIn = Robolectric.buildActivity(SignInActivity.class, new Intent(intent)).setup().get();
        shadowOf(main).receiveResult(intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle(); // read at once: the snackbar leaves after a few seconds of the clock

        assertTrue(AppRunner.texts(main).contains("Sign in canceled."));
        // After the cancel the user is still anonymous, and following from main returns main
        // itself, so no other screen was started.
        assertTrue(LoginManager.isSignedInAsAnonymousUser(main));
        assertSame(main, AppRunner.follow(main));
    }

    @Test
    public void namedSignInMovesTheAnonymousCheckInsAndBookmarksToTheNamedUser() throws Exception {
        // what this install kept before it had Firebase: a bookmark and check-ins at a place and at a ranger event
        Context context = RuntimeEnvironment.getApplication();
        // Content rows are read first so the bookmark and check-ins below refer to real items.
        ContentDataSource content = new ContentDataSource(context);
        content.open();
        PointOfInterest stiltsville = content.findPOI(6);
        PointOfInterest jonesLagoon = content.findPOI(7);
        RangerEvent lighthouseTour = content.findRangerEvent(3);
        content.close();
        BookmarkDataSource bookmarks = new BookmarkDataSource(context);
        bookmarks.open();
        bookmarks.createItem(new Item(stiltsville));
        bookmarks.close();
        BadgeDataSource badges = new BadgeDataSource(context);
        badges.open();
        // One check-in at a place and one at an event give the check-in count of 2 asserted on the
        // profile.
        badges.addAccomplishment(jonesLagoon, "2016", true);
        badges.addAccomplishment(lighthouseTour, true);
        badges.close();

        Activity main = AppRunner.home();
        // The anonymous user's data path is keyed by this install's id; after the move it must
        // read as empty.
        DatabaseReference anonymous = FirebaseDatabase.getInstance().getReference().child("userData/anon-" + Installation.id(main));
        Intent signIn = askToSignUp(main);
        FirebaseAuth.getInstance().signInForTest("ranger-moved", "Ranger Rick", "rick@example.org");
        // the background tasks still queued sleep on the shared clock: let them finish before the snackbar's seconds
        CountDownLatch queued = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so once this countdown runs,
        // every task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
        assertTrue(queued.await(20, TimeUnit.SECONDS));
        // RESULT_OK with no data reports a finished sign-in to the home screen.
        shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, null);
        // read as soon as it shows: the snackbar leaves after a few seconds of the clock
        for (int step = 0; step < 40 && !AppRunner.texts(main).contains("Welcome back, Ranger Rick!"); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        assertTrue(AppRunner.texts(main).toString(), AppRunner.texts(main).contains("Welcome back, Ranger Rick!"));
        Activity profile = AppRunner.follow(main);
        assertEquals(MyProfileActivity.class, profile.getClass());
        // Both anonymous check-ins now count for the named user.
        assertEquals("2", ((TextView) profile.findViewById(R.id.check_ins_grid_item).findViewById(R.id.image_thumb_icon_tv)).getText().toString());
        assertEquals("100", ((TextView) profile.findViewById(R.id.points_tv)).getText().toString());
        // The bookmark on POI 6 now sits under the signed-in user.
        assertTrue(read(FirebaseHelper.getCurrentUserBookmarkRef(6)).getValue() != null);
        assertNull(read(anonymous).getValue());
    }

    /**
     * Reads a reference once. The listener stores the snapshot in a one-slot array, which the
     * anonymous class can write because the array reference is final, and idling the main looper
     * delivers the callback. Returns null if no callback ran or the read was cancelled.
     */
    private static DataSnapshot read(DatabaseReference ref) {
        final DataSnapshot[] read = new DataSnapshot[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return read[0];
    }
}
