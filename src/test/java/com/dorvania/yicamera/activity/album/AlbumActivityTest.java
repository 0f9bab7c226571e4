/*
 * Tests the local album of photos and videos. Each test first writes files into
 * FileUtil.getAlbumPath() and has AlbumUtil scan them, as the app does when it saves media. The
 * album screen then lists them grouped by day. find, texts and cells walk the view tree to read
 * headers and tap grid cells. confirm answers the SimpleDialogFragment that every delete raises.
 * The checks cover the day headers, the photo viewer title, video length, single and select-all
 * deletion, and the empty states of both tabs.
 */
package com.dorvania.yicamera.activity.album;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import org.robolectric.RuntimeEnvironment;

import com.dorvania.yicamera.PhoneMediaStore;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.FileUtil;

import org.angmarch.views.NiceSpinner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
    private Application app;

    /**
     * Signing in, granting storage permissions and installing PhoneMediaStore all happen before
     * any album screen is built, so the first load already sees them.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        signIn("ann@example.com", "pw");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhoneMediaStore.install(app);
    }

    @Test
    public void photosAreListedByDayOpenInTheViewerAndADeletedOneLosesItsFile() throws Exception {
        // The file names encode a yyyyMMdd date followed by a time; Locale.US keeps the digits
        // ASCII whatever the default locale is.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        File todayPhoto = save(today + "093000000.jpg");
        // Per the assertion below, this name lists under the header "01/05" and today's file under
        // "Today", with today first.
        File oldPhoto = save("20240105103000000.jpg");

        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        idle();
        View grid = activity.findViewById(R.id.photoGridView);
        assertEquals(List.of("Today", "01/05"), texts(grid, R.id.albumTitle));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageEdit).getVisibility());

        // Cell 0 is today's photo, the first section; opening it starts PhotoViewerActivity rather
        // than selecting it.
        cells(grid).get(0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewerActivity.class.getName(), open.getComponent().getClassName());
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, open).setup().get();
        // The title rebuilds the date from the name. For example, today = "20250312" with
        // "093000000" gives "2025/03/12 09:30".
        assertEquals(today.substring(0, 4) + "/" + today.substring(4, 6) + "/" + today.substring(6) + " 09:30",
                viewer.getTitle().toString());

        activity.findViewById(R.id.imageEdit).performClick();
        // Entering edit mode first turns a tap into a selection, so tapping cell 1 selects only
        // the old photo.
        cells(grid).get(1).performClick();
        assertEquals("1 photos selected", ((TextView) activity.findViewById(R.id.albumTitle)).getText().toString());
        activity.findViewById(R.id.albumDelete).performClick();
        idle();
        confirm(activity);

        // Deletion must remove the file on disk, not just the grid row, and must leave the
        // unselected photo alone.
        assertFalse(oldPhoto.exists());
        assertTrue(todayPhoto.exists());
        assertEquals(1, AlbumUtil.getInstance().loadPhotos().size());
        assertEquals(List.of("Today"), texts(grid, R.id.albumTitle));
        // After deleting, the screen is expected back in its normal title mode rather than in edit
        // mode.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.titleNormal).getVisibility());
    }

    @Test
    public void aVideoIsListedWithItsLengthAndDeletedFromItsPlayer() throws Exception {
        // 125000 ms is registered as the duration, which shows as 125 s = 2 min 5 s = "02:05".
        File video = save("20240105110000000.mp4", 125000);

        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        ((NiceSpinner) activity.findViewById(R.id.sp_title)).performItemClick(1);
        // Spinner item 1 switches to the video grid; idling lets that tab load its list.
        idle();
        View grid = activity.findViewById(R.id.videoGridView);
        assertEquals(List.of("01/05"), texts(grid, R.id.albumTitle));
        assertEquals(List.of("02:05"), texts(grid, R.id.duration));

        cells(grid).get(0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, open).setup().get();
        player.findViewById(R.id.menuVideoDelete).performClick();
        idle();
        // Deleting from the player goes through the same confirmation dialog; the player then
        // finishes and the album tab falls back to its empty layout.
        confirm(player);

        assertFalse(video.exists());
        assertTrue(player.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.videoEmptyLayout).getVisibility());
        assertEquals(0, AlbumUtil.getInstance().loadAllVideos().size());
    }

    @Test
    public void selectAllDeletesEveryPhotoAndLeavesTheEmptyState() throws Exception {
        File first = save("20240105103000000.jpg");
        File second = save("20240106103000000.jpg");
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        idle();

        activity.findViewById(R.id.imageEdit).performClick();
        TextView all = activity.findViewById(R.id.albumAllChoose);
        // Select-all switches the title to "All selected" and turns the same button into "Select
        // none".
        all.performClick();
        assertEquals("All selected", ((TextView) activity.findViewById(R.id.albumTitle)).getText().toString());
        assertEquals("Select none", all.getText().toString());
        activity.findViewById(R.id.albumDelete).performClick();
        idle();
        confirm(activity);

        assertFalse(first.exists());
        assertFalse(second.exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photoEmptyLayout).getVisibility());
        // With no photos left the edit button is hidden, as it is for an album that starts empty.
        assertEquals(View.GONE, activity.findViewById(R.id.imageEdit).getVisibility());
    }

    @Test
    public void anEmptyAlbumShowsItsEmptyStateOnBothTabs() {
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photoEmptyLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imageEdit).getVisibility());

        ((NiceSpinner) activity.findViewById(R.id.sp_title)).performItemClick(1);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.videoEmptyLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imageEdit).getVisibility());
    }

    /** A file written to the album folder and made known to the media store, as the app saves one. */
    private File save(String name) throws IOException {
        // A length of 0 registers no duration metadata, which suits photos.
        return save(name, 0);
    }

    private File save(String name, long lengthMs) throws IOException {
        File dir = new File(FileUtil.getAlbumPath());
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The name's bytes serve as content, so each file is non-empty and different from the
            // others.
            out.write(name.getBytes());
        }
        if (lengthMs > 0) {
            // Duration is registered against the file path through ShadowMediaMetadataRetriever,
            // so a retriever reading METADATA_KEY_DURATION for this file gets lengthMs back as
            // text.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getPath()),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(lengthMs));
        }
        AlbumUtil.getInstance().scanMediaFile(app, file.getPath());
        // Idling lets any work the scan posts to the main thread finish before the screen is
        // built.
        idle();
        return file;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm(androidx.fragment.app.FragmentActivity activity) {
        // This assumes the delete dialog is showing; if it is not, the lookup returns null and the
        // cast-and-click throws.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SimpleDialogFragment");
        // btnAntsDialogRight is the dialog's confirming button, as the deletions asserted after
        // each confirm show.
        dialog.getDialog().findViewById(com.syvolin.base.R.id.btnAntsDialogRight).performClick();
        idle();
    }

    /** The item cells of the grid, in order (each holds an ivImage). */
    private static List<View> cells(View root) {
        List<View> found = new ArrayList<>();
        // Each grid cell is taken as the direct parent of an ivImage, in the depth-first order
        // that find returns.
        for (View image : find(root, R.id.ivImage)) {
            found.add((View) image.getParent());
        }
        return found;
    }

    private static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<>();
        for (View view : find(root, id)) {
            // Only shown views count, so headers of sections that are hidden or removed from view
            // do not appear in the list.
            if (view.isShown()) {
                found.add(((TextView) view).getText().toString());
            }
        }
        return found;
    }

    /**
     * Depth-first, pre-order search that includes root itself and collects every match, in layout
     * order.
     */
    private static List<View> find(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(find(group.getChildAt(i), id));
            }
        }
        return found;
    }
}
