/*
 * Robolectric test of folder browsing on the main screen over a small tree: Album holds two songs,
 * Notes holds only text, and top.wav and a playlist file sit at the root. It walks into Album and
 * up again, and checks the progress dialog a slow listing shows, also after one was closed with
 * Back. It then opens the audio-free folder and its warning, and the home view of storage roots.
 * Last it adds Album as a shortcut through FileDialog and enters the internal root from home. Each
 * step waits with MainScreen.until for playlistItems or the rows to change before asserting.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.teldefen.ui.ProgressDialogHelper;

/**
 * Browsing: into a folder, up and back, the home button to the storage roots, the path text, a folder with no audio, a
 * folder shortcut added at home.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderBrowsingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void browseFolders() throws Exception {
        File root = tmp.getRoot();
        File album = new File(root, "Album");
        File notes = new File(root, "Notes");
        MainScreen.wav(album, "a.wav");
        MainScreen.wav(album, "b.wav");
        notes.mkdirs();
        Files.write(new File(notes, "readme.txt").toPath(), "no audio".getBytes());
        MainScreen.wav(root, "top.wav");
        // A playlist is listed only in the Pro version.
        Files.write(new File(root, "list.m3u").toPath(), "Album/a.wav\n".getBytes());
        TeldeFenActivity act = MainScreen.open(root, root.getPath());
        // Folders are listed before files, and list.m3u is not listed.
        assertEquals(Arrays.asList(album.getPath(), notes.getPath(), root.getPath() + "/top.wav"), TeldeFenActivity.playlistItems);
        assertEquals(root.getPath(), act.pathInfo.getText().toString());

        // A listing that takes more than a second shows the "Found tracks" progress until it is done.
        synchronized (TeldeFen.class) {
            // The tap happens while this test holds TeldeFen.class. The assertions rely on the
            // listing not finishing within the 1100 ms idled here, so the progress dialog is up.
            MainScreen.row(0).row.performClick();
            MainScreen.idle(1100);
            assertTrue(ProgressDialogHelper.isDialogShowing());
            assertTrue(MainScreen.texts(ProgressDialogHelper.dialog.getWindow().getDecorView()).contains("Found tracks: "));
        }
        // The lock has been released, so the listing can finish, and the test waits for Album's
        // second song.
        MainScreen.until(() -> MainScreen.row(1) != null && "b.wav".equals(MainScreen.row(1).titleView.getText().toString()));
        assertEquals("a.wav", MainScreen.row(0).titleView.getText().toString());
        assertEquals(album.getPath(), act.pathInfo.getText().toString());
        assertFalse(ProgressDialogHelper.isDialogShowing());

        // The toolbar's Up arrow goes to the parent folder.
        shadowOf(act).clickMenuItem(android.R.id.home);
        MainScreen.until(() -> TeldeFenActivity.playlistItems.contains(notes.getPath()));
        assertEquals(root.getPath(), act.pathInfo.getText().toString());

        // A progress closed with Back does not keep the next slow listing from showing its own.
        synchronized (TeldeFen.class) {
            MainScreen.row(0).row.performClick();
            MainScreen.idle(1100);
            // The dialog is closed with Back while the listing is still held.
            ProgressDialogHelper.dialog.onBackPressed();
        }
        MainScreen.until(() -> MainScreen.row(1) != null && "b.wav".equals(MainScreen.row(1).titleView.getText().toString()));
        synchronized (TeldeFen.class) {
            shadowOf(act).clickMenuItem(android.R.id.home);
            MainScreen.idle(1100);
            // A new slow listing shows its own progress even though the previous one was closed
            // with Back.
            assertTrue(ProgressDialogHelper.isDialogShowing());
        }
        MainScreen.until(() -> TeldeFenActivity.playlistItems.contains(notes.getPath()));

        // A folder without audio shows the warning; back hides it again.
        MainScreen.row(1).row.performClick();
        MainScreen.until(() -> TeldeFenActivity.playlistItems.isEmpty());
        TextView warning = act.findViewById(R.id.warning);
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertTrue(warning.getText().toString().startsWith("No music files found"));
        // Back from the empty folder goes through the dispatcher, as the system back would.
        act.getOnBackPressedDispatcher().onBackPressed();
        MainScreen.until(() -> TeldeFenActivity.playlistItems.contains(notes.getPath()));
        assertEquals(View.GONE, warning.getVisibility());

        // The home button opens prefHomeDir, by default "/": the storage roots, under the app's name.
        shadowOf(act).clickMenuItem(R.id.homedir);
        MainScreen.until(() -> TeldeFenActivity.playlistItems.contains(root.getPath()));
        assertEquals("/", FPService.currentFolder);
        // The path text is "/ ", then any text, then the version and "Free", each followed by two
        // spaces.
        assertTrue(act.pathInfo.getText().toString().matches("/ .* 1\\.0\\.1  Free  "));
        // The index of the internal root in the home listing is reused for the last tap of this
        // test.
        int internal = TeldeFenActivity.playlistItems.indexOf(root.getPath());
        assertEquals("Internal " + root.getName() + " (tap here to enter)", MainScreen.row(internal).titleView.getText().toString());

        // The shortcuts row's button picks a folder that then shows at home as a shortcut.
        MainScreen.row(TeldeFenActivity.playlistItems.indexOf("isShortcut")).addShortcutButton.performClick();
        Intent pick = shadowOf(act).getNextStartedActivity();
        assertEquals(FileDialog.class.getName(), pick.getComponent().getClassName());
        // FileDialog's answer is given in its place, with the chosen folder under RESULT_PATH.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", album.getPath()));
        MainScreen.until(() -> TeldeFenActivity.playlistItems.contains(album.getPath()));
        assertEquals("Album", MainScreen.row(TeldeFenActivity.playlistItems.indexOf(album.getPath())).titleView.getText().toString());
        // Tapping the internal root row at home enters that folder.
        MainScreen.row(internal).row.performClick();
        MainScreen.until(() -> TeldeFenActivity.playlistItems.contains(album.getPath()));
        assertEquals(root.getPath(), FPService.currentFolder);
    }
}
