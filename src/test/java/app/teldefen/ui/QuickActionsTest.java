/*
 * Exercises the row menu actions in one Robolectric run. The test shares and tags a loose track,
 * then plays an album and uses its row to restart and tag the playing track. It queues a track and
 * a folder, then goes home to export the tag and delete it. The tag store, the service's static
 * playback and queue fields and the activity's playlist items carry state from step to step, so
 * later checks such as the export's line order depend on the earlier steps.
 */
package app.teldefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import app.tags.TagStore;

import com.teldefen.FPService;
import com.teldefen.R;
import com.teldefen.TeldeFenActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The row quick actions besides delete, move and copy: share, tags, replay, queue, export and delete a tag. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RowActions.Scanner.class)
public class QuickActionsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void actionsDoTheirWork() throws Exception {
        File music = new File(tmp.getRoot(), "Music");
        File album = new File(music, "Album");
        File first = RowActions.wav(album, "01 a.wav");
        File second = RowActions.wav(album, "02 b.wav");
        File third = RowActions.wav(album, "03 c.wav");
        File loose = RowActions.wav(music, "loose.wav");
        File other = new File(music, "Other");
        File x = RowActions.wav(other, "1 x.wav");
        File y = RowActions.wav(other, "2 y.wav");
        TeldeFenActivity activity = RowActions.open(tmp.getRoot(), music.getPath());

        Intent chooser = RowActions.tap(loose.getPath(), "Share");
        // Share wraps an ACTION_SEND intent in a chooser, and the stream it sends must be a
        // content URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        RowActions.tap(loose.getPath(), "Tags");
        check("Favorites");
        // Ticking Favorites files the loose track under tag id 1.
        assertEquals(Arrays.asList(loose.getPath()), new TagStore(activity).getTaggedFilePaths(1L));

        // The playing folder's row: replay from its first track, tag the playing track.
        RowActions.playFolder(album.getPath());
        // The skip moves playback to the second track, so the restart below has a visible effect.
        RowActions.row(album.getPath()).findViewById(R.id.iconFF).performClick();
        RowActions.settle();
        assertEquals(second.getPath(), FPService.currentItem.path);
        RowActions.tap(album.getPath(), "Play folder from start");
        assertEquals(first.getPath(), FPService.currentItem.path);
        assertEquals(0, FPService.activeItemIndex);
        assertTrue(FPService.mediaPlayer.playing);
        // While the folder plays, tagging its row tags the current track, first, which is appended
        // after the loose track.
        RowActions.tap(album.getPath(), "Tags");
        check("Favorites");
        assertEquals(Arrays.asList(loose.getPath(), first.getPath()), new TagStore(activity).getTaggedFilePaths(1L));

        RowActions.tap(loose.getPath(), "Add to queue");
        RowActions.tap(other.getPath(), "Add to queue");
        // One track plus one folder make two queue entries. The folder's tracks are kept in
        // folderQueue under its path, in name order.
        assertEquals(2, FPService.queue.size());
        assertEquals(Arrays.asList(x.getPath(), y.getPath()), FPService.folderQueue.get(other.getPath()));
        assertEquals("2", activity.queueCounterButton.getText().toString());

        // The tag header on the home folder: export the tags to a document the user picks, then delete the tag.
        shadowOf(activity).clickMenuItem(R.id.homedir);
        RowActions.settle();
        // At home the tag shows as the row "#1". Its export asks to create a document, and the
        // test answers with a file URI in the temporary folder.
        Intent create = RowActions.tap("#1", "Export tag");
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        File export = new File(tmp.getRoot(), "tags.txt");
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(export)));
        RowActions.settle();
        // The export starts with the tag name, then its paths in tagging order.
        assertEquals(Arrays.asList("Favorites", loose.getPath(), first.getPath()), Files.readAllLines(export.toPath()).subList(0, 3));
        RowActions.tap("#1", "Delete tag");
        assertFalse(TeldeFenActivity.playlistItems.contains("#1"));
        // A negative indexOfKey means id 1 is gone from the tag map.
        assertTrue(new TagStore(activity).getTagMap().indexOfKey(1) < 0);
    }

    /** Ticks the tag's box in the tag dialog. */
    private static void check(String tag) {
        // The search starts from the newest dialog's decor view, so the tag dialog must be the
        // latest one shown.
        tick(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), tag);
        RowActions.settle();
    }

    /**
     * Walks the view tree depth first and clicks every CheckBox whose label equals the tag.
     */
    private static void tick(View view, String tag) {
        if (view instanceof CheckBox && ((CheckBox) view).getText().toString().equals(tag)) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tick(((ViewGroup) view).getChildAt(i), tag);
            }
        }
    }
}
