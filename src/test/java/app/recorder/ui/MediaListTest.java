/*
 * Drives MainActivity under Robolectric through the recordings and screenshots lists. Fixture
 * files get set sizes and modification minutes, the app is opened through Phone, and a helper
 * waits until the list fragment shows the expected row count before any row is read. Row actions
 * are checked through the intents they start, the popup menu and the dialogs they open.
 */
package app.recorder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.overlay.ui.AppState;
import app.overlay.ui.VideoListAdapter;

import com.dalsafen.ssr.MainActivity;
import com.dalsafen.ssr.Phone;
import com.dalsafen.ssr.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Jobs 2 and 3: the video and screenshot lists and the actions on their rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class MediaListTest {
    private final Phone phone = new Phone();
    /**
     * The recording folder sits under the public Movies directory; the tests write fixture files
     * straight into it.
     */
    private final File videos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "DalsafenScreenRecording");
    private final File shots = new File(AppState.screenshotDir);

    /** A file of the given size, last changed on 5 Mar 2024 at 12:mm. */
    private String file(File dir, String name, long size, int minute) throws Exception {
        // The folder is created on first use, so no test needs separate setup.
        dir.mkdirs();
        File f = new File(dir, name);
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            // setLength gives the file an exact byte size without writing any content, which is
            // all the size column reads.
            out.setLength(size);
        }
        Calendar c = Calendar.getInstance();
        // Only the minute varies, so a higher minute means a newer file. Calendar.set leaves the
        // millisecond field at the current value, which adds under a second and never changes the
        // order.
        c.set(2024, Calendar.MARCH, 5, 12, minute, 0);
        f.setLastModified(c.getTimeInMillis());
        return f.getAbsolutePath();
    }

    /**
     * Polls up to 200 times, each time sleeping 10 ms of real time for background work and
     * advancing the looper 100 ms. That caps the wait at about 2 s real and 20 s virtual. It
     * returns silently on timeout, so callers assert afterwards.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            phone.idle(Duration.ofMillis(100));
        }
    }

    /** The list fragment once its listing has been shown. */
    private VideoListFragment list(MainActivity main, int rows) throws InterruptedException {
        // Ready means the fragment exists in fl_list, its RecyclerView has exactly rows children
        // laid out, and its data list holds rows entries. Checking both the views and the data
        // stops a half-finished refresh from counting.
        BooleanSupplier shown = () -> {
            VideoListFragment f = (VideoListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_list);
            return f != null && f.recyclerView != null && f.recyclerView.getChildCount() == rows && f.videoList.size() == rows;
        };
        await(shown);
        // Asserting here turns a timeout into a clear failure instead of a null or a wrong row
        // later on.
        assertTrue(shown.getAsBoolean());
        return (VideoListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_list);
    }

    private VideoListAdapter.VideoViewHolder row(VideoListFragment f, int position) {
        // Returns null for a position that has no bound view.
        return (VideoListAdapter.VideoViewHolder) f.recyclerView.findViewHolderForAdapterPosition(position);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** Taps the row's options button, then the menu item. */
    private void menu(VideoListFragment f, int position, int itemId) {
        row(f, position).optionsButton.performClick();
        phone.idle();
        // The menu appears as a PopupWindow with its item list nested inside the content view, so
        // findList searches the view tree for it.
        PopupWindow popup = shadowOf(phone.app).getLatestPopupWindow();
        ListView items = findList(popup.getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are matched by id rather than position, so reordering the menu does not break
            // the tests.
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) items.performItemClick(null, i, i);
        }
        phone.idle();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        // Depth-first search; the loop condition also stops at leaf views that are not ViewGroups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private Intent started() {
        // Each call removes the next queued activity intent, so successive calls see launches in
        // order and get null once the queue is empty.
        return shadowOf(phone.app).getNextStartedActivity();
    }

    private void drain() {
        // Empties the queue so the next started() sees only intents from the action that follows.
        while (started() != null) { }
    }

    /**
     * Files are created out of name order with minutes 2, 1 and 3. The expected a, b, c order
     * therefore proves sorting by modification time, oldest first.
     */
    @Test
    public void eachTabListsItsOwnFilesNewestLast() throws Exception {
        String b = file(videos, "b.mp4", 1572864, 2);
        String a = file(videos, "a.mp4", 1536, 1);
        String c = file(videos, "c.mp4", 2048, 3);
        // This .pcm file must not be listed, which is why only three rows are expected.
        file(videos, "internalAudio0.pcm", 100, 4);
        // 3725000 ms is 3725 s, or 1 h 2 min 5 s, shown as 01:02:05.
        ShadowMediaMetadataRetriever.addMetadata(b, MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
        String y = file(shots, "y.jpg", 4096, 6);
        String x = file(shots, "x.jpg", 1024, 5);
        MainActivity main = phone.openApp().get();

        VideoListFragment f = list(main, 3);
        assertEquals(Arrays.asList(a, b, c), f.videoList);
        // selectedFlags runs parallel to videoList, one entry per row. It is all true on this tab
        // and all false on the screenshot tab.
        assertEquals(Arrays.asList(true, true, true), f.selectedFlags);
        VideoListAdapter.VideoViewHolder second = row(f, 1);
        assertEquals("b.mp4", text(second.nameText));
        assertEquals("05 Mar 2024", text(second.dateText));
        // 1572864 bytes is 1.5 × 1024 × 1024, giving 1.50 Mb. The 1536-byte a.mp4 is 1.5 × 1024,
        // giving 1.50 Kb below.
        assertEquals("1.50 Mb", text(second.sizeText));
        assertEquals("01:02:05", text(second.durationText));
        assertEquals("1.50 Kb", text(row(f, 0).sizeText));
        assertEquals(View.GONE, main.getBinding().rlNoRecording.getVisibility());

        // Switching tabs lists the screenshot folder instead. x (minute 5) comes before y (minute
        // 6).
        main.getBinding().btnSsList.performClick();
        f = list(main, 2);
        assertEquals(Arrays.asList(x, y), f.videoList);
        assertEquals(Arrays.asList(false, false), f.selectedFlags);
        assertEquals("y.jpg", text(row(f, 1).nameText));
    }

    @Test
    public void anEmptyFolderShowsTheEmptyState() throws Exception {
        // Only a screenshot exists, so the video tab that opens first is empty. Its list frame
        // hides and the empty view shows.
        file(shots, "x.jpg", 1024, 5);
        MainActivity main = phone.openApp().get();
        await(() -> main.getBinding().flList.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.getBinding().rlNoRecording.getVisibility());
    }

    @Test
    public void aFolderThatCannotBeListedShowsTheEmptyState() throws Exception {
        // A file stands where the recording folder should be, so listing it gives null.
        videos.getParentFile().mkdirs();
        // createNewFile returns false if anything already exists there, so this also proves the
        // path was free.
        assertTrue(videos.createNewFile());
        MainActivity main = phone.openApp().get();
        await(() -> main.getBinding().flList.getVisibility() == View.GONE);
        assertEquals(View.GONE, main.getBinding().flList.getVisibility());
        assertEquals(View.VISIBLE, main.getBinding().rlNoRecording.getVisibility());
    }

    @Test
    public void nameOpenShareAndDetailsActOnTheirRowsFile() throws Exception {
        // Registers the mp4 type so video rows resolve to video/mp4. The jpg row's image/jpeg is
        // asserted without adding any mapping.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        file(videos, "a.mp4", 1536, 1);
        String b = file(videos, "b.jpg", 2048, 2);
        file(videos, "c.mp4", 3072, 3);
        VideoListFragment f = list(phone.openApp().get(), 3);
        // Discards launches made while the app opened, so started() returns only what the taps
        // below start.
        drain();

        // Tapping the name and tapping the open button both start the same ACTION_VIEW. It carries
        // a content URI from the app's provider plus a read grant, so another app can open the
        // file.
        row(f, 2).nameText.performClick();
        Intent open = started();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content://com.dalsafen.ssr.provider/recordings/c.mp4", open.getDataString());
        assertEquals("video/mp4", open.getType());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        row(f, 2).openButton.performClick();
        assertEquals("content://com.dalsafen.ssr.provider/recordings/c.mp4", started().getDataString());

        row(f, 1).openButton.performClick();
        open = started();
        assertEquals("image/jpeg", open.getType());
        assertEquals("content://com.dalsafen.ssr.provider/recordings/b.jpg", open.getDataString());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // editButton starts a chooser that wraps an ACTION_SEND of the file's content URI.
        row(f, 0).editButton.performClick();
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        assertEquals(Uri.parse("content://com.dalsafen.ssr.provider/recordings/a.mp4"), share.getParcelableExtra(Intent.EXTRA_STREAM));

        menu(f, 0, R.id.open);
        open = started();
        assertEquals("content://com.dalsafen.ssr.provider/recordings/a.mp4", open.getDataString());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        menu(f, 1, R.id.details);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("b.jpg", text(details.findViewById(R.id.filename_txtView)));
        // The dialog shows 2048 bytes as 2.0 KB, a different format from the row's two-decimal Kb.
        // The path is the absolute one, and the date reads day-month-year with the time.
        assertEquals("2.0 KB", text(details.findViewById(R.id.filesize_txtView)));
        assertEquals(b, text(details.findViewById(R.id.filepath_txtView)));
        assertEquals("05-Mar-2024 12:02", text(details.findViewById(R.id.filemodifiedDate_txtView)));
    }

    @Test
    public void deleteAsksFirstThenRemovesTheFileAndTheOtherRowsKeepTheirKind() throws Exception {
        String a = file(videos, "a.mp4", 1536, 1);
        String b = file(videos, "b.jpg", 2048, 2);
        String c = file(videos, "c.mp4", 3072, 3);
        VideoListFragment f = list(phone.openApp().get(), 3);

        // Choosing delete only opens a confirmation; the file still exists until Yes is pressed.
        menu(f, 0, R.id.delete);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(new File(a).exists());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 500 ms of looper time lets the deletion and the list refresh run before the checks.
        phone.idle(Duration.ofMillis(500));
        assertFalse(new File(a).exists());
        assertEquals(Arrays.asList(b, c), f.videoList);
        assertEquals(2, f.recyclerView.getChildCount());
        drain();
        // After the removal, row 0 is b.jpg and row 1 is c.mp4. The MIME types show each row's
        // kind moved with its file rather than staying at its old position.
        row(f, 0).openButton.performClick();
        assertEquals("image/jpeg", started().getType());
        row(f, 1).openButton.performClick();
        assertEquals("video/mp4", started().getType());
    }
}
