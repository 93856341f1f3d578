/*
 * Exercises the app's SQLite-backed data sources under Robolectric: the bundled park content,
 * bookmarks, badges and accomplishments, trip plans, and a few model value methods. Each test
 * starts from FreshDatabases.reset() and a newly opened ContentDataSource, so rows written by one
 * test do not leak into the next. The helper poiNamed finds a place by name in the full listing
 * and reloads it by id, and later tests build their bookmarks, check-ins and trip recommendations
 * from those reloaded places.
 */
package com.jalvetro.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalvetro.FreshDatabases;
import com.jalvetro.R;
import com.jalvetro.helpers.ContentDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

  private Context context;
  private ContentDataSource content;

  @Before
  public void setUp() {
    // The reset comes before opening, so counts and lookups, such as the bookmark count below, do
    // not depend on the order the tests run in.
    FreshDatabases.reset();
    context = RuntimeEnvironment.getApplication();
    content = new ContentDataSource(context);
    content.open();
  }

  /**
   * Returns null when no place has that name; the match is exact and case-sensitive through
   * String.equals. The first match wins, and the caller gets the object findPOI returns for its id
   * rather than the listing's copy.
   */
  private PointOfInterest poiNamed(String name) {
    for (PointOfInterest poi : content.getAllPOIs()) {
      if (name.equals(poi.getName())) {
        return content.findPOI(poi.getId());
      }
    }
    return null;
  }

  @Test
  public void contentDatabaseIsBootstrappedFromRawJson() {
    Park park = content.getPark();
    assertEquals("Biscayne National Park", park.getName());
    assertEquals("park.db", park.getDbName());
    // The version is held as a string, so it is parsed and compared as a float with zero
    // tolerance.
    assertEquals(1.0f, Float.parseFloat(park.getDbVersion()), 0f);
    assertTrue(park.getBounds().contains(park.getCenterLatLng()));

    ContentArea visitorCenter = null;
    // The loop keeps the last area with that name, not the first.
    for (ContentArea area : content.getContentAreas(null, null, null, null, "display_order ASC")) {
      if ("Visitor Center".equals(area.getName())) {
        visitorCenter = area;
      }
    }
    assertNotNull(visitorCenter);
    List<String> names = new ArrayList<>();
    for (PointOfInterest poi : content.getPOIs(visitorCenter)) {
      names.add(poi.getName());
    }
    // Passing the collected names as the message shows every place in the area when the expected
    // one is missing.
    assertTrue(names.toString(), names.contains("Dante Fascell Visitor Center"));

    PointOfInterest bocaChita = poiNamed("Boca Chita Key");
    assertTrue(bocaChita.isInPark());
    assertEquals(park.getId(), bocaChita.getPark().getId());
  }

  @Test
  public void aDatabaseReadOnAnotherThreadStaysOpenWhenThisThreadClosesIt() throws Exception {
    final SQLiteDatabase[] read = new SQLiteDatabase[1];
    // The read runs on another thread and is joined before close, so the close on this thread
    // happens strictly after the other thread got its database; the assertion requires that handle
    // to stay open.
    Thread reader = new Thread(() -> read[0] = ContentDbHelper.sharedInstance(context).getReadableDatabase());
    reader.start();
    reader.join();
    content.close();
    assertTrue(read[0].isOpen());
  }

  @Test
  public void bookmarkIsAddedAndListed() {
    BookmarkDataSource bookmarks = new BookmarkDataSource(context);
    bookmarks.open();
    PointOfInterest poi = poiNamed("Elliott Key");
    Item item = new Item(poi);
    // No bookmark exists for the place yet, so the count taken next is the baseline for exactly
    // one insert.
    assertNull(bookmarks.findItem(item.getItemId(), item.getItemClass()));
    int before = bookmarks.getAllItems().size();

    Item saved = bookmarks.createItem(item);

    assertEquals(poi.getId(), saved.getItemId());
    // The item class is stored in the Class.toString() form, with the "class " prefix.
    assertEquals("class com.jalvetro.models.PointOfInterest", saved.getItemClass());
    assertEquals(saved.getId(), bookmarks.findItem(poi.getId(), item.getItemClass()).getId());
    assertEquals(before + 1, bookmarks.getAllItems().size());
    bookmarks.close();
  }

  @Test
  public void checkInEarnsAccomplishmentAndBadge() {
    BadgeDataSource badges = new BadgeDataSource(context);
    badges.open();
    content.open(); // the badge source closes the content database it read the park from
    PointOfInterest poi = poiNamed("Adams Key");

    Accomplishment verified = badges.addAccomplishment(poi, "", true);
    // A verified check-in at this place earns 50 points and a badge with the check overlay and a
    // visited image.
    assertEquals(50, verified.getPointsEarned());
    assertEquals("overlay_check", verified.getBadge().getOverlay());
    assertTrue(verified.getBadge().getImage().startsWith("badge_visited"));
    assertEquals(poi.getId(), verified.getItem().getItemId());

    // checking in again keeps the one accomplishment
    int count = badges.getAllAccomplishments().size();
    // A second check-in for the same place and the same empty year string returns the existing
    // accomplishment's id instead of inserting another.
    assertEquals(verified.getId(), badges.addAccomplishment(poi, "", true).getId());
    assertEquals(count, badges.getAllAccomplishments().size());
    // one kept for another park reads back with that park's id
    assertTrue(badges.addHundredMileChallengeAccomplishment("100", 2));
    // The challenge accomplishment added with park id 2 is found again by its category and still
    // carries that park id.
    assertEquals(2, badges.findAccomplishment("category = ?", new String[] { "challenge" }).getParkId());

    // Scores map to levels: 50 gives the explorer level, 250 gives the junior ranger level, and
    // the next threshold after 250 is 1000.
    assertEquals(context.getString(R.string.ranger_level_explorer), BadgeDataSource.levelFromScore(context, 50));
    assertEquals(context.getString(R.string.ranger_level_junior_ranger), BadgeDataSource.levelFromScore(context, 250));
    assertEquals(1000, BadgeDataSource.nextScore(250));
    badges.close();
  }

  @Test
  public void unsavedBadgesAndAccomplishmentsDifferByContentAndImagesHashById() {
    // The two badges differ only in their third argument, so equals must compare that field and
    // not only the shared id 2; the accomplishments wrapping them must differ too.
    Badge first = new Badge(2, null, "2016", "badge_visited_1", null), second = new Badge(2, null, "2017", "badge_visited_1", null);
    assertFalse(first.equals(second));
    assertFalse(new Accomplishment(0, 2, null, 1, null, first).equals(new Accomplishment(0, 2, null, 1, null, second)));
    // The two images share only their first two arguments yet must hash alike, so hashCode must
    // not depend on the later fields that differ.
    assertEquals(new Image(5, true, null, null, null, null, null, null, null, null).hashCode(),
        new Image(5, true, null, null, null, null, "t", "s", "m", "l").hashCode());
  }

  @Test
  public void eventTimeTextLeavesOutAMissingDate() {
    RangerEvent event = new RangerEvent();
    TimeZone utc = TimeZone.getTimeZone("UTC");
    // A new event with no start date gives an empty string instead of failing.
    assertEquals("", event.getTimeText(utc));
    event.setStartAt(new Date(1815000000000L));
    // With the zone fixed to UTC, the expected text is short weekday, month, day and 12-hour time,
    // with no year.
    assertEquals("Wed, Jul 7, 10:40 PM", event.getTimeText(utc));
  }

  @Test
  public void tripPlanIsSavedAndReadBack() {
    TripPlanDataSource trips = new TripPlanDataSource(context);
    trips.open();
    // The three dates are distinct, so the reads below show the first comes back as the trip date
    // and the third as the update time.
    TripPlan plan = new TripPlan(0, "Keys weekend", new Date(1815000000000L), new Date(1800000000000L), new Date(1810000000000L));
    ArrayList<Tag> tags = new ArrayList<>();
    tags.add(new Tag(0, "snorkeling", "activities"));
    plan.setTags(tags);
    ArrayList<Item> items = new ArrayList<>();
    items.add(new Item(poiNamed("Boca Chita Key")));
    plan.setRecommendations(items);

    TripPlan saved = trips.createTripPlan(plan);
    TripPlan read = trips.findTripPlan(saved.getId());

    assertEquals("Keys weekend", read.getName());
    assertEquals(1815000000000L, read.getTripOn().getTime());
    assertEquals(1810000000000L, read.getUpdatedAt().getTime());
    assertEquals("snorkeling", read.getTags().get(0).getName());
    assertEquals(1, read.getRecommendations().size());
    // After deleting, a find by the old id must give null.
    trips.deleteTripPlan(read);
    assertNull(trips.findTripPlan(saved.getId()));
    trips.close();
  }
}
