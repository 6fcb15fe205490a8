/*
 * Checks two playback features on the main screen. Stopping a track stores its position, keyed by
 * the hash of its path, and playing it again resumes there unless prefSaveTrackPosEnable is off. A
 * speed picked from the menu's list, or typed into its custom dialog, is stored in preferences. It
 * also reaches the player's PlaybackParams and the reported duration.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import app.teldefen.ui.Prefs;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A track resumes where it was left; the speed chosen in the menu applies to playback. */
@RunWith(RobolectricTestRunner.class)
public class ResumeAndSpeedTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void positionsAreKeptAndTheSpeedApplies() throws Exception {
        File folder = tmp.newFolder("A");
        File a1 = Music.wav(new File(folder, "a1.wav"), 60);
        File a2 = Music.wav(new File(folder, "a2.wav"), 60);
        TeldeFenActivity main = MainScreen.open(tmp.getRoot(), Music.saved(folder));

        Music.tap(a1, R.id.icon);
        // Twenty seconds of play give a1 a clearly non-zero position to resume from.
        MainScreen.idle(20000);
        shadowOf(main).clickMenuItem(R.id.stopstart);
        int left = position();
        // The stored position is the one read right after stopping.
        assertEquals(Long.valueOf(left), TeldeFen.service.trackPositionHistory.get(a1.getPath().hashCode()));
        Music.tap(a2, R.id.icon);
        // a2 has no stored position, so it starts near zero.
        assertTrue(position() < 2000);
        Music.tap(a1, R.id.icon);
        // The resumed position must lie within 800 ms of left + 700, that is from left − 100 to
        // left + 1500.
        assertEquals(left + 700, position(), 800);

        Prefs.setBoolean("prefSaveTrackPosEnable", false);
        shadowOf(main).clickMenuItem(R.id.stopstart);
        Music.tap(a2, R.id.icon);
        Music.tap(a1, R.id.icon);
        // With saving off, a1 starts near zero although a position was stored for it earlier.
        assertTrue(position() < 2000);

        shadowOf(main).clickMenuItem(R.id.speed);
        // List item 4 selects 150, speed 1.5.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        Host.settle();
        assertEquals(150, (int) Prefs.getInt("prefSpeed"));
        assertTrue(FPService.mediaPlayer.isPlaying());
        // The duration is reported at playback speed: a 60-second track at 1.5 gives 40000 ms.
        assertEquals(40000, FPService.mediaPlayer.getDuration());
        assertEquals(1.5f, FPService.mediaPlayer.getActivePlayer().getPlaybackParams().getSpeed(), 0f);

        shadowOf(main).clickMenuItem(R.id.speed);
        AlertDialog speeds = ShadowAlertDialog.getLatestAlertDialog();
        // The list's last item opens the custom-speed dialog, whose field is filled with the
        // current speed, 1.5.
        shadowOf(speeds).clickOnItem(speeds.getListView().getCount() - 1);
        AlertDialog custom = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(custom).getView();
        assertEquals("1.5", input.getText().toString());
        input.setText("1.25");
        custom.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        // 1.25 is stored as 125 hundredths, and 60 s at 1.25 gives 48000 ms.
        assertEquals(125, (int) Prefs.getInt("prefSpeedCustom"));
        assertEquals(48000, FPService.mediaPlayer.getDuration());
        assertEquals(1.25f, FPService.mediaPlayer.getActivePlayer().getPlaybackParams().getSpeed(), 0f);
        // Confirming the custom value also closes the list it came from.
        assertFalse(speeds.isShowing());
        shadowOf(main).clickMenuItem(R.id.speed);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // The custom item's label now shows the custom value.
        assertEquals("Custom (x 1.25)", again.getListView().getAdapter().getItem(again.getListView().getCount() - 1).toString());
    }

    private static int position() {
        return FPService.mediaPlayer.getPosition();
    }
}
