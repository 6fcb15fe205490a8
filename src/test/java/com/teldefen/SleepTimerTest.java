/*
 * Drives the sleep timer through the main screen. A 35-minute WAV is saved in folder A, the screen
 * opens on it, and tapping its icon starts playback. fifteenMinutes sets the timer through the
 * menu dialog. The first round cancels the timer from its bar, and the second round lets it run
 * out.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import app.teldefen.ui.Prefs;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The sleep timer: set from the menu, its bar counts down, the music fades out and stops; the bar's cancel cancels it. */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theTimerFadesOutAndStopsUnlessCancelled() throws Exception {
        File folder = tmp.newFolder("A");
        // The track lasts 35 minutes, so it cannot end by itself during the 16-minute wait or the
        // full second timer and hide what the timer does.
        File track = Music.wav(new File(folder, "long.wav"), 35 * 60);
        TeldeFenActivity main = MainScreen.open(tmp.getRoot(), Music.saved(folder));
        Music.tap(track, R.id.icon);

        fifteenMinutes(main);
        main.sleepTimerView.findViewById(R.id.stCancel).performClick();
        assertEquals(View.INVISIBLE, main.sleepTimerView.getVisibility());
        // Idling 16 minutes, one past the 15 chosen, shows that the cancelled timer never fires.
        MainScreen.idle(16 * 60000);
        assertTrue(FPService.mediaPlayer.isPlaying());

        fifteenMinutes(main);
        TextView time = main.sleepTimerView.findViewById(R.id.stTime);
        // Both 15:xx and 14:xx are accepted because the countdown may already have ticked before
        // the text is read.
        assertTrue(time.getText().toString().matches("1[45]:\\d\\d sec"));
        assertTrue(main.sleepTimerHandler.hasMessages(0));
        // 14:45 into the 15 minutes, the fade is expected to be partway: the volume is about half
        // and the track is still playing.
        MainScreen.idle(14 * 60000 + 45000);
        ShadowMediaPlayer player = shadowOf(FPService.mediaPlayer.getActivePlayer());
        assertTrue(FPService.mediaPlayer.isPlaying());
        assertEquals(0.5f, player.getLeftVolume(), 0.05f);
        // Another 16 seconds puts the run at 15:01, past the timer's end.
        MainScreen.idle(16000);
        assertFalse(FPService.mediaPlayer.isPlaying());
        assertEquals(1f, player.getLeftVolume(), 0.01f);
        assertEquals(View.INVISIBLE, main.sleepTimerView.getVisibility());
        assertEquals(0, (int) Prefs.getInt("prefSleepTimer"));
    }

    private static void fifteenMinutes(TeldeFenActivity main) {
        shadowOf(main).clickMenuItem(R.id.sleep);
        // Item index 1 is the dialog's second entry; the next assertion ties it to 15 minutes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(15, (int) Prefs.getInt("prefSleepTimer"));
        assertEquals(View.VISIBLE, main.sleepTimerView.getVisibility());
    }
}
