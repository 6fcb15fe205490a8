/*
 * Applies changes to display, playback and menu settings, with one listener instance per setting
 * and prefId picking the branch. A change writes the new value to Prefs, copies it back onto the
 * ListPreference and rebuilds the fragment's view. Some branches also push the value into the
 * running activity. The change handler returns false, so the framework never stores the value
 * itself. Clicks read the checkbox after it has toggled and mostly hand the flag to
 * Helpers.storeCheckbox.
 */
package app.teldefen.ui;

import android.content.pm.ActivityInfo;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.teldefen.FPService;
import com.teldefen.TeldeFen;
import com.teldefen.Settings;
import util.Helpers;

/**
 * Handles value changes and clicks on settings, chosen by prefId.
 */
public final class SettingsChangeListener implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	public final int prefId;
	public final Settings.SettingsFragment settings;

	public SettingsChangeListener(Settings.SettingsFragment settings, int prefId) {
		this.prefId = prefId;
		this.settings = settings;
	}

	@Override
	public boolean onPreferenceChange(Preference p, Object o) {
		switch (prefId) {
			// Every change prefId other than 2, 10, 13, 14 and 15 lands here and stores
			// prefDuckNavVoice.
			default:
				Prefs.setString("prefDuckNavVoice", (String) o);
				((ListPreference) p).setValue(Prefs.getString("prefDuckNavVoice"));
				settings.rebuildView();
				return false;

			case 13:
				// A value that is not a plain integer string makes parseInt throw
				// NumberFormatException.
				Prefs.setInt("prefUILayout", Integer.parseInt((String) o));
				((ListPreference) p).setValue(Prefs.getInt("prefUILayout").toString());
				settings.rebuildView();
				return false;

			case 14:
				Prefs.setString("prefKeepScreenUnlocked", (String) o);
				((ListPreference) p).setValue(Prefs.getString("prefKeepScreenUnlocked"));

				// Screen flags are reapplied at once only while TeldeFen.activity is set.
				if (TeldeFen.activity != null) TeldeFen.activity.updateScreenFlags();
				settings.rebuildView();
				return false;

			case 15:
				// Uses o.toString() rather than a cast, so any value whose text is an integer is
				// accepted.
				Prefs.setInt("prefSkipByDefault", Integer.parseInt(o.toString()));
				((ListPreference) p).setValue(Integer.toString(Prefs.getInt("prefSkipByDefault")));
				settings.rebuildView();
				return false;

			case 10:
				// A value other than these three leaves the orientation as it is but is still
				// stored in TeldeFen.orientation.
				if (o.equals("Auto")) TeldeFen.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				if (o.equals("Portrait")) TeldeFen.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				if (o.equals("Landscape")) TeldeFen.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				// The raw value is kept in TeldeFen.orientation and saved by saveCoreState below.
				TeldeFen.orientation = (String) o;
				((ListPreference) p).setValue(TeldeFen.orientation);
				FPService.saveCoreState(settings.getContext());  //save orientation too
				settings.rebuildView();
				return false;
		
			case 2:
				Prefs.setInt("prefFontSize", Integer.parseInt((String) o));      //font size
				// Any size other than 2 turns large fonts off, so 1 stores false.
				Prefs.setBoolean("prefLargeFontEnable", o.equals("2")); //enable large fonts if font size is 2
				((ListPreference) p).setValue(o.toString());
				FPService.saveCoreState(settings.getContext());  //save layout enable large fonts too
				settings.rebuildView();
				return false;
		}
	}

	@Override
	public boolean onPreferenceClick(Preference p) {

		switch (prefId) {
			// Every click prefId without its own case, for example 10, stores the high-contrast
			// flag.
			default:
				Helpers.storeCheckbox(((CheckBoxPreference) p).isChecked(), "prefIsHighContrast", settings);
				return false;

			case 0:
				Helpers.storeCheckbox(((CheckBoxPreference) p).isChecked(), "prefPauseOnAFLoss", settings);
				return false;

			case 1:
				Helpers.storeCheckbox(((CheckBoxPreference) p).isChecked(), "prefPlayOnBootEnable", settings);
				return false;

			case 3:
				Helpers.storeCheckbox(((CheckBoxPreference) p).isChecked(), "prefPlayOnStartEnable", settings);
				return false;

			case 4:
				Helpers.storeCheckbox(((CheckBoxPreference) p).isChecked(), "prefAutoPlayNextFolder", settings);
				return false;

			case 5:
				Helpers.storeCheckbox(((CheckBoxPreference) p).isChecked(), "prefStopOnPowerLoss", settings);
				return false;

			case 6:
				Helpers.storeCheckbox(((CheckBoxPreference) p).isChecked(), "prefStartOnPowerOn", settings);
				return false;

			case 7:
				Helpers.storeCheckbox(((CheckBoxPreference) p).isChecked(), "prefMenuBottomEnable", settings);
				return false;

			case 8:
				Helpers.storeCheckbox(((CheckBoxPreference) p).isChecked(), "prefBackButtonExit", settings);
				return false;

			case 9:
				Helpers.storeCheckbox(((CheckBoxPreference) p).isChecked(), "prefIgnoreNomedia", settings);
				return false;

			case 11:
				Helpers.storeCheckbox(((CheckBoxPreference) p).isChecked(), "prefReplayGain", settings);
				return false;

			case 27:
				Helpers.storeCheckbox(((CheckBoxPreference) p).isChecked(), "prefStopOnQueueEnd", settings);
				return false;

			case 28:
				Helpers.storeCheckbox(((CheckBoxPreference) p).isChecked(), "prefContinueAfterLastQueueItem", settings);
				return false;

			case 12:
				// Boost volume is written straight to Prefs. Both players are then initialised
				// again if a mediaPlayer exists; otherwise only the stored flag changes.
				Prefs.setBoolean("prefBoostVolume", ((CheckBoxPreference) p).isChecked());
				if (FPService.mediaPlayer != null) {
					FPService.mediaPlayer.initPlayer1();
					FPService.mediaPlayer.initPlayer2();
				}
				settings.rebuildView();
				return false;

			case 16:
				Helpers.storeCheckbox(((CheckBoxPreference) p).isChecked(), "prefUseExternalEq", settings);

				return false;

			case 17:
				Helpers.storeCheckbox(((CheckBoxPreference) p).isChecked(), "prefGaplessEnable", settings);

				return false;

			case 18:
				Helpers.storeCheckbox(((CheckBoxPreference) p).isChecked(), "prefMenuTopFixed", settings);
				return false;

			case 19:
				Helpers.storeCheckbox(((CheckBoxPreference) p).isChecked(), "prefShowParentWithArtist", settings);
				return false;

			case 20:
				Helpers.storeCheckbox(((CheckBoxPreference) p).isChecked(), "prefSwapArtistTitle", settings);
				return false;

			case 21:
				// The tags flag is stored as the string on or off, not through storeCheckbox.
				if (((CheckBoxPreference) p).isChecked()) Prefs.setString("prefTagsEnable", "on");
				else Prefs.setString("prefTagsEnable", "off");

				settings.rebuildView();
				return false;

			case 22:
				Helpers.storeCheckbox(((CheckBoxPreference) p).isChecked(), "prefRewindInNotification", settings);

				return false;

			case 23:
				Helpers.storeCheckbox(((CheckBoxPreference) p).isChecked(), "prefShowAlbumInFolderPlayMode", settings);

				return false;

			case 24:
				Helpers.storeCheckbox(((CheckBoxPreference) p).isChecked(), "prefShowRemainingTime", settings);


				return false;

			case 25:
				Helpers.storeCheckbox(((CheckBoxPreference) p).isChecked(), "prefShowFolderTime", settings);

				return false;

		}
	}
}
