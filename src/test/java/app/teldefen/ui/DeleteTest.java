package app.teldefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teldefen.FPService;
import com.teldefen.R;
import com.teldefen.TeldeFen;
import com.teldefen.TeldeFenActivity;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Deleting a file, a folder and the playing file from a row's quick actions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RowActions.Scanner.class)
public class DeleteTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deletesFromTheRowsQuickActions() throws Exception {
        File music = new File(tmp.getRoot(), "Music");
        File album = new File(music, "Album");
        File first = RowActions.wav(album, "01 a.wav");
        RowActions.wav(album, "02 b.wav");
        RowActions.wav(album, "03 c.wav");
        File other = new File(music, "Other");
        RowActions.wav(other, "x.wav");
        File loose = RowActions.wav(music, "loose.wav");
        File gone = RowActions.wav(music, "gone.wav");
        TeldeFenActivity activity = RowActions.open(tmp.getRoot(), music.getPath());

        RowActions.tap(loose.getPath(), "Delete file");
        assertFalse(loose.exists());
        assertEquals(loose, TeldeFen.rootFolder);
        assertFalse(TeldeFenActivity.playlistItems.contains(loose.getPath()));

        RowActions.tap(other.getPath(), "Delete folder");
        assertFalse(other.exists());
        assertFalse(TeldeFenActivity.playlistItems.contains(other.getPath()));

        // A file gone already: neither the file system nor the media store can delete it.
        gone.delete();
        RowActions.tap(gone.getPath(), "Delete file");
        assertEquals("File NOT deleted", ShadowToast.getTextOfLatestToast());

        RowActions.playFolder(album.getPath());
        assertEquals(first.getPath(), FPService.currentItem.path);
        RowActions.tap(album.getPath(), "Delete playing file");
        assertFalse(first.exists());
        assertEquals(new File(album, "02 b.wav").getPath(), FPService.currentItem.path);
        assertTrue(FPService.mediaPlayer.playing);
        assertEquals(2, FPService.getRecursivePlaylist().size());
    }
}
