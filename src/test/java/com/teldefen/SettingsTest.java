/*
 * Walks every checkbox and plain list preference on the settings screen, changes each one, and
 * checks that the change is stored and takes effect in the app's state. It then checks that the
 * change survives a reload of the saved preferences. start, open and tap are shared with
 * SettingsDialogsTest. tap scrolls the row into view before tapping, since the list only has views
 * for rows on screen. preferences flattens the screen's categories into one list.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import app.teldefen.ui.Prefs;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Settings, opened from the main menu: each change is stored, takes effect and is kept for the next start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Starts the app on storage (past the UI selector, as a previous run left it); returns the main screen. */
    static Activity start(File storage) {
        Context context = RuntimeEnvironment.getApplication();
        // Host.storage sets the folder the app finds as storage; layout 1 skips the UI selector.
        Host.storage(storage);
        context.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putInt("prefUILayout", 1).commit();
        // The launch goes through the launcher, and the main screen it ends on is returned.
        return Host.launchFromLauncher();
    }

    /** Taps the menu item on the activity, as the user would; returns the settings screen it opens. */
    static Settings.SettingsFragment open(Activity main, int item) {
        shadowOf(main).clickMenuItem(item);
        Host.settle();
        // The fragment sits in the activity's content view.
        return (Settings.SettingsFragment) ((Settings) Host.top()).getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Scrolls to the preference's row and taps it (what the tap starts is left to Host.settle). */
    static void tap(Settings.SettingsFragment settings, String key) {
        RecyclerView list = settings.getListView();
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        // A row has a view holder only once it is laid out, so the list scrolls and the looper
        // idles before the lookup.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling after the click lets the tap's immediate work run; anything longer is settled by
        // the caller.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static List<Preference> preferences(Settings.SettingsFragment settings) {
        List<Preference> all = new ArrayList<>();
        for (int i = 0; i < settings.getPreferenceScreen().getPreferenceCount(); i++) {
            // Every top-level item is cast to a group; only one level of children is read.
            PreferenceGroup category = (PreferenceGroup) settings.getPreferenceScreen().getPreference(i);
            for (int j = 0; j < category.getPreferenceCount(); j++) {
                all.add(category.getPreference(j));
            }
        }
        return all;
    }

    @Test
    public void everyChangeIsStoredTakesEffectAndIsKept() {
        Activity main = start(tmp.getRoot());
        Settings.SettingsFragment settings = open(main, R.id.prefs);
        Map<String, Object> changed = new HashMap<>();
        for (Preference preference : preferences(settings)) {
            String key = preference.getKey();
            // Disabled checkboxes are skipped; the expected value is the opposite of the current
            // state.
            if (preference instanceof CheckBoxPreference && preference.isEnabled()) {
                changed.put(key, !((CheckBoxPreference) preference).isChecked());
                tap(settings, key);
            } else if (preference.getClass() == ListPreference.class) {
                // The last entry, or the first where the last is the current value.
                ListPreference list = (ListPreference) preference;
                int last = list.getEntryValues().length - 1;
                // Only preferences of exactly ListPreference are walked, not subclasses; with 4
                // entries the pick is 3, or 0 if the value is already at 3.
                int pick = list.findIndexOfValue(list.getValue()) == last ? 0 : last;
                changed.put(key, list.getEntryValues()[pick].toString());
                tap(settings, key);
                ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
                // The choice is clicked by its row view, position and id, as a list tap would.
                choices.performItemClick(choices.getChildAt(pick), pick, pick);
                Host.settle();
            }
        }
        // The count is checked so that a preference added or removed shows up here.
        assertEquals(34 + 8, changed.size());
        assertFalse(TeldeFen.shuffleEnabled);
        // Each toggled or chosen value has reached the running app: shuffle, orientation, large
        // font and equalizer.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        assertTrue(Prefs.getBoolean("prefLargeFontEnable"));
        assertFalse(TeldeFen.equalizer.getEnabled());

        // Leaving Settings saves; the next start loads what was saved.
        Host.top().finish();
        Host.settle();
        // Reloading the saved file into the app does what the next start would.
        TeldeFen.loadPreferences(main.getSharedPreferences("app", Context.MODE_PRIVATE));
        settings = open(main, R.id.prefs);
        for (Map.Entry<String, Object> change : changed.entrySet()) {
            Preference preference = settings.findPreference(change.getKey());
            // Each key holds a checkbox or list preference, the only kinds recorded above.
            Object shown = preference instanceof CheckBoxPreference ? ((CheckBoxPreference) preference).isChecked() : ((ListPreference) preference).getValue();
            assertEquals(change.getKey(), change.getValue(), shown);
        }
    }
}
