/*
 * Checks the settings that open their own dialogs, each through the preference row as a user
 * would. Crossfade is a single-choice list that stores only on OK. Menu buttons is a checklist
 * capped at four. Stereo balance is a seek bar stored offset by 5. Tag names are edit fields
 * written to the tag database. Values are read back through Prefs, shared preferences or TagStore
 * after each dialog closes.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import app.tags.TagStore;
import app.teldefen.ui.Prefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings that open dialogs of their own: crossfade and menu-button lists, stereo balance, tag names. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void customDialogsOpenAndSave() {
        Activity main = SettingsTest.start(tmp.getRoot());
        Settings.SettingsFragment settings = SettingsTest.open(main, R.id.prefs);

        // Crossfade length: a tapped row is checked alone; Cancel drops it, OK stores and saves it.
        SettingsTest.tap(settings, "prefCrossFadeOffset");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = dialog.getListView();
        // Each row's radio button has the row's index as its view id.
        rows.getChildAt(2).performClick();
        assertTrue(((RadioButton) rows.getChildAt(2).findViewById(2)).isChecked());
        assertFalse(((RadioButton) rows.getChildAt(0).findViewById(0)).isChecked());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle();
        // Cancel leaves the stored value at 0.
        assertEquals(0, (int) Prefs.getInt("prefCrossFadeOffset"));
        SettingsTest.tap(settings, "prefCrossFadeOffset");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().getChildAt(3).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        // Row 3 means 3000 ms; it is in Prefs and written to the "app" preferences file.
        assertEquals(3000, (int) Prefs.getInt("prefCrossFadeOffset"));
        assertEquals(3000, main.getSharedPreferences("app", Context.MODE_PRIVATE).getInt("prefCrossFadeOffset", 0));

        // Menu buttons: up to four; a fifth check is undone.
        SettingsTest.tap(settings, "prefMenuButtons");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        rows = dialog.getListView();
        // Checkbox ids equal their row index, like the radio buttons above; row 1 is repeat.
        rows.getChildAt(1).findViewById(1).performClick();
        assertTrue(Prefs.getBoolean("prefMenuReqRepeat"));
        CheckBox sort = rows.getChildAt(5).findViewById(5);
        // Repeat makes four checked, so sort as a fifth is unchecked again and its preference
        // stays false.
        sort.performClick();
        assertFalse(sort.isChecked());
        assertFalse(Prefs.getBoolean("prefMenuReqSort"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();

        // Stereo balance: the bar's 0..10 is stored as -5..5 on OK.
        SettingsTest.tap(settings, "prefStereoBalance");
        androidx.appcompat.app.AlertDialog balance = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) balance.findViewById(R.id.balanceSeekBar)).setProgress(8);
        balance.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        // Progress 8 on the 0..10 bar is stored as 8 − 5 = 3.
        assertEquals(3, (int) Prefs.getInt("prefStereoBalance"));

        // Tag names: one field per tag, renamed in the tag database on OK.
        SettingsTest.tap(settings, "prefTags");
        androidx.appcompat.app.AlertDialog tags = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) tags.findViewById(1)).setText("Loved");
        tags.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals("Loved", new TagStore(main).getTagMap().get(1));
    }
}
