/*
 * Binds each user's data to the Firebase Realtime Database under userData/<id>. The id is "uid-"
 * plus the signed-in account's uid, or, without an account, "anon-" plus an installation id.
 * initialize must run first to turn on disk persistence. refreshCurrentUserData then fixes the id
 * that every ref getter reads, so it must run before them. On a first run with no account and no
 * installation id, local SQLite bookmarks and accomplishments are copied up. After sign-in,
 * moveAnonymousDataToCurrentKnownUser copies the anonymous subtree into the account and deletes
 * it.
 */
package com.jalvetro.helpers;

import android.content.Context;
import android.content.Intent;

import com.jalvetro.R;
import com.jalvetro.models.Accomplishment;
import com.jalvetro.models.BadgeDataSource;
import com.jalvetro.models.BookmarkDataSource;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.FirebaseAccomplishment;
import com.jalvetro.models.FirebaseBookmark;
import com.jalvetro.models.FirebasePark;
import com.jalvetro.models.Item;
import com.jalvetro.models.Park;
import com.firebase.ui.auth.AuthUI;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class FirebaseHelper {

  /**
   * Cached so persistence is enabled only once. The database instance accepts
   * setPersistenceEnabled only before it is first used, so initialize must precede any reference
   * access.
   */
  private static FirebaseDatabase firebaseDatabase = null;
  /**
   * Names the userData subtree that all the ref getters build on. It is assigned only in
   * refreshCurrentUserData.
   */
  private static String currentUserDataId = null;

  public static void initialize(Context context) {
    FirebaseApp.initializeApp(context);
    if (firebaseDatabase == null) {
      firebaseDatabase = FirebaseDatabase.getInstance();
      firebaseDatabase.setPersistenceEnabled(true);
    }
  }

  public static void refreshCurrentUserData(Context context) {
    // Firebase anonymous users are signed out; the installation-based anonymous id is used instead.
    if ((getUser() != null) && getUser().isAnonymous()) {
      FirebaseAuth.getInstance().signOut();
    }

    // Decide before resolving the id whether this is a first run without a signed-in user.
    boolean shouldInitializeAnonymousData = ((getUser() == null) && (!Installation.idExists(context)));

    // An anonymous Firebase account was signed out above, so the id starts with uid- only for a
    // real account.
    currentUserDataId = getUserDataId(context);

    // Keep the user's data available while offline.
    getCurrentUserDataRef().keepSynced(true);
    getCurrentUserBookmarksListRef().keepSynced(true);
    getCurrentUserAccomplishmentsListRef().keepSynced(true);

    if (shouldInitializeAnonymousData) {
      // Runs after currentUserDataId is set, because the import writes through the current-user
      // refs.
      initializeFirstTimeAnonymousUserData(context);
    }
  }

  private static DatabaseReference getRootRef() {
    // Uses the default instance, the same one initialize configured.
    return FirebaseDatabase.getInstance().getReference();
  }

  public static DatabaseReference getCurrentUserDataRef() {
    // The path looks like userData/anon-<installation id> or userData/uid-<uid>.
    return getRootRef().child("userData/" + currentUserDataId);
  }

  public static DatabaseReference getCurrentUserBookmarksListRef() {
    return getCurrentUserDataRef().child("bookmarks");
  }

  public static DatabaseReference getCurrentUserBookmarkRef(long itemId) {
    // Bookmarks are keyed by item id, so bookmarking the same item twice overwrites one child.
    return getCurrentUserBookmarksListRef().child(Long.toString(itemId));
  }

  public static DatabaseReference getCurrentUserAccomplishmentsListRef() {
    return getCurrentUserDataRef().child("accomplishments");
  }

  public static DatabaseReference getCurrentUserAccomplishmentRef(long itemId) {
    // Each item's node holds one child per badge text, as written by the import and by the move
    // below.
    return getCurrentUserAccomplishmentsListRef().child(Long.toString(itemId));
  }

  public static DatabaseReference getCurrentUserVisitedParksListRef() {
    return getCurrentUserDataRef().child("visitedParks");
  }

  public static  DatabaseReference getCurrentUserVisitedParkRef(long parkId) {
    return getCurrentUserVisitedParksListRef().child(Long.toString(parkId));
  }

  public static void moveAnonymousDataToCurrentKnownUser(Context context) {
    // Reads the anonymous subtree once, found by installation id regardless of currentUserDataId.
    // currentUserDataId must already name the signed-in account for the copies to land there.
    final DatabaseReference anonymousUserDataRef = getRootRef().child("userData/" + getAnonymousUserDataId(context));
    anonymousUserDataRef.addListenerForSingleValueEvent(
      new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot anonymousUserData) {
          // Keys are item ids stored as strings. Long.parseLong throws on a key that is not
          // numeric.
          for (DataSnapshot bookmark : anonymousUserData.child("bookmarks").getChildren()) {
            getCurrentUserBookmarkRef(Long.parseLong(bookmark.getKey())).setValue(bookmark.getValue());
          }
          for (DataSnapshot accomplishments : anonymousUserData.child("accomplishments").getChildren()) {
            // Accomplishments sit two levels deep, item id then badge text. Each leaf is copied
            // separately, so it merges with the account's existing badges instead of replacing the
            // whole item node.
            for (DataSnapshot accomplishment : accomplishments.getChildren()) {
              getCurrentUserAccomplishmentRef(Long.parseLong(accomplishments.getKey())).child(accomplishment.getKey()).setValue(accomplishment.getValue());
            }
          }
          for (DataSnapshot visitedPark : anonymousUserData.child("visitedParks").getChildren()) {
            getCurrentUserVisitedParkRef(Long.parseLong(visitedPark.getKey())).setValue(visitedPark.getValue());
          }
          // Deletes the anonymous subtree only after every copy above has been issued.
          anonymousUserDataRef.setValue(null);
        }

        @Override
        public void onCancelled(DatabaseError firebaseError) {
        }
      }
    );
  }

  public static FirebaseUser getUser() {
    FirebaseAuth mAuth = FirebaseAuth.getInstance();
    return mAuth.getCurrentUser();
  }

  private static String getUserDataId(Context context) {
    String ret = getKnownUserDataId();
    if (ret == null) {
      ret = getAnonymousUserDataId(context);
    }
    return ret;
  }

  private static String getAnonymousUserDataId(Context context) {
    // The anon- prefix is what isAnonymousUser tests for.
    return "anon-" + Installation.id(context);
  }

  public static boolean isAnonymousUser(Context context) {
    // Both checks resolve the id afresh from the current auth state, not from currentUserDataId.
    return getUserDataId(context).startsWith("anon-");
  }

  public static boolean isNamedUser(Context context) {
    return getUserDataId(context).startsWith("uid-");
  }

  private static String getKnownUserDataId() {
    FirebaseUser user = getUser();
    // The uid- prefix keeps account ids apart from anon- installation ids in the same userData
    // namespace.
    return ((user != null) ? ("uid-" + user.getUid()) : null);
  }

  private static void initializeFirstTimeAnonymousUserData(Context context) {
    // Ensure Firebase data is empty
    getCurrentUserBookmarksListRef().setValue(null);
    getCurrentUserAccomplishmentsListRef().setValue(null);
    getCurrentUserVisitedParksListRef().setValue(null);
    // Import sqlite data
    importLocalDataBookmarks(context);
    importLocalDataAccomplishments(context);
  }

  private static void importLocalDataBookmarks(Context context) {
    // Select all bookmarks
    BookmarkDataSource bookmarks = new BookmarkDataSource(context);
    bookmarks.open();
    ContentDataSource content = new ContentDataSource(context);
    content.open();
    // The related item is loaded from the content database before its name and park id are read,
    // which is why content is opened first.
    for (Item bookmarkItem : bookmarks.getAllItems()) {
      bookmarkItem.lazyLoadRelatedItem(content);
      FirebaseBookmark firebaseBookmark = new FirebaseBookmark();
      firebaseBookmark.itemClass = bookmarkItem.getItemClass();
      firebaseBookmark.itemId = bookmarkItem.getItemId();
      firebaseBookmark.itemName = bookmarkItem.getName();
      // The local creation time is not carried over; every imported bookmark gets the time of
      // import.
      firebaseBookmark.createdOn = (new Date()).getTime();
      firebaseBookmark.parkId = bookmarkItem.getParkId();
      // Keyed by item id rather than push()
      getCurrentUserBookmarkRef(bookmarkItem.getItemId()).setValue(firebaseBookmark);
    }
    // Closes the sources in reverse order of opening.
    content.close();
    bookmarks.close();
  }

  private static void importLocalDataAccomplishments(Context context) {
    // Select all accomplishments
    BadgeDataSource badges = new BadgeDataSource(context);
    badges.open();
    ContentDataSource content = new ContentDataSource(context);
    content.open();
    List<Accomplishment> allLocalAccomplishments = badges.getAllAccomplishments();
    for (Accomplishment accomplishment : allLocalAccomplishments) {
      accomplishment.getItem().lazyLoadRelatedItem(content);
      // Stored at accomplishments/<item id>/<badge text>. A badge whose text is the empty string
      // is stored under the key "empty" instead.
      getCurrentUserAccomplishmentRef(accomplishment.getItem().getItemId()).child("".equals(accomplishment.getBadge().getText()) ? "empty" : accomplishment.getBadge().getText()).setValue(new FirebaseAccomplishment(accomplishment));
    }
    // If there were any accomplishments, the current park counts as visited
    if (allLocalAccomplishments.size() > 0) {
      // Only the park returned by content.getPark() is marked visited.
      Park park = content.getPark();
      getCurrentUserVisitedParkRef(park.getId()).setValue(new FirebasePark(park));
    }
    content.close();
    badges.close();
  }

  public static Intent getFirebaseSigInIntent() {
    final AuthUI auth = AuthUI.getInstance();
    AuthUI.SignInIntentBuilder builder = auth.createSignInIntentBuilder();
    // Offers email, Google and Facebook sign-in. Smart Lock is turned off in the builder below, so
    // credentials are neither saved nor auto-filled.
    List<AuthUI.IdpConfig> selectedProviders = Arrays.asList(
      new AuthUI.IdpConfig.Builder(AuthUI.EMAIL_PROVIDER).build(),
      new AuthUI.IdpConfig.Builder(AuthUI.GOOGLE_PROVIDER).build(),
      new AuthUI.IdpConfig.Builder(AuthUI.FACEBOOK_PROVIDER).build()
    );
    return builder
      .setProviders(selectedProviders)
      .setIsSmartLockEnabled(false)
      .setTheme(R.style.AuthTheme).build();
  }

}
