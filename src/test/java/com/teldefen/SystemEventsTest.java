/*
 * Starts "Alpha" through Playing and then feeds the app system events one group at a time, setting
 * the matching preference through Prefs first. Each event reaches the app by a different path:
 * volume through AudioManager plus a settings change notice, focus through the listener the app
 * registered, plug and power events through sendBroadcast, and calls through the shadow
 * TelephonyManager. Host.settle runs pending work after each event, before the assertions. The
 * groups rely on each other's end state, since every section starts from whether the last one left
 * playback on or off.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.teldefen.ui.Prefs;

/**
 * What the system reports while playing, each as its preference says: volume keys, audio focus, headphones,
 * Bluetooth, power and the screen, phone calls.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Both fields come from the application context, the same one the broadcasts are sent on.
     */
    private final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    @Test
    public void eachEventActsAsItsPreferenceSays() throws Exception {
        Playing.start(tmp.getRoot());
        Playing.play("Alpha");

        // two volume steps the same way skip a song, and the volume goes back
        Prefs.setString("prefSkipByVolumeKey", "on");
        // Trace: 7 then 6 is one step down. 7 and 8 are two steps up, which skip to b.wav and
        // restore 6, the level before the pair. 5 and 4 then skip back to a.wav and again restore
        // 6.
        volume(7);
        volume(6);
        volume(7);
        volume(8);
        assertEquals("b.wav", Playing.current());
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        volume(5);
        volume(4);
        assertEquals("a.wav", Playing.current());
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // audio focus: ducked to prefDuckNavVoice, or paused with -1; a permanent loss pauses only with prefPauseOnAFLoss
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // 0.15 is the duck level expected while the test has not set prefDuckNavVoice.
        assertEquals(0.15f, shadowOf(FPService.mediaPlayer.player1).getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, shadowOf(FPService.mediaPlayer.player1).getLeftVolume(), 0.001f);
        Prefs.setString("prefDuckNavVoice", "-1");
        // With -1 the duck request pauses playback instead, and the next GAIN resumes it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertFalse(Playing.playing());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(Playing.playing());
        // Without prefPauseOnAFLoss a permanent loss leaves playback running.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(Playing.playing());
        Prefs.setBoolean("prefPauseOnAFLoss", true);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(Playing.playing());

        // headphones: plugged in plays with prefPlayOnHeadphonesConnect, unplugged pauses
        Prefs.setBoolean("prefPlayOnHeadphonesConnect", true);
        // An unplug is sent first, so the plug-in that follows is a change from unplugged;
        // playback is already paused here from the focus loss.
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(Playing.playing());
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertFalse(Playing.playing());

        // Bluetooth headphones: connected plays with prefPlayOnBTHeadphonesConnect, disconnected pauses
        Prefs.setBoolean("prefPlayOnBTHeadphonesConnect", true);
        // Playback is paused here from the headset unplug, so playing afterwards comes from the
        // connect alone.
        send(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        assertTrue(Playing.playing());
        send(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
        assertFalse(Playing.playing());

        // power: while charging the screen is kept on (prefKeepScreenUnlocked "on"); prefStartOnPowerOn and
        // prefStopOnPowerLoss play and pause
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        // prefStartOnPowerOn is still off here, so only the keep-screen flag changes and playback
        // stays paused.
        assertTrue(screenKeptOn());
        assertFalse(Playing.playing());
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertFalse(screenKeptOn());
        Prefs.setBoolean("prefStartOnPowerOn", true);
        Prefs.setBoolean("prefStopOnPowerLoss", true);
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertTrue(Playing.playing());
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertFalse(Playing.playing());
        // Power is left connected, so playback is running when the call section begins.
        send(new Intent(Intent.ACTION_POWER_CONNECTED));

        // a phone call pauses, and its end resumes
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Settling lets the app handle the new call state before the assertion.
        Host.settle();
        assertFalse(Playing.playing());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Host.settle();
        assertTrue(Playing.playing());

        // leaving the main screen for Settings and coming back, twice: one receiver each still takes the app's and the
        // power broadcasts
        Activity main = Host.top();
        for (int i = 0; i < 2; i++) {
            // Each round opens the prefs screen through SettingsTest.open and finishes it, so main
            // comes back to the front twice.
            SettingsTest.open(main, R.id.prefs).getActivity().finish();
            Host.settle();
        }
        // Exactly one receiver each: a count above one would mean each return to main registered
        // receivers again without removing the old ones.
        assertEquals(1, shadowOf((Application) context).getReceiversForIntent(new Intent(context.getPackageName() + ".refresh")).size());
        assertEquals(1, shadowOf((Application) context).getReceiversForIntent(new Intent(Intent.ACTION_POWER_CONNECTED)).size());
    }

    /** The music volume as the volume keys set it, seen by those who watch the system settings. */
    private void volume(int level) {
        // Flag 0 asks for no UI or sound on the change.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
        // The change notice on the volume_music_speaker setting is what content observers of
        // system settings receive; without it only the stream level would change.
        context.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music_speaker"), null);
        Host.settle();
    }

    private void send(Intent intent) {
        context.sendBroadcast(intent);
        Host.settle();
    }

    private static boolean screenKeptOn() {
        // Tests the FLAG_KEEP_SCREEN_ON bit in the window flags of the current top activity.
        return (Host.top().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }
}
