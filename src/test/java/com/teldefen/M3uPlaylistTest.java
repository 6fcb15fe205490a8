/*
 * Checks that an .m3u playlist in the storage root is listed and opens into its entries, then
 * plays one of them. The test writes two silent WAV files and a playlist, opens the main screen on
 * the root, taps the playlist row and waits for the list to change. It then checks the list, the
 * folder shown and playback. The ru qualifier is what makes legacyM3uMode true here.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * An .m3u playlist, listed in the Pro version that the ru locale unlocks (the locale rule of the start): its row opens
 * its entries, read relative to its folder, and an entry plays. Without the locale it stays hidden (FolderBrowsingTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru")
public class M3uPlaylistTest {

    /**
     * A fresh folder for each test serves as the device storage, so no files carry over between
     * runs.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void playlistListsAndPlaysItsEntries() throws Exception {
        File root = tmp.getRoot();
        MainScreen.wav(new File(root, "Album"), "a.wav");
        MainScreen.wav(root, "b.wav");
        // A comment line, a Windows-style relative path and a plain one.
        Files.write(new File(root, "list.m3u").toPath(), "#EXTM3U\nAlbum\\a.wav\nb.wav\n".getBytes());
        // The saved path is the root itself, so the first list shows both the Album folder and
        // list.m3u.
        TeldeFenActivity act = MainScreen.open(root, root.getPath());
        assertTrue(TeldeFen.legacyM3uMode);
        String list = root.getPath() + "/list.m3u";
        assertTrue(TeldeFenActivity.playlistItems.toString(), TeldeFenActivity.playlistItems.contains(list));

        // Entries load in the background, so the wait ends only when b.wav is listed and the
        // playlist row has gone.
        MainScreen.row(TeldeFenActivity.playlistItems.indexOf(list)).row.performClick();
        MainScreen.until(() -> TeldeFenActivity.playlistItems.contains(root.getPath() + "/b.wav")
                && !TeldeFenActivity.playlistItems.contains(list));
        // The #EXTM3U line yields no entry, and Album\a.wav resolves against the playlist's folder
        // to root/Album/a.wav, in file order.
        assertEquals(Arrays.asList(root.getPath() + "/Album/a.wav", root.getPath() + "/b.wav"), TeldeFenActivity.playlistItems);
        assertEquals(list, FPService.currentFolder);
        assertEquals(list, act.pathInfo.getText().toString());
        assertEquals("a.wav", MainScreen.row(0).titleView.getText().toString());

        // Tapping the thumbnail, not the row, starts playback of that entry, and settle lets the
        // service catch up.
        MainScreen.row(1).thumbnail.performClick();
        Host.settle();
        assertEquals(root.getPath() + "/b.wav", FPService.activeItemPath);
        assertTrue(FPService.mediaPlayer.playing);
    }
}
