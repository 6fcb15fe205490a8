/*
 * Drives play-and-delete mode through the activity under Robolectric. The test plays an album,
 * turns the mode on from the folder row's menu and skips a track with the toggle bar's
 * fast-forward, then checks that the skipped file is gone. It then cancels the mode and checks
 * that a later skip keeps its file.
 */
package app.teldefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.teldefen.FPService;
import com.teldefen.R;
import com.teldefen.TeldeFenActivity;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The play-and-delete mode: its toggle bar deletes each track skipped while it shows, until it is cancelled. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RowActions.Scanner.class)
public class PlayAndDeleteTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void skippedTracksAreDeletedUntilCancelled() throws Exception {
        File album = new File(tmp.getRoot(), "Music/Album");
        File first = RowActions.wav(album, "01 a.wav");
        File second = RowActions.wav(album, "02 b.wav");
        File third = RowActions.wav(album, "03 c.wav");
        TeldeFenActivity activity = RowActions.open(tmp.getRoot(), album.getParent());
        RowActions.playFolder(album.getPath());

        RowActions.tap(album.getPath(), "Play and delete");
        assertEquals(View.VISIBLE, activity.toggleBar.getVisibility());
        // Skipping from the first track deletes it. Playback then moves to the second track and
        // keeps playing, and the recursive playlist holds two entries, one fewer than the three
        // tracks.
        activity.toggleBar.findViewById(R.id.iconFF).performClick();
        RowActions.settle();
        assertFalse(first.exists());
        assertEquals(second.getPath(), FPService.currentItem.path);
        assertTrue(FPService.mediaPlayer.playing);
        assertEquals(2, FPService.getRecursivePlaylist().size());

        activity.toggleBar.findViewById(R.id.batch_delete_cancel_btn).performClick();
        RowActions.settle();
        assertFalse(TeldeFenActivity.toggleBarShown);
        // Once the mode is cancelled the toggle bar is hidden, so the skip comes from the folder
        // row's own fast-forward icon. The second track must survive it.
        RowActions.row(album.getPath()).findViewById(R.id.iconFF).performClick();
        RowActions.settle();
        assertTrue(second.exists());
        assertEquals(third.getPath(), FPService.currentItem.path);
    }
}
