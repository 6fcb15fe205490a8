/*
 * Robolectric test that seeds the "app" preferences as if the app had already started once and an
 * older version had been acknowledged. It then opens the main screen, checks the update dialog's
 * title and message, and presses OK. After the looper runs, ackVersionName must read "1.0", so the
 * press is what records the current version.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** After an upgrade the main screen shows what is new once; OK keeps the new version as seen. */
@RunWith(RobolectricTestRunner.class)
public class WhatsNewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void whatsNewAfterUpgrade() throws Exception {
        File root = tmp.getRoot();
        MainScreen.wav(root, "a.wav");
        // commit, unlike apply, writes synchronously, so the seeded values are stored before
        // MainScreen.open starts the activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE).edit()
                .putInt("StartCounter", 1).putInt("ackVersion", 1).putString("ackVersionName", "0.9").commit();
        TeldeFenActivity act = MainScreen.open(root, root.getPath());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getTitle().toString().endsWith(" was updated"));
        assertTrue(((TextView) dialog.findViewById(R.id.wn_message)).getText().toString().startsWith("New in this version"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainScreen.idle(100);
        assertEquals("1.0", act.getSharedPreferences("app", Context.MODE_PRIVATE).getString("ackVersionName", null));
    }
}
