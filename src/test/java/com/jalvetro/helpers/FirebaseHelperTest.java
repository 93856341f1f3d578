/*
 * Tests the first-run copy of data that an install kept before it used Firebase. A local bookmark
 * and two local check-ins, one verified and one not, are written through the local data sources.
 * Firebase is then initialized and the current user's data refreshed, and the test expects the
 * data under the anonymous user's node keyed by the installation id. The check-ins are then read
 * back through FirebaseQueryUtil, as the check-in lists read them. read() turns a single-value
 * listener into a direct result by idling the main looper.
 */
package com.jalvetro.helpers;

import android.content.Context;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jalvetro.FreshDatabases;
import com.jalvetro.helpers.firebase.FirebaseQueryUtil;
import com.jalvetro.models.Accomplishment;
import com.jalvetro.models.BadgeDataSource;
import com.jalvetro.models.BookmarkDataSource;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.FirebaseAccomplishment;
import com.jalvetro.models.FirebaseBookmark;
import com.jalvetro.models.FirebasePark;
import com.jalvetro.models.Item;
import com.jalvetro.models.Park;
import com.jalvetro.models.PointOfInterest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirebaseHelperTest {

  @Before
  public void setUp() {
    // Every test starts from empty stores, so no installation id or user data is left from another
    // test.
    FreshDatabases.reset();
  }

  @Test
  public void firstRunCopiesLocalBookmarksAndCheckInsToTheAnonymousUserData() {
    Context context = RuntimeEnvironment.getApplication();
    ContentDataSource content = new ContentDataSource(context);
    content.open();
    Park park = content.getPark();
    PointOfInterest stiltsville = poiNamed(content, "Stiltsville");
    PointOfInterest jonesLagoon = poiNamed(content, "Jones Lagoon");
    PointOfInterest foweyRocks = poiNamed(content, "Fowey Rocks Lighthouse");
    content.close();

    // what this install did before it had Firebase: a bookmark, a verified and an unverified check-in
    BookmarkDataSource bookmarks = new BookmarkDataSource(context);
    bookmarks.open();
    bookmarks.createItem(new Item(stiltsville));
    bookmarks.close();
    BadgeDataSource badges = new BadgeDataSource(context);
    badges.open();
    // The third argument marks the check-in verified (true) or unverified (false). Both use the
    // same badge text.
    badges.addAccomplishment(jonesLagoon, "2016", true);
    badges.addAccomplishment(foweyRocks, "2016", false);
    badges.close();

    // No installation id has been written yet, which makes this a first run.
    assertFalse(Installation.idExists(context));
    FirebaseHelper.initialize(context);
    FirebaseHelper.refreshCurrentUserData(context);

    DatabaseReference userDataRef = FirebaseDatabase.getInstance().getReference()
      .child("userData/anon-" + Installation.id(context));
    DataSnapshot userData = read(userDataRef);

    // Bookmarks are keyed by item id. The class is kept in Class.toString() form.
    FirebaseBookmark bookmark = userData.child("bookmarks/" + stiltsville.getId()).getValue(FirebaseBookmark.class);
    assertEquals("Stiltsville", bookmark.itemName);
    assertEquals("class com.jalvetro.models.PointOfInterest", bookmark.itemClass);
    assertEquals(park.getId(), bookmark.parkId);
    // Check-ins are keyed by item id, then by badge text.
    FirebaseAccomplishment checkIn = userData.child("accomplishments/" + jonesLagoon.getId() + "/2016")
      .getValue(FirebaseAccomplishment.class);
    assertEquals("Jones Lagoon", checkIn.itemName);
    // The verified place check-in is worth 50 points.
    assertEquals(50, checkIn.points);
    // The copy also writes a visited-park record for the park of the copied check-ins.
    assertEquals(park.getName(), userData.child("visitedParks/" + park.getId()).getValue(FirebasePark.class).name);

    // read back the way the check-in lists do
    DataSnapshot accomplishments = read(FirebaseHelper.getCurrentUserAccomplishmentsListRef());
    // The second argument chooses verified-only (true) or all (false): 2 check-ins in all, 1
    // verified.
    List<Accomplishment> all = FirebaseQueryUtil.getAllAccomplishments(accomplishments, false);
    assertEquals(2, all.size());
    List<Accomplishment> verified = FirebaseQueryUtil.getAllAccomplishments(accomplishments, true);
    assertEquals(1, verified.size());
    assertEquals(jonesLagoon.getId(), verified.get(0).getItem().getItemId());
    assertEquals("2016", verified.get(0).getBadge().getText());
    assertEquals(2, FirebaseQueryUtil.getAccomplishmentsByPark(accomplishments, park.getId(), false).size());
    // The park id plus one stands for a park with no check-ins, so the list comes back empty.
    assertTrue(FirebaseQueryUtil.getAccomplishmentsByPark(accomplishments, park.getId() + 1, false).isEmpty());
  }

  /**
   * A linear search over every point of interest. It returns the first one with exactly that name,
   * or null if none has it.
   */
  private static PointOfInterest poiNamed(ContentDataSource content, String name) {
    for (PointOfInterest poi : content.getAllPOIs()) {
      if (name.equals(poi.getName())) {
        return poi;
      }
    }
    return null;
  }

  private static DataSnapshot read(DatabaseReference ref) {
    // A one-element array lets the anonymous listener hand back the snapshot, since a local
    // variable it captures cannot be reassigned.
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
    // Idling runs the callbacks queued on the main looper. The result stays null if onDataChange
    // never ran, for example when the read is cancelled.
    shadowOf(Looper.getMainLooper()).idle();
    return read[0];
  }
}
