/*
 * Robolectric test of the offline content screen. After maps are downloaded through the
 * application, the screen opened from the drawer must list each kind of saved content with its
 * size and status. It must also cope with being opened again and left with back before the sizes
 * are counted. After a confirmed deletion it must show the maps as missing with zero size. A
 * polling loop waits until the size texts no longer show the calculating string.
 */
package com.jalvetro.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.jalvetro.FreshDatabases;
import com.jalvetro.biscayne.AppRunner;
import com.jalvetro.biscayne.ParkApplication;
import com.jalvetro.biscayne.R;
import com.jalvetro.models.ContentDataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflineStatusFragmentTest {

    private Context context;

    @Before
    public void setUp() {
        FreshDatabases.reset();
        context = RuntimeEnvironment.getApplication();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void offlineContentFromTheDrawerShowsWhatIsSavedAndDeletesTheMaps() throws Exception {
        // the park in detail, downloaded earlier from the map
        ContentDataSource content = new ContentDataSource(context);
        // The park is read from content and its offline maps are requested through the application
        // before the home screen starts, so the screen later reports them complete.
        content.open();
        ((ParkApplication) context).downloadOfflineMaps(content.getPark(), true);
        content.close();
        AppRunner.settle();

        Activity main = AppRunner.home();
        AppRunner.tap(main.findViewById(R.id.material_drawer_recycler_view), "Offline content");
        String checking = context.getString(R.string.offline_details_calculating);
        // Polls while either size still shows the calculating string, at most 600 rounds of 50 ms,
        // which is about 30 seconds.
        for (int i = 0; i < 600 && (text(main, R.id.offline_data_details).equals(checking)
                || text(main, R.id.offline_audio_details).equals(checking)); i++) {
            Thread.sleep(50); // the sizes and caches are counted off the main thread
            AppRunner.settle();
        }

        assertTrue(AppRunner.texts(main).containsAll(Arrays.asList("Data", "Audio", "Images", "Video", "Maps")));
        String complete = context.getString(R.string.icon_status_complete);
        String missing = context.getString(R.string.icon_status_missing);
        // A size such as 12.5 kB or 900 B: digits and dots, a space, then B with an optional k;
        // the actual text is the failure message.
        assertTrue(text(main, R.id.offline_data_details), text(main, R.id.offline_data_details).matches("[\\d.]+ k?B"));
        assertEquals(complete, text(main, R.id.offline_data_status));
        assertEquals(missing, text(main, R.id.offline_audio_status)); // no audio or video was played yet
        assertEquals(missing, text(main, R.id.offline_video_status));
        assertEquals(complete, text(main, R.id.offline_maps_status));

        // opened again and left with back before the maps' sizes are counted
        ((ParkApplication) context).setChildFragment((AppCompatActivity) main, new OfflineStatusFragment());
        ((AppCompatActivity) main).getSupportFragmentManager().executePendingTransactions();
        // A new OfflineStatusFragment replaces the shown one and is committed at once; back then
        // leaves it while its counting may still be running.
        main.onBackPressed();
        AppRunner.settle();

        // The delete button belongs to the screen restored by back; the confirmation's message is
        // checked before its positive button is pressed.
        main.findViewById(R.id.offline_delete_maps_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.delete_maps_message), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle();

        // After deletion, the maps row shows missing and a size of 0 B.
        assertEquals(missing, text(main, R.id.offline_maps_status));
        assertEquals("0 B", text(main, R.id.offline_maps_details));
    }
}
