/*
 * Walks one main screen through the repeat modes, shuffle, stop and play-next-folder, each step
 * starting from what the step before left playing. Every track lasts 3 s, so each idle(3000) lets
 * exactly one track end. The test then reads FPService's active path and playlist to see what the
 * app picked next. Folder A holds a1 to a6 and folder B holds b1 to b3. Shuffle is off at the
 * start, so order follows the file names until shuffle is switched on.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import app.teldefen.ui.Prefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** What comes next when a track ends: the repeat mode, shuffle, and the next folder. */
@RunWith(RobolectricTestRunner.class)
public class PlayOrderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theRepeatModeShuffleAndNextFolderDecideWhatFollows() throws Exception {
        File root = tmp.getRoot();
        File a = new File(root, "A");
        File[] tracks = new File[6];
        for (int i = 0; i < tracks.length; i++) {
            tracks[i] = Music.wav(new File(a, "a" + (i + 1) + ".wav"), 3);
        }
        File b = new File(root, "B");
        File b1 = Music.wav(new File(b, "b1.wav"), 3);
        File b2 = Music.wav(new File(b, "b2.wav"), 3);
        Music.wav(new File(b, "b3.wav"), 3);
        TeldeFenActivity main = MainScreen.open(root, Music.saved(a).putString("prefShufflePopup", "NoShuffle"));

        repeatMode(main, R.id.rb_pbmode4);
        // rb_pbmode4 sets playSequence to 3, and after the tapped track ends nothing further plays
        // while that track stays active.
        assertEquals(3, FPService.playSequence);
        Music.tap(tracks[0], R.id.icon);
        MainScreen.idle(3000);
        assertFalse(FPService.mediaPlayer.isPlaying());
        assertEquals(tracks[0].getPath(), FPService.activeItemPath);

        repeatMode(main, R.id.rb_pbmode3);
        // Under rb_pbmode3 the same track starts again after it ends, so a2 is still active and
        // playing.
        Music.tap(tracks[1], R.id.icon);
        MainScreen.idle(3000);
        assertEquals(tracks[1].getPath(), FPService.activeItemPath);
        assertTrue(FPService.mediaPlayer.isPlaying());

        repeatMode(main, R.id.rb_pbmode2);
        // Under rb_pbmode2, ending the last track of the folder wraps play back to a1.
        Music.tap(tracks[5], R.id.icon);
        MainScreen.idle(3000);
        assertEquals(tracks[0].getPath(), FPService.activeItemPath);

        repeatMode(main, R.id.rb_pbmode1);
        // The new mode applies to the track already playing: a1 ends and a2 follows.
        MainScreen.idle(3000);
        assertEquals(tracks[1].getPath(), FPService.activeItemPath);

        shadowOf(main).clickMenuItem(R.id.header_button_shuffle);
        assertTrue(TeldeFen.shuffleEnabled);
        // The shuffled playlist's key order is the play order, with the track already playing put
        // first, so the next two track ends step to order[1] and then order[2].
        List<String> order = new ArrayList<>(FPService.playlistItems.keySet());
        assertEquals(tracks[1].getPath(), order.get(0));
        MainScreen.idle(3000);
        assertEquals(order.get(1), FPService.activeItemPath);
        MainScreen.idle(3000);
        assertEquals(order.get(2), FPService.activeItemPath);
        shadowOf(main).clickMenuItem(R.id.header_button_shuffle);
        assertFalse(TeldeFen.shuffleEnabled);

        // After stopstart, the end of a6 stops play and clears the active path to an empty string
        // instead of moving on.
        shadowOf(main).clickMenuItem(R.id.stopstart);
        Music.tap(tracks[5], R.id.icon);
        MainScreen.idle(3000);
        assertFalse(FPService.mediaPlayer.isPlaying());
        assertEquals("", FPService.activeItemPath);

        // With prefAutoPlayNextFolder set, the end of a6 moves on to folder B and plays b1, making
        // B the current folder.
        Prefs.setBoolean("prefAutoPlayNextFolder", true);
        Music.tap(tracks[5], R.id.icon);
        MainScreen.idle(3000);
        assertEquals(b1.getPath(), FPService.activeItemPath);
        assertEquals(b.getPath(), FPService.currentFolder);

        // after a folder's tree the next folder's tree plays
        shadowOf(main).clickMenuItem(android.R.id.home);
        Host.settle();
        Music.row(a).findViewById(R.id.icon).performClick();
        Music.until(() -> FPService.currentItem != null);
        assertEquals(tracks[0].getPath(), FPService.currentItem.path);
        // 6 × 3000 + 1500 = 19500 ms covers all six tracks of A plus a margin, so the end of A's
        // tree is reached.
        MainScreen.idle(6 * 3000 + 1500);
        // the next folder's tree is read on a background thread
        Music.until(() -> b.getPath().equals(FPService.activeItemPath));
        assertEquals(b.getPath(), FPService.activeItemPath);
        assertEquals(b1.getPath(), FPService.currentItem.path);
        assertTrue(FPService.mediaPlayer.isPlaying());

        // with one track repeating, a file of the tree gone from the storage is passed over
        repeatMode(main, R.id.rb_pbmode3);
        assertTrue(b1.delete());
        MainScreen.idle(3000);
        assertEquals(b2.getPath(), FPService.currentItem.path);
    }

    /**
     * Picks a repeat mode from the dialog and checks that picking it closes the dialog, so the
     * next step starts with no dialog open.
     */
    private static void repeatMode(TeldeFenActivity main, int mode) {
        shadowOf(main).clickMenuItem(R.id.header_button_repeat);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(mode).performClick();
        assertFalse(dialog.isShowing());
    }
}
