/*
 * Seeds the saved preferences with a Base64-serialized history of one entry for folder A. That
 * entry records a1 at 12000 ms as item 1 of the order a3, a1, a2, and the main screen opens on the
 * root. Folder B, which is not in the history, first shows that playing a folder adds it to the
 * history and that playing it to its end removes it. Folder A must then restore the saved order,
 * track, index and position, and preselect "Last remembered" in its prompt.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Playback history: where each folder's play stopped is kept across starts and offered as "Last remembered". */
@RunWith(RobolectricTestRunner.class)
public class PlaybackHistoryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aFolderResumesWhereAPreviousRunLeftIt() throws Exception {
        File root = tmp.getRoot();
        File a = new File(root, "A");
        File a1 = Music.wav(new File(a, "a1.wav"), 30);
        File a2 = Music.wav(new File(a, "a2.wav"), 30);
        File a3 = Music.wav(new File(a, "a3.wav"), 30);
        File b = new File(root, "B");
        Music.wav(new File(b, "b1.wav"), 3);
        Vector<String> order = new Vector<>(Arrays.asList(a3.getPath(), a1.getPath(), a2.getPath()));
        Vector<PlaybackHistory> history = new Vector<>();
        history.add(new PlaybackHistory(a.getPath(), a1.getPath(), 12000, 1, order));
        MainScreen.open(root, Music.saved(root).putString("history", TeldeFen.serializeToBase64(history)));

        // a folder played goes into the history, which is saved; played to its end it leaves it again
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Music.row(b).findViewById(R.id.icon).performClick();
        Music.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertTrue(folders(FPService.playbackHistory).contains(b.getPath()));
        String saved = RuntimeEnvironment.getApplication().getSharedPreferences("app", 0).getString("history", "");
        // The saved string is decoded the same way the history was seeded, to check the entry
        // reached the preferences and not only the in-memory list.
        assertTrue(folders((Vector) TeldeFen.deserializeFromBase64(saved)).contains(b.getPath()));
        // b1 lasts 3 s, so after 3000 ms B has played to its end.
        MainScreen.idle(3000);
        assertFalse(FPService.mediaPlayer.isPlaying());
        assertFalse(folders(FPService.playbackHistory).contains(b.getPath()));

        // the folder of the previous run offers its remembered order, track and position
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        Music.row(a).findViewById(R.id.icon).performClick();
        Music.until(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt offers three choices, and the third, at index 2, is the remembered one and is
        // checked by default.
        assertEquals(3, prompt.getListView().getCount());
        assertEquals("Last remembered", prompt.getListView().getAdapter().getItem(2).toString());
        assertEquals(2, prompt.getListView().getCheckedItemPosition());
        assertEquals(order, FPService.getRecursivePlaylist());
        assertEquals(a1.getPath(), FPService.currentItem.path);
        assertEquals(1, FPService.activeItemIndex);
        // The expected 12500 ± 600 ms allows for the saved 12000 plus the play time during the
        // waits, so anything from 11900 to 13100 passes.
        assertEquals(12500, FPService.mediaPlayer.getPosition(), 600);
    }

    /**
     * Takes a raw Vector because the deserialized value is untyped, and each element is cast to
     * PlaybackHistory, so any other element type fails here with a ClassCastException.
     */
    private static Vector<String> folders(Vector entries) {
        Vector<String> folders = new Vector<>();
        for (Object entry : entries) {
            folders.add(((PlaybackHistory) entry).folder_path);
        }
        return folders;
    }
}
