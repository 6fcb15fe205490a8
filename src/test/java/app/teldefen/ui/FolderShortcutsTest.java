package app.teldefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.teldefen.FPService;
import com.teldefen.FileDialog;
import com.teldefen.R;
import com.teldefen.TeldeFen;
import com.teldefen.TeldeFenActivity;

import java.io.File;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Folder shortcuts on the home folder: added through the file dialog (the test picks the folder in the user's place),
 * two at most without Pro, removed from the shortcut row's quick actions, and kept in the saved state.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderShortcutsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void addsTwoShortcutsAndRemovesOne() throws Exception {
        File album = new File(tmp.getRoot(), "Music/Album");
        RowActions.wav(album, "a.wav");
        File other = new File(tmp.getRoot(), "Music/Other");
        RowActions.wav(other, "b.wav");
        TeldeFenActivity activity = RowActions.open(tmp.getRoot(), "/");

        add(activity, album);
        add(activity, other);
        assertTrue(TeldeFenActivity.playlistItems.contains(album.getPath()));
        assertTrue(TeldeFenActivity.playlistItems.contains(other.getPath()));
        assertEquals(2, saved().size());

        RowActions.row("isShortcut").findViewById(R.id.addFolderShortcut).performClick();
        assertNull(RowActions.settle());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith(RuntimeEnvironment.getApplication().getString(R.string.popup_bookmark_limit_free)));

        RowActions.tap(album.getPath(), "Remove folder shortcut");
        assertFalse(TeldeFenActivity.playlistItems.contains(album.getPath()));
        assertEquals(1, FPService.dirShortcuts.size());
        assertEquals(other.getPath(), ((Track) saved().get(0)).path);
    }

    private static void add(TeldeFenActivity activity, File folder) {
        RowActions.row("isShortcut").findViewById(R.id.addFolderShortcut).performClick();
        Intent picker = RowActions.settle();
        assertEquals(FileDialog.class.getName(), picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", folder.getPath()));
        RowActions.settle();
    }

    private static Vector saved() {
        String value = RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE).getString("dirShortcuts", "");
        return (Vector) TeldeFen.deserializeFromBase64(value);
    }
}
