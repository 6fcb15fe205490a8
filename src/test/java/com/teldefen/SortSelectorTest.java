/*
 * Checks the sort dialog against three WAVs with different modification times. With these times,
 * name order (a, b, c), oldest first (a, c, b) and newest first (b, c, a) all differ. The dialog's
 * radio buttons have ids 0 to 2, and the same number is stored as prefDefFileSort. A pick closes
 * the dialog, reorders TeldeFenActivity.playlistItems and the rows, and is stored.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.widget.RadioButton;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.teldefen.ui.Prefs;

/** The sort dialog: its choice reorders the folder at once and is kept. */
@RunWith(RobolectricTestRunner.class)
public class SortSelectorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sortChoiceReordersAndIsKept() throws Exception {
        File root = tmp.getRoot();
        File a = MainScreen.wav(root, "a.wav");
        File b = MainScreen.wav(root, "b.wav");
        File c = MainScreen.wav(root, "c.wav");
        // These are milliseconds since the epoch: a is oldest, c is in between and b is newest,
        // while by name alone the order would be a, b, c.
        a.setLastModified(1_000_000_000_000L);
        b.setLastModified(1_300_000_000_000L);
        c.setLastModified(1_100_000_000_000L);
        TeldeFenActivity act = MainScreen.open(root, root.getPath());
        // Before any choice the list is in name order, matching radio id 0 being checked below.
        assertEquals(Arrays.asList(a.getPath(), b.getPath(), c.getPath()), TeldeFenActivity.playlistItems);

        shadowOf(act).clickMenuItem(R.id.sort);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(0)).isChecked());
        RadioButton oldest = dialog.findViewById(2);
        assertEquals("Oldest first", oldest.getText().toString());
        oldest.performClick();
        // The reorder is waited for instead of asserted at once; c in second place happens only
        // under oldest first.
        MainScreen.until(() -> TeldeFenActivity.playlistItems.get(1).equals(c.getPath()));
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(a.getPath(), c.getPath(), b.getPath()), TeldeFenActivity.playlistItems);
        assertEquals("c.wav", MainScreen.row(1).titleView.getText().toString());
        // The choice is read straight from the "app" shared preferences as well, with 0 as the
        // fallback, so 2 can only come from the pick.
        assertEquals(2, act.getSharedPreferences("app", Context.MODE_PRIVATE).getInt("prefDefFileSort", 0));

        // The dialog opens on the kept choice; newest first reverses the order; Cancel changes nothing.
        shadowOf(act).clickMenuItem(R.id.sort);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(2)).isChecked());
        dialog.findViewById(1).performClick();
        // b first happens only under newest first (radio id 1).
        MainScreen.until(() -> TeldeFenActivity.playlistItems.get(0).equals(b.getPath()));
        assertEquals(Arrays.asList(b.getPath(), c.getPath(), a.getPath()), TeldeFenActivity.playlistItems);
        shadowOf(act).clickMenuItem(R.id.sort);
        dialog = ShadowDialog.getLatestDialog();
        ((android.view.ViewGroup) dialog.findViewById(R.id.sort_selector_layout)).getChildAt(2).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Integer.valueOf(1), Prefs.getInt("prefDefFileSort"));
    }
}
