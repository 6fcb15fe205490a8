/*
 * Robolectric test of playing a whole folder tree from its row's play button. Tapping folder A
 * starts its tree at once, with the subfolder's song first, and shows a prompt whose title counts
 * down from 3 and which closes itself. The tree plays on while folder B is browsed and stops after
 * its last song. Playing B with the prompt's first item turns shuffle on, and all three songs are
 * queued. B's batch-delete quick action then shows a toggle bar that pauses and resumes. There the
 * next button deletes the file it skips but keeps the file it starts.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** Play a folder: its row's play button plays its whole tree after the shuffle prompt, which counts down and closes. */
@RunWith(RobolectricTestRunner.class)
public class FolderPlayTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aFolderPlaysItsTreeInTheOrderChosenAtThePrompt() throws Exception {
        File root = tmp.getRoot();
        File a = new File(root, "A");
        File a1 = Music.wav(new File(a, "a1.wav"), 4);
        File a2 = Music.wav(new File(a, "a2.wav"), 4);
        File s1 = Music.wav(new File(a, "sub/s1.wav"), 4);
        File b = new File(root, "B");
        Music.wav(new File(b, "b1.wav"), 30);
        Music.wav(new File(b, "b2.wav"), 30);
        Music.wav(new File(b, "b3.wav"), 30);
        // Deleting is allowed in the saved state so that the batch-delete action at the end can
        // remove files.
        TeldeFenActivity main = MainScreen.open(root, Music.saved(root).putString("prefAllowDeleting", "on"));

        // The latest dialog is kept so that a new one can be recognised by identity.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Music.row(a).findViewById(R.id.icon).performClick();
        Music.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The subfolder's song comes before A's own files.
        assertEquals(Arrays.asList(s1.getPath(), a1.getPath(), a2.getPath()), FPService.getRecursivePlaylist());
        assertEquals(s1.getPath(), FPService.currentItem.path);
        // Playback starts while the prompt is still showing and does not wait for an answer.
        assertEquals(State.STARTED, Music.state());
        assertEquals("Closing in 3", shadowOf(prompt).getTitle().toString());
        // Each 1000 ms idled lowers the count by one, and after the third the prompt is gone.
        MainScreen.idle(1000);
        assertEquals("Closing in 2", shadowOf(prompt).getTitle().toString());
        MainScreen.idle(1000);
        assertEquals("Closing in 1", shadowOf(prompt).getTitle().toString());
        MainScreen.idle(1000);
        assertFalse(prompt.isShowing());

        // the tree plays on while another folder is browsed
        Music.row(b).performClick();
        Host.settle();
        assertEquals(b.getPath(), FPService.currentFolder);
        // Browsing B does not change what plays: by these idles, s1 has given way to a1, and then
        // a2.
        MainScreen.idle(2000);
        assertEquals(a1.getPath(), FPService.currentItem.path);
        MainScreen.idle(4000);
        assertEquals(a2.getPath(), FPService.currentItem.path);
        MainScreen.idle(4000);
        // After a2 the tree has ended and nothing more plays.
        assertFalse(FPService.mediaPlayer.isPlaying());

        shadowOf(main).clickMenuItem(android.R.id.home);
        Host.settle();
        Music.row(b).findViewById(R.id.icon).performClick();
        Music.until(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the prompt turns shuffle on, as the next assertions check.
        shadowOf(second).clickOnItem(0);
        Host.settle();
        assertFalse(second.isShowing());
        assertTrue(TeldeFen.shuffleEnabled);
        // Three distinct paths mean each of B's three songs is queued once.
        assertEquals(3, new HashSet<>(FPService.getRecursivePlaylist()).size());
        // Playback starts with the first entry of the shuffled list.
        assertEquals(FPService.getRecursivePlaylist().get(0), FPService.currentItem.path);
        assertEquals(State.STARTED, Music.state());

        // the toggle bar of "play and delete" pauses and resumes
        Music.quickAction(b, R.string.popup_actionitem_batchdelete);
        main.toggleBar.findViewById(R.id.icon).performClick();
        Host.settle();
        // The position is taken while paused, so that after resuming the position must be at or
        // past it.
        int paused = FPService.mediaPlayer.getPosition();
        assertFalse(FPService.mediaPlayer.isPlaying());
        main.toggleBar.findViewById(R.id.icon).performClick();
        Host.settle();
        assertEquals(State.STARTED, Music.state());
        assertTrue(FPService.mediaPlayer.getPosition() >= paused);

        // there the next button deletes the track it skips, and the one it starts stays
        String skipped = FPService.currentItem.path;
        MediaSessionTest.button(KeyEvent.KEYCODE_MEDIA_NEXT);
        // The skipped file is gone from disk once the button has been handled.
        assertFalse(new File(skipped).exists());
        assertTrue(new File(FPService.currentItem.path).exists());
    }
}
