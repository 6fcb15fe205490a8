/*
 * Drives the main menu's equalizer entry in two states that are set through the Settings screen.
 * With the equalizer switched off, the entry only shows a notice, and closing it leaves the main
 * activity on top. With the equalizer on again and the external option chosen, the test registers
 * an activity for the control-panel intent. The FPEqualizer screen that the entry starts must then
 * pass that intent, with player1's audio session, to the system and finish itself.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.audiofx.AudioEffect;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The equalizer switched off in Settings only shows a notice; the external one hands over to the system's panel. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerHandoverTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Opens Settings from main, taps each key in order, closes Settings and settles. Each tap
     * flips a preference, so the same key given in two calls restores it.
     */
    static void toggle(Activity main, String... keys) {
        Settings.SettingsFragment settings = SettingsTest.open(main, R.id.prefs);
        for (String key : keys) {
            SettingsTest.tap(settings, key);
        }
        settings.getActivity().finish();
        Host.settle();
    }

    @Test
    public void switchedOffOrExternal() {
        Activity main = SettingsTest.start(tmp.getRoot());
        // The first flip of prefEnableEq switches the equalizer off, as the next line checks.
        toggle(main, "prefEnableEq");
        assertFalse(TeldeFen.equalizer.getEnabled());
        shadowOf(main).clickMenuItem(R.id.equalizer);
        Host.settle();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.popup_equalizerdisabled), shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        // Closing the notice must not start anything, so main is still on top.
        assertEquals(main, Host.top());

        // A system equalizer is installed and chosen in Settings.
        toggle(main, "prefEnableEq", "prefUseExternalEq");
        ResolveInfo panel = new ResolveInfo();
        panel.activityInfo = new ActivityInfo();
        panel.activityInfo.packageName = "android.system.equalizer";
        panel.activityInfo.name = "android.system.equalizer.Panel";
        // Without a matching entry, Robolectric's package manager resolves the control-panel
        // intent to nothing.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL), panel);
        shadowOf(main).clickMenuItem(R.id.equalizer);
        // Robolectric only records started activities, so the recorded FPEqualizer intent is built
        // into a real activity here. setup() runs it through its start.
        FPEqualizer screen = Robolectric.buildActivity(FPEqualizer.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Read from main's shadow, which also returns the intent that FPEqualizer started while it
        // was being set up.
        Intent handover = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, handover.getAction());
        // A missing extra gives -1, which cannot match a session id, so its absence fails here.
        assertEquals(FPService.mediaPlayer.player1.getAudioSessionId(), handover.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));
        assertTrue(screen.isFinishing());
    }
}
