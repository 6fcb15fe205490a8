/*
 * Walks the options menu of the main screen in the free version (no ru qualifier) and checks each
 * action. Some open a dialog, whose buttons and links start activities; others start an activity
 * directly. The test reads what ShadowAlertDialog and the shadow activity record, checks the speed
 * list's preset and custom paths with their limits, then goes to "/" and exits.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.teldefen.ui.Prefs;

/** The options menu's dialogs and links: about, battery, donate, review, go Pro, speed, exit. */
@RunWith(RobolectricTestRunner.class)
public class MenuDialogsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Returns the latest alert dialog after idling, so it is stale if the item opened none.
     */
    private static AlertDialog menu(TeldeFenActivity act, int id) {
        shadowOf(act).clickMenuItem(id);
        MainScreen.idle(100);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void menuDialogsAndLinks() throws Exception {
        File root = tmp.getRoot();
        MainScreen.wav(new File(root, "Album"), "a.wav");
        TeldeFenActivity act = MainScreen.open(root, root.getPath() + "/Album");

        AlertDialog about = menu(act, R.id.about);
        assertEquals("Ver: 1.0 Build 1", ((TextView) about.findViewById(R.id.fpversion)).getText().toString());
        about.findViewById(R.id.email_button).performClick();
        Intent mail = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        // The mail link carries the version and edition in its text.
        assertTrue(mail.getDataString().startsWith("mailto:") && mail.getDataString().contains("Ver:1.0.1Free"));

        AlertDialog battery = menu(act, R.id.battery);
        battery.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        MainScreen.idle(100);
        // The neutral button opens the battery optimisation settings.
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(act).getNextStartedActivity().getAction());

        AlertDialog donate = menu(act, R.id.donate);
        Spanned text = (Spanned) ((TextView) donate.findViewById(android.R.id.message)).getText();
        // The donate message holds exactly one link span.
        assertEquals(1, text.getSpans(0, text.length(), URLSpan.class).length);

        shadowOf(act).clickMenuItem(R.id.review);
        assertEquals("market://details?id=com.teldefen", shadowOf(act).getNextStartedActivity().getDataString());
        shadowOf(act).clickMenuItem(R.id.gopro);
        Intent pro = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pro.getAction());
        assertTrue(pro.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
        // Without the ru qualifier, playlists stay off.
        assertFalse(TeldeFen.legacyM3uMode);

        // Speed: a preset is stored and closes the list half a second later; a custom value must lie in 0.1 to 100.
        AlertDialog speed = menu(act, R.id.speed);
        // Item 3 is the 1.25 preset, stored as 125.
        shadowOf(speed).clickOnItem(3);
        // The list closes half a second after the tap, so the test sleeps past that and then runs
        // the looper.
        Thread.sleep(700);
        MainScreen.idle(100);
        assertFalse(speed.isShowing());
        assertEquals(Integer.valueOf(125), Prefs.getInt("prefSpeed"));
        assertEquals(125, act.getSharedPreferences("app", Context.MODE_PRIVATE).getInt("prefSpeed", 0));
        speed = menu(act, R.id.speed);
        // Item 6 opens the custom value dialog, prefilled with the current speed.
        shadowOf(speed).clickOnItem(6);
        MainScreen.idle(100);
        AlertDialog custom = ShadowAlertDialog.getLatestAlertDialog();
        EditText value = (EditText) shadowOf(custom).getView();
        assertEquals("1.25", value.getText().toString());
        // 200 is above 100: a toast shows, the speed stays 125 and the list stays open.
        value.setText("200");
        custom.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainScreen.idle(100);
        assertEquals("Value must be between 0.1 and 100", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(125), Prefs.getInt("prefSpeed"));
        assertTrue(speed.isShowing());
        shadowOf(speed).clickOnItem(6);
        MainScreen.idle(100);
        custom = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(custom).getView()).setText("1.5");
        custom.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainScreen.idle(100);
        assertFalse(speed.isShowing());
        assertEquals(Integer.valueOf(150), Prefs.getInt("prefSpeed"));
        assertEquals(Integer.valueOf(150), Prefs.getInt("prefSpeedCustom"));
        speed = menu(act, R.id.speed);
        assertEquals("Custom (x 1.50)", shadowOf(speed).getItems()[6].toString());

        // Exit saves the state, stops the player and the service, and leaves.
        shadowOf(act).clickMenuItem(R.id.homedir);
        MainScreen.until(() -> "/".equals(FPService.currentFolder));
        shadowOf(act).clickMenuItem(R.id.exit);
        assertEquals("/", act.getSharedPreferences("app", Context.MODE_PRIVATE).getString("path", null));
        assertNull(FPService.mediaPlayer);
        assertEquals(FPService.class.getName(), shadowOf(act).getNextStoppedService().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }
}
