package app.teldefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.teldefen.FPService;
import com.teldefen.FileDialog;
import com.teldefen.R;
import com.teldefen.TeldeFenActivity;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Moving and copying a file to the folder picked in the file dialog, which the test picks in the user's place. */
@RunWith(RobolectricTestRunner.class)
public class MoveCopyTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void movesAndCopiesToThePickedFolder() throws Exception {
        File music = new File(tmp.getRoot(), "Music");
        File a = RowActions.wav(music, "a.wav");
        File b = RowActions.wav(music, "b.wav");
        File c = RowActions.wav(music, "c.wav");
        File target = new File(music, "Target");
        RowActions.wav(target, "t.wav");
        TeldeFenActivity activity = RowActions.open(tmp.getRoot(), music.getPath());
        RowActions.row(a.getPath()).findViewById(R.id.icon).performClick();
        RowActions.settle();

        // Moving the playing file: playback goes on with the next one.
        Intent picker = RowActions.tap(a.getPath(), "Move file");
        assertEquals(FileDialog.class.getName(), picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", target.getPath()));
        RowActions.settle();
        assertFalse(a.exists());
        assertTrue(new File(target, "a.wav").exists());
        assertFalse(TeldeFenActivity.playlistItems.contains(a.getPath()));
        assertEquals(b.getPath(), FPService.activeItemPath);
        assertTrue(FPService.mediaPlayer.playing);
        assertEquals(target.getPath(), FPService.lastMovedDir);

        // The file dialog opens where the last file went.
        picker = RowActions.tap(c.getPath(), "Copy file");
        assertEquals(target.getPath(), picker.getStringExtra("START_PATH"));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", target.getPath()));
        RowActions.settle();
        assertTrue(c.exists());
        assertTrue(new File(target, "c.wav").exists());
    }
}
