/*
 * Checks that the screen preferences apply when the main screen opens: orientation, font size, and
 * while charging the keep-on and over-lock-screen window flags. It stores the preferences and a
 * sticky charging broadcast first so they are in place when the activity starts. An unplug
 * broadcast must then clear the keep-on flag.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Orientation and font size from the preferences; the screen kept on and over the lock screen while charging. */
@RunWith(RobolectricTestRunner.class)
public class ScreenPrefsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static int flags(TeldeFenActivity act) {
        // The window's flag bitmask, tested with masks below.
        return act.getWindow().getAttributes().flags;
    }

    @Test
    public void orientationFontSizeAndKeepScreenOn() throws Exception {
        File root = tmp.getRoot();
        MainScreen.wav(root, "a.wav");
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putString("orientation", "Landscape")
                .putInt("prefFontSize", 2).putString("prefKeepScreenUnlocked", "on").commit();
        // The device charges over USB.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", 2));
        TeldeFenActivity act = MainScreen.open(root, root.getPath());

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
        // Large font, plus 5 in landscape.
        assertEquals(30f, MainScreen.row(0).titleView.getTextSize() / act.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        int lockFlags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        // Both lock-screen flags are set, since the device charges and prefKeepScreenUnlocked is
        // "on".
        assertEquals(lockFlags, flags(act) & lockFlags);

        assertTrue((flags(act) & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Unplugged, the screen may turn off again.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        MainScreen.idle(100);
        // The 100 ms idle lets the disconnect receiver run before the flag is read.
        assertEquals(0, flags(act) & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
