/*
 * Applies changes made on the settings screen, with one listener instance per setting and prefId
 * picking the branch. Each branch writes the new value to Prefs, and most then rebuild the
 * fragment's view. The change handler returns false, so the preference framework does not store
 * the value itself; the code copies the stored value back onto the ListPreference by hand.
 */
package app.teldefen.ui;

import android.content.Context;
import android.content.Intent;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.teldefen.FPService;
import com.teldefen.FileDialog;
import com.teldefen.TeldeFen;
import com.teldefen.Settings;
import util.Helpers;


/**
 * Handles value changes and clicks on settings, chosen by prefId.
 */
public final class MiscSettingsListener implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	public final int prefId;
	public final Settings.SettingsFragment settings;


	public MiscSettingsListener(Settings.SettingsFragment settings, int prefId) {
		this.prefId = prefId;
		this.settings = settings;
	}

	@Override
	public boolean onPreferenceChange(Preference p, Object o) {
		switch (prefId) {
			default:
				// Every change prefId other than 4 lands here; a value that is not a plain integer
				// string makes parseInt throw NumberFormatException.
				Prefs.setInt("prefSkipSeconds", Integer.parseInt((String) o)); //skip seconds

				((ListPreference) p).setValue(Prefs.getInt("prefSkipSeconds").toString());

				settings.rebuildView();
				return false;

			case 4:
				Prefs.setString("prefShufflePopup", (String) o); //shuffle popup

				// A stored value other than NoShuffle or Shuffle leaves TeldeFen.shuffleEnabled as
				// it was.
				switch (Prefs.getString("prefShufflePopup")) {
					default:
						break;
					case "NoShuffle":
						TeldeFen.shuffleEnabled = false;
						break;
					case "Shuffle":
						TeldeFen.shuffleEnabled = true;
						break;
				}

				((ListPreference) p).setValue(Prefs.getString("prefShufflePopup"));

				settings.rebuildView();
				return false;
		}
	}

	@Override
	public boolean onPreferenceClick(Preference p) {
		// The checkbox has already toggled when this runs, so isChecked gives the new state.
		switch (prefId) {
			// Any click prefId without its own case, for example 5, stores the
			// Bluetooth-disconnect stop flag.
			default:
				Helpers.storeCheckbox(((CheckBoxPreference) p).isChecked(), "prefStopOnBTHeadphonesDisconnect", settings);
				return false;

			case 0:
				Prefs.setBoolean("prefEnableRecent", ((CheckBoxPreference) p).isChecked());//enable recent

				// The broadcast action is the package name plus .refresh, so a package x.y sends
				// x.y.refresh.
				Intent intent = new Intent(TeldeFen.packageInfo.packageName + ".refresh");
				settings.getActivity().sendBroadcast(intent);

				settings.rebuildView();

				return false;

			case 1:
				Helpers.storeCheckbox(((CheckBoxPreference) p).isChecked(), "prefEnableInternalVolume", settings);
				return false;

			case 3:
				Helpers.storeCheckbox(((CheckBoxPreference) p).isChecked(), "prefNoPrevInNotification", settings);
				// The playback state is refreshed only while a playback controller exists.
				if (FPService.playbackController != null) {
					FolderMediaSessionCallback.updatePlaybackState(null);
				}
				return false;

			case 6:
				Intent intent2 = new Intent(p.getContext(), FileDialog.class);
				// Request code 101 marks the FileDialog result when it comes back to the fragment.
				settings.startActivityForResult(intent2, 101);

				// The active item path is cleared right after the dialog starts, not when its
				// result arrives.
				FPService.activeItemPath = "";
				settings.rebuildView();

				return false;

			case 8:
				// This flag is stored as the string on or off, unlike the flags written by
				// storeCheckbox.
				if (((CheckBoxPreference) p).isChecked()) Prefs.setString("prefAllowDeleting", "on");
				else Prefs.setString("prefAllowDeleting", "off");
				settings.rebuildView();
				return false;

			case 7:
				if (((CheckBoxPreference) p).isChecked()) Prefs.setString("prefStartInHomeDir", "on");
				else Prefs.setString("prefStartInHomeDir", "off");

				settings.rebuildView();
				return false;

			case 9:
				// Enable equalizer
				Context context = p.getContext();
				if (((CheckBoxPreference) p).isChecked())
					Prefs.setString("prefEqEnable", "on");
				else
					Prefs.setString("prefEqEnable", "off");

				// The cast requires ContextHolder's context to be a TeldeFen; any other
				// type throws ClassCastException.
				TeldeFen app = (TeldeFen) ContextHolder.getInstance(context).context;

				TeldeFen.applyEqualizerSettings();


				app.setupEqualizer();
				settings.rebuildView();

				return false;

			case 10:
				Helpers.storeCheckbox(((CheckBoxPreference) p).isChecked(), "prefSaveTrackPosEnable", settings);
				return false;

			case 12:
				Helpers.storeCheckbox(((CheckBoxPreference) p).isChecked(), "prefStopOnHeadphonesConnect", settings);
				return false;

			case 13:
				Helpers.storeCheckbox(((CheckBoxPreference) p).isChecked(), "prefPlayOnHeadphonesConnect", settings);
				return false;

			case 14:
				Helpers.storeCheckbox(((CheckBoxPreference) p).isChecked(), "prefPlayOnBTHeadphonesConnect", settings);
				return false;

			case 2:
				if (((CheckBoxPreference) p).isChecked()) Prefs.setString("prefAnimEnable", "on");
				else Prefs.setString("prefAnimEnable", "off");

				settings.rebuildView();
				return false;

			case 11:
				Helpers.storeCheckbox(((CheckBoxPreference) p).isChecked(), "prefUseAlbumArt", settings);
				return false;


		}
	}
}
