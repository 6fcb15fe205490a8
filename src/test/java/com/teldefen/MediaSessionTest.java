/*
 * Drives FPService's media session as a controller and as hardware media keys would. The test
 * starts a song, then sends play, pause, seek, skips, a voice search, play-from-media-id, stop and
 * the shuffle action. After each it settles and checks the player and the session's state and
 * metadata. It then turns on prefSkipByDefault so skips become 15 s jumps, and sends key events
 * through RemoteControlReceiver. The 500 ms sleeps keep quick commands from being taken as
 * multi-clicks.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.teldefen.ui.Prefs;

/**
 * The media session: what a controller sends (lock screen, Bluetooth, a car) reaches the player, the session's state
 * and metadata follow the player, and hardware media buttons reach it through RemoteControlReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaSessionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void controllerCommandsAndMediaButtonsDriveThePlayer() throws Exception {
        Playing.start(tmp.getRoot());
        Playing.play("Alpha");
        // The controller comes from the session itself, so its state and metadata are what other
        // controllers would see.
        MediaControllerCompat controller = FPService.mediaSession.getController();
        MediaControllerCompat.TransportControls controls = controller.getTransportControls();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());
        assertEquals("Alpha", controller.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("Artist A", controller.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_ARTIST));

        controls.pause();
        Host.settle();
        assertFalse(Playing.playing());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller.getPlaybackState().getState());
        Thread.sleep(500); // a play within half a second of a pause counts as a double click
        controls.play();
        Host.settle();
        assertTrue(Playing.playing());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());

        controls.seekTo(60_000);
        Host.settle();
        // Allows 3000 ms of slack around the target, since the position moves while playing.
        assertEquals(60_000, FPService.mediaPlayer.getPosition(), 3000);
        controls.skipToNext();
        Host.settle();
        assertEquals("b.wav", Playing.current());
        assertEquals("Beta", controller.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        controls.skipToPrevious();
        Host.settle();
        assertEquals("a.wav", Playing.current());
        // The search looks songs up in the media store, so the tmp folder is indexed first.
        Host.mediaStore(tmp.getRoot());
        controls.playFromSearch("beta", null); // a voice search while a song plays starts the song found
        Host.settle();
        assertEquals("Beta", controller.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        controls.playFromMediaId(new File(tmp.getRoot(), "b.wav").getPath(), null);
        Host.settle();
        assertEquals("b.wav", Playing.current());
        assertTrue(Playing.playing());
        controls.stop();
        Host.settle();
        assertFalse(Playing.playing());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller.getPlaybackState().getState());

        // with prefSkipByDefault the skips fast-forward and rewind by prefSkipSeconds (15)
        Prefs.setInt("prefSkipByDefault", 1);
        controls.play();
        controls.seekTo(60_000);
        Host.settle();
        // The position is read right before the skip so the 15 s jump is measured from it.
        int at = FPService.mediaPlayer.getPosition();
        controls.skipToNext();
        Host.settle();
        assertEquals(at + 15_000, FPService.mediaPlayer.getPosition(), 3000);
        at = FPService.mediaPlayer.getPosition();
        controls.skipToPrevious();
        Host.settle();
        assertEquals(at - 15_000, FPService.mediaPlayer.getPosition(), 3000);
        assertEquals("b.wav", Playing.current());

        assertTrue(TeldeFen.shuffleEnabled); // on by default
        controls.sendCustomAction("com.teldefen.shuffle", null);
        Host.settle();
        assertFalse(TeldeFen.shuffleEnabled);
        // The first custom action is shuffle, and its icon reflects the state just switched off.
        assertEquals(R.drawable.ic_shuffle_white, controller.getPlaybackState().getCustomActions().get(0).getIcon());

        // hardware buttons, as the system hands them to the media button receiver
        button(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(Playing.playing());
        button(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(Playing.playing());
        at = FPService.mediaPlayer.getPosition();
        // Fast-forward jumps by the same 15 s.
        button(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        assertEquals(at + 15_000, FPService.mediaPlayer.getPosition(), 3000);
        button(KeyEvent.KEYCODE_MEDIA_PREVIOUS); // past 3 s, previous restarts the song
        assertEquals("b.wav", Playing.current());
        assertEquals(0, FPService.mediaPlayer.getPosition(), 3000);
        // Near the start of the song, previous goes back to a.wav.
        button(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("a.wav", Playing.current());
        button(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("b.wav", Playing.current());
        button(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(Playing.playing());
        button(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(Playing.playing());
    }

    /** Presses and releases the media key, as the system hands it to the media button receiver. */
    static void button(int key) {
        // A press is a down and then an up event, each sent as an ordered broadcast to the
        // receiver by class name and settled before the next.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setClassName(RuntimeEnvironment.getApplication(), RemoteControlReceiver.class.getName())
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key));
            RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null);
            Host.settle();
        }
    }
}
