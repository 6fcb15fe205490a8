/*
 * Opens settings through SettingsTest and checks, with legacyM3uMode off, that Pro items can't be
 * switched on. Three check boxes must show a "(Pro)" title, be disabled, and stay unset both in
 * the preference and in Prefs after a tap. In the cross-fade list, the fifth entry is dimmed, and
 * tapping it shows the upgrade notice instead of selecting it. Confirming the list afterwards must
 * leave prefCrossFadeOffset at 0.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;

import app.teldefen.ui.Prefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Without Pro, the settings marked "(Pro)" stay locked: disabled check boxes, and list entries that answer with the upgrade notice. */
@RunWith(RobolectricTestRunner.class)
public class ProItemsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void proItemsStayLocked() {
        Activity main = SettingsTest.start(tmp.getRoot());
        assertFalse(TeldeFen.legacyM3uMode);
        Settings.SettingsFragment settings = SettingsTest.open(main, R.id.prefs);
        for (String key : new String[] {"prefAutoPlayNextFolder", "prefStopOnPowerLoss", "prefStartOnPowerOn"}) {
            CheckBoxPreference box = settings.findPreference(key);
            assertTrue(box.getTitle().toString().startsWith("(Pro)"));
            assertFalse(box.isEnabled());
            SettingsTest.tap(settings, key);
            assertFalse(key, ((CheckBoxPreference) settings.findPreference(key)).isChecked());
            // Prefs is checked as well, so any value stored despite the disabled box would fail
            // here.
            assertFalse(key, Prefs.getBoolean(key));
        }

        SettingsTest.tap(settings, "prefCrossFadeOffset");
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = list.getListView();
        TextView proEntry = rows.getChildAt(4).findViewById(R.id.custom_list_view_row_text_view);
        assertTrue(proEntry.getText().toString().endsWith("(Pro)"));
        // The locked entry's text is white with its alpha lowered to 0x60, which is the dimmed
        // look that marks it.
        assertEquals(0x60ffffff, proEntry.getCurrentTextColor());
        rows.getChildAt(4).performClick();
        Host.settle();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(list, notice);
        assertEquals(main.getString(R.string.popup_upgrade_pro), shadowOf(notice).getMessage().toString());
        // The radio button with id 4 in that row must stay unchecked, since the tap opened the
        // notice and didn't select the entry.
        assertFalse(((RadioButton) rows.getChildAt(4).findViewById(4)).isChecked());
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dismissing the notice and then confirming the list must not store the locked entry, so
        // the offset stays at 0.
        list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(0, (int) Prefs.getInt("prefCrossFadeOffset"));
    }
}
