/*
 * Checks that playback through FPService.mediaPlayer uses both of its players on a folder of three
 * short tracks. With gapless on, tapping the first track must leave the inactive player prepared
 * with the second track. That same player must become active once the first track ends. With a
 * crossfade offset of 1000, the next track must start on the other player. A fast-forward then
 * moves to the third track while the outgoing player is faded below 0.1 volume and stopped.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import app.teldefen.ui.CrossfadePlayer;
import app.teldefen.ui.Prefs;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** Gapless playback hands over to the preloaded second player; crossfade alternates the two players and fades one out. */
@RunWith(RobolectricTestRunner.class)
public class CrossfadeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void gaplessAndCrossfadeUseBothPlayers() throws Exception {
        File folder = tmp.newFolder("A");
        File a1 = Music.wav(new File(folder, "a1.wav"), 3);
        File a2 = Music.wav(new File(folder, "a2.wav"), 3);
        File a3 = Music.wav(new File(folder, "a3.wav"), 3);
        MainScreen.open(tmp.getRoot(), Music.saved(folder));

        Prefs.setBoolean("prefGaplessEnable", true);
        Music.tap(a1, R.id.icon);
        // Read right after the tap, the inactive player is the one holding the preloaded next
        // track.
        MediaPlayer preloaded = FPService.mediaPlayer.getInactivePlayer();
        assertEquals(State.PREPARED, shadowOf(preloaded).getState());
        assertEquals(a2.getPath(), CrossfadePlayer.inactiveSource);
        // The assertions after this line expect a1 to have ended within these 2500 ms.
        MainScreen.idle(2500);
        assertEquals(a2.getPath(), FPService.activeItemPath);
        // assertSame proves the handover reused the preloaded player rather than preparing a new
        // one.
        assertSame(preloaded, FPService.mediaPlayer.getActivePlayer());
        assertEquals(State.STARTED, Music.state());
        // Gapless is turned off again so that the part below tests the crossfade alone.
        Prefs.setBoolean("prefGaplessEnable", false);

        // with a crossfade the next track starts on the other player, on time by the crossfade's own timer
        Prefs.setInt("prefCrossFadeOffset", 1000);
        // Tapping a1 again restarts from the first track.
        Music.tap(a1, R.id.icon);
        MediaPlayer first = FPService.mediaPlayer.getActivePlayer();
        Music.until(() -> a2.getPath().equals(FPService.activeItemPath));
        // Idles 20 ms more so the handover's remaining main-thread steps run before the player
        // checks.
        MainScreen.idle(20);
        assertNotSame(first, FPService.mediaPlayer.getActivePlayer());
        assertEquals(State.STARTED, Music.state());

        // a skip fades the track that was playing out and stops it
        MediaPlayer second = FPService.mediaPlayer.getActivePlayer();
        // The fast-forward button on a2's row skips while a2 plays on the second player.
        Music.row(a2).findViewById(R.id.iconFF).performClick();
        assertEquals(a3.getPath(), FPService.activeItemPath);
        // The track changes at once, but the old player stops only after its fade, so this waits
        // for its state to leave STARTED.
        Music.until(() -> shadowOf(second).getState() != State.STARTED);
        assertEquals(State.STOPPED, shadowOf(second).getState());
        // The left volume below 0.1 shows the player was faded down before it stopped.
        assertTrue(shadowOf(second).getLeftVolume() < 0.1f);
    }
}
