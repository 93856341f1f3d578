/*
 * Runs the app's BackupHelper agent through a full backup and restore under Robolectric. The test
 * creates each database by opening its data source, stores one bookmark and one preference, and
 * runs onBackup into a shadowed output. It then deletes the databases and preferences as a fresh
 * install would, and feeds the captured entities to a new agent's onRestore. The restore is judged
 * by the files being back, the preference value, and the bookmark being found again.
 */
package com.jalvetro.biscayne;

import android.app.Application;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

import com.jalvetro.FreshDatabases;
import com.jalvetro.helpers.PrefsHelper;
import com.jalvetro.models.BadgeDataSource;
import com.jalvetro.models.BookmarkDataSource;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.Item;
import com.jalvetro.models.PointOfInterest;
import com.jalvetro.models.TripPlanDataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowBackupDataOutput;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileBackupHelperBase.class)
public class BackupHelperTest {

    /**
     * The database file names the backup must contain; the same list is checked again on disk
     * after the restore.
     */
    private static final String[] DATABASES = {"park.db", "bookmarks.db", "badges.db", "trips.db"};

    @Before
    public void setUp() {
        FreshDatabases.reset();
    }

    /**
     * Opens a state file in the cache directory, created if absent and both readable and writable,
     * as the agent's new-state descriptor. Backup and restore use separate names so neither reads
     * the other's state.
     */
    private static ParcelFileDescriptor state(Application app, String name) throws Exception {
        return ParcelFileDescriptor.open(new File(app.getCacheDir(), name),
                ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
    }

    @Test
    public void theDatabasesAndPreferencesGoIntoTheBackupAndComeBackOnRestore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Opening each data source creates its database file, so all four exist before the backup;
        // only the content and bookmark sources are closed again.
        ContentDataSource content = new ContentDataSource(app);
        content.open();
        content.close();
        new BadgeDataSource(app).open();
        new TripPlanDataSource(app).open();
        BookmarkDataSource bookmarks = new BookmarkDataSource(app);
        bookmarks.open();
        // One bookmark, keyed by id 3 and the class-name string, gives restored content to look up
        // at the end.
        bookmarks.createItem(new Item(3, PointOfInterest.class.toString()));
        bookmarks.close();
        PrefsHelper.setClusteringEnabled(app, true);

        BackupDataOutput output = BackupDataOutputFactory.newInstance();
        BackupAgentController.of(new BackupHelper()).create().get().onBackup(null, output, state(app, "backup"));
        List<BackupDataEntity> backup = ((ShadowBackupDataOutput) Shadow.extract(output)).getEntities();
        List<String> keys = new ArrayList<>();
        for (BackupDataEntity entity : backup) {
            keys.add(entity.key());
        }
        assertTrue(keys.toString(), keys.contains("settings:" + app.getPackageName() + "_preferences"));
        for (String database : DATABASES) {
            // The database keys are checked as substrings of the joined key list, since only their
            // ':../databases/' part is fixed here, not the prefix before it.
            assertTrue(database + " in " + keys, keys.toString().contains(":../databases/" + database));
        }

        // installed again: no databases, no preferences, until the restore
        for (String database : app.databaseList()) {
            app.deleteDatabase(database);
        }
        app.deleteSharedPreferences(app.getPackageName() + "_preferences");
        // Resetting after the deletion keeps the helper singletons from holding on to the deleted
        // files when the restore and the checks open the databases again.
        FreshDatabases.reset();

        BackupDataInputBuilder restore = BackupDataInputBuilder.newBuilder();
        for (BackupDataEntity entity : backup) {
            restore.addEntity(entity);
        }
        BackupDataInput input = restore.build();
        BackupAgentController.of(new BackupHelper()).create().get().onRestore(input, 1, state(app, "restore"));

        for (String database : DATABASES) {
            assertTrue(database, app.getDatabasePath(database).exists());
        }
        assertTrue(PrefsHelper.isClusteringEnabled(app));
        bookmarks = new BookmarkDataSource(app);
        bookmarks.open();
        // Finding the bookmark proves the file's content came back, not only an empty database of
        // the same name.
        assertNotNull(bookmarks.findItem(3, PointOfInterest.class.toString()));
        bookmarks.close();
    }
}
