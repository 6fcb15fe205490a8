/*
 * Shows the app's settings screen by placing a single PreferenceFragmentCompat, loaded from
 * R.xml.settings, into the activity's content area. The fragment's onCreate copies stored values
 * from Prefs (and, for orientation, from TeldeFen) into each preference and attaches a
 * SettingsChangeListener or MiscSettingsListener built with the fragment itself and a numeric
 * code. The public rebuildView detaches and reattaches the fragment through the static
 * fragmentManager that the activity sets before adding it. Custom dialog preferences open their
 * own dialog fragments, a picked home directory comes back through onActivityResult, and
 * FPService.savePreferences runs when the fragment is destroyed.
 */
package com.teldefen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.CheckBoxPreference;
import androidx.preference.DialogPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;

import app.teldefen.ui.BalancePreferenceFragment;
import app.teldefen.ui.MiscSettingsListener;
import app.teldefen.ui.Prefs;
import app.teldefen.ui.SettingsChangeListener;
import app.teldefen.ui.TagsPreferenceFragment;

/**
 * Экран настроек приложения.
 * Использует современный PreferenceFragmentCompat для отображения настроек
 * из XML-документа.
 */
public class Settings extends AppCompatActivity {
    /**
     * Static, so it is shared by every Settings instance and its fragment; it holds the manager of
     * the most recently created activity and stays null until the first Settings.onCreate, which
     * is the case rebuildView guards against.
     */
    public static FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned before the transaction so that rebuildView sees a non-null manager once
        // the fragment is attached.
        fragmentManager = getSupportFragmentManager();

        // Размещаем фрагмент настроек
        fragmentManager.beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();

        // The action bar may be absent depending on the theme, so the Up/home flags are only set
        // when one exists; these calls change what is displayed and do not handle the tap
        // themselves.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Фрагмент предпочтений (настроек).
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {

        // Пересоздаёт фрагмент: отсоединяет и снова присоединяет его
        public void rebuildView() {
            // Detach and attach in one transaction destroy and recreate the fragment's view
            // without running onCreate or onDestroy, so the preference objects, their values and
            // their listeners are kept and only the list is redrawn. commit() is asynchronous, so
            // the redraw happens after the caller returns.
            if (fragmentManager != null) {
                fragmentManager.beginTransaction().detach(this).attach(this).commit();
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // super.onCreate must come first: the findPreference lookups below need the preferences
            // that onCreatePreferences loads from R.xml.settings.
            super.onCreate(savedInstanceState);

            // --- Слушатели изменений для списков (ListPreference) ---
            ListPreference orientation = (ListPreference)findPreference("prefOrientation");
            // Orientation is read from the static TeldeFen.orientation, not from Prefs like the
            // other lists. ListPreference.setValue also writes the value to the preference's own
            // SharedPreferences entry when it is persistent.
            orientation.setValue(TeldeFen.orientation);
            // The code number only means something together with the listener class:
            // SettingsChangeListener gets each of 0 to 29 exactly once in this method,
            // MiscSettingsListener each of 0 to 15 once, so 14 here and 14 for
            // prefPlayOnBTHeadphonesConnect belong to different classes.
            orientation.setOnPreferenceChangeListener(new SettingsChangeListener(this, 10));

            ListPreference fontSize = (ListPreference)findPreference("prefFontSize");
            // List values are strings, so the stored int is turned into text to match an entry
            // value; for example 16 becomes "16". A stored number with no matching entry value
            // leaves no item selected.
            fontSize.setValue(Prefs.getInt("prefFontSize").toString());
            fontSize.setOnPreferenceChangeListener(new SettingsChangeListener(this, 2));

            ListPreference prefKeepScreenUnlockedSelect = (ListPreference)findPreference("prefKeepScreenUnlockedSelect");
            // The preference key and the Prefs key differ here ("prefKeepScreenUnlockedSelect"
            // versus "prefKeepScreenUnlocked"); several entries below do the same, so changing
            // either key means editing both sides.
            prefKeepScreenUnlockedSelect.setValue(Prefs.getString("prefKeepScreenUnlocked"));
            prefKeepScreenUnlockedSelect.setOnPreferenceChangeListener(new SettingsChangeListener(this, 14));

            ListPreference prefDuckNavVoice = (ListPreference)findPreference("prefDuckNavVoice");
            prefDuckNavVoice.setValue(Prefs.getString("prefDuckNavVoice"));
            prefDuckNavVoice.setOnPreferenceChangeListener(new SettingsChangeListener(this, 26));

            ListPreference prefShuffle = (ListPreference)findPreference("prefShuffle");
            // Reads the value stored under "prefShufflePopup", which is not this preference's own
            // key.
            prefShuffle.setValue(Prefs.getString("prefShufflePopup"));
            prefShuffle.setOnPreferenceChangeListener(new MiscSettingsListener(this, 4));

            // The three XF* lists are cast to custom subclasses, so the XML must declare exactly
            // those types or the cast throws ClassCastException; unlike the other lists they get
            // no change listener here.
            XFOffsetListPreference prefCrossFadeOffset = (XFOffsetListPreference)findPreference("prefCrossFadeOffset");
            prefCrossFadeOffset.setValue(Prefs.getInt("prefCrossFadeOffset").toString());

            ListPreference prefSkipSeconds = (ListPreference)findPreference("prefSkipSeconds");
            prefSkipSeconds.setValue(Prefs.getInt("prefSkipSeconds").toString());
            prefSkipSeconds.setOnPreferenceChangeListener(new MiscSettingsListener(this, 5));

            XFStyleListPreference prefCrossFadeStyle = (XFStyleListPreference)findPreference("prefCrossFadeStyle");
            prefCrossFadeStyle.setValue(Prefs.getInt("prefCrossFadeStyle").toString());

            XFSkipListPreference prefCrossFadeSkip = (XFSkipListPreference)findPreference("prefCrossFadeSkip");
            prefCrossFadeSkip.setValue(Prefs.getInt("prefCrossFadeSkip").toString());

            // --- Слушатели для HomeDir ---
            Preference prefHomeDir = findPreference("prefHomeDir");
            // Only a click listener is set; onActivityResult below is where a chosen path with
            // request code 101 and a RESULT_PATH extra is stored under prefHomeDir.
            prefHomeDir.setOnPreferenceClickListener(new MiscSettingsListener(this, 6));

            // --- Слушатели для CheckBoxPreference ---
            CheckBoxPreference prefStartInHomeDir = (CheckBoxPreference)findPreference("prefStartInHomeDir");
            // These older flags are stored as text: only the exact string "on" checks the box, and
            // any other stored text leaves it unchecked. Checkboxes use click listeners, which
            // androidx calls after the box has toggled, so the listener sees the new state.
            prefStartInHomeDir.setChecked(Prefs.getString("prefStartInHomeDir").equals("on"));
            prefStartInHomeDir.setOnPreferenceClickListener(new MiscSettingsListener(this, 7));

            CheckBoxPreference prefAllowDeleting = (CheckBoxPreference)findPreference("prefAllowDeleting");
            prefAllowDeleting.setChecked(Prefs.getString("prefAllowDeleting").equals("on"));
            prefAllowDeleting.setOnPreferenceClickListener(new MiscSettingsListener(this, 8));

            CheckBoxPreference prefEnableEq = (CheckBoxPreference)findPreference("prefEnableEq");
            // Reads "prefEqEnable" although the preference key is "prefEnableEq"; the same
            // reversed naming applies to tags and animation just below.
            prefEnableEq.setChecked(Prefs.getString("prefEqEnable").equals("on"));
            prefEnableEq.setOnPreferenceClickListener(new MiscSettingsListener(this, 9));

            CheckBoxPreference prefEnableTags = (CheckBoxPreference)findPreference("prefEnableTags");
            prefEnableTags.setChecked(Prefs.getString("prefTagsEnable").equals("on"));
            prefEnableTags.setOnPreferenceClickListener(new SettingsChangeListener(this, 21));

            CheckBoxPreference prefEnableAnim = (CheckBoxPreference)findPreference("prefEnableAnim");
            prefEnableAnim.setChecked(Prefs.getString("prefAnimEnable").equals("on"));
            prefEnableAnim.setOnPreferenceClickListener(new MiscSettingsListener(this, 2));

            CheckBoxPreference prefEnableSaveTrackPos = (CheckBoxPreference)findPreference("prefEnableSaveTrackPos");
            // From here on the flags are read with Prefs.getBoolean, so two storage styles, "on"
            // strings and booleans, coexist in this method.
            prefEnableSaveTrackPos.setChecked(Prefs.getBoolean("prefSaveTrackPosEnable"));
            prefEnableSaveTrackPos.setOnPreferenceClickListener(new MiscSettingsListener(this, 10));

            CheckBoxPreference prefUseAlbumArt = (CheckBoxPreference)findPreference("prefUseAlbumArt");
            prefUseAlbumArt.setChecked(Prefs.getBoolean("prefUseAlbumArt"));
            prefUseAlbumArt.setOnPreferenceClickListener(new MiscSettingsListener(this, 11));

            CheckBoxPreference prefStopOnHeadphonesConnect = (CheckBoxPreference)findPreference("prefStopOnHeadphonesConnect");
            prefStopOnHeadphonesConnect.setChecked(Prefs.getBoolean("prefStopOnHeadphonesConnect"));
            prefStopOnHeadphonesConnect.setOnPreferenceClickListener(new MiscSettingsListener(this, 12));

            CheckBoxPreference prefPlayOnHeadphonesConnect = (CheckBoxPreference)findPreference("prefPlayOnHeadphonesConnect");
            prefPlayOnHeadphonesConnect.setChecked(Prefs.getBoolean("prefPlayOnHeadphonesConnect"));
            prefPlayOnHeadphonesConnect.setOnPreferenceClickListener(new MiscSettingsListener(this, 13));

            CheckBoxPreference prefPlayOnBTHeadphonesConnect = (CheckBoxPreference)findPreference("prefPlayOnBTHeadphonesConnect");
            prefPlayOnBTHeadphonesConnect.setChecked(Prefs.getBoolean("prefPlayOnBTHeadphonesConnect"));
            prefPlayOnBTHeadphonesConnect.setOnPreferenceClickListener(new MiscSettingsListener(this, 14));

            CheckBoxPreference prefStopOnBTHeadphonesDisconnect = (CheckBoxPreference)findPreference("prefStopOnBTHeadphonesDisconnect");
            prefStopOnBTHeadphonesDisconnect.setChecked(Prefs.getBoolean("prefStopOnBTHeadphonesDisconnect"));
            prefStopOnBTHeadphonesDisconnect.setOnPreferenceClickListener(new MiscSettingsListener(this, 15));

            CheckBoxPreference prefPauseOnAFLoss = (CheckBoxPreference)findPreference("prefPauseOnAFLoss");
            prefPauseOnAFLoss.setChecked(Prefs.getBoolean("prefPauseOnAFLoss"));
            prefPauseOnAFLoss.setOnPreferenceClickListener(new SettingsChangeListener(this, 0));

            CheckBoxPreference prefPlayOnBootEnable = (CheckBoxPreference)findPreference("prefPlayOnBootEnable");
            prefPlayOnBootEnable.setChecked(Prefs.getBoolean("prefPlayOnBootEnable"));
            prefPlayOnBootEnable.setOnPreferenceClickListener(new SettingsChangeListener(this, 1));

            CheckBoxPreference prefPlayOnStartEnable = (CheckBoxPreference)findPreference("prefPlayOnStartEnable");
            prefPlayOnStartEnable.setChecked(Prefs.getBoolean("prefPlayOnStartEnable"));
            prefPlayOnStartEnable.setOnPreferenceClickListener(new SettingsChangeListener(this, 3));

            CheckBoxPreference prefAutoPlayNextFolder = (CheckBoxPreference)findPreference("prefAutoPlayNextFolder");
            // setEnabled(false) is called only when the XML title starts with "(Pro)" and legacyM3uMode is off.
            // In legacy mode such entries are left as loaded. The check runs before the stored
            // value is applied.
            if (prefAutoPlayNextFolder.getTitle().toString().startsWith("(Pro)") && !TeldeFen.legacyM3uMode) prefAutoPlayNextFolder.setEnabled(false);
            // The stored value is still applied to a disabled box so it shows greyed out in its
            // saved state. A disabled preference ignores clicks, so its listener never runs.
            prefAutoPlayNextFolder.setChecked(Prefs.getBoolean("prefAutoPlayNextFolder"));
            prefAutoPlayNextFolder.setOnPreferenceClickListener(new SettingsChangeListener(this, 4));

            CheckBoxPreference prefStopOnPowerLoss = (CheckBoxPreference)findPreference("prefStopOnPowerLoss");
            // Same "(Pro)" rule as above: the title from the XML decides whether the box is
            // disabled.
            if (prefStopOnPowerLoss.getTitle().toString().startsWith("(Pro)") && !TeldeFen.legacyM3uMode) prefStopOnPowerLoss.setEnabled(false);
            prefStopOnPowerLoss.setChecked(Prefs.getBoolean("prefStopOnPowerLoss"));
            prefStopOnPowerLoss.setOnPreferenceClickListener(new SettingsChangeListener(this, 5));

            CheckBoxPreference prefStartOnPowerOn = (CheckBoxPreference)findPreference("prefStartOnPowerOn");
            // Same "(Pro)" rule; in legacyM3uMode all three such boxes stay enabled.
            if (prefStartOnPowerOn.getTitle().toString().startsWith("(Pro)") && !TeldeFen.legacyM3uMode) prefStartOnPowerOn.setEnabled(false);
            prefStartOnPowerOn.setChecked(Prefs.getBoolean("prefStartOnPowerOn"));
            prefStartOnPowerOn.setOnPreferenceClickListener(new SettingsChangeListener(this, 6));

            CheckBoxPreference prefMenuBottomEnable = (CheckBoxPreference)findPreference("prefMenuBottomEnable");
            prefMenuBottomEnable.setChecked(Prefs.getBoolean("prefMenuBottomEnable"));
            prefMenuBottomEnable.setOnPreferenceClickListener(new SettingsChangeListener(this, 7));

            CheckBoxPreference prefBackButtonExit = (CheckBoxPreference)findPreference("prefBackButtonExit");
            prefBackButtonExit.setChecked(Prefs.getBoolean("prefBackButtonExit"));
            prefBackButtonExit.setOnPreferenceClickListener(new SettingsChangeListener(this, 8));

            CheckBoxPreference prefIgnoreNomedia = (CheckBoxPreference)findPreference("prefIgnoreNomedia");
            prefIgnoreNomedia.setChecked(Prefs.getBoolean("prefIgnoreNomedia"));
            prefIgnoreNomedia.setOnPreferenceClickListener(new SettingsChangeListener(this, 9));

            CheckBoxPreference prefReplayGain = (CheckBoxPreference)findPreference("prefReplayGain");
            prefReplayGain.setChecked(Prefs.getBoolean("prefReplayGain"));
            prefReplayGain.setOnPreferenceClickListener(new SettingsChangeListener(this, 11));

            CheckBoxPreference prefBoostVolume = (CheckBoxPreference)findPreference("prefBoostVolume");
            prefBoostVolume.setChecked(Prefs.getBoolean("prefBoostVolume"));
            prefBoostVolume.setOnPreferenceClickListener(new SettingsChangeListener(this, 12));

            ListPreference prefUILayout = (ListPreference)findPreference("prefUILayout");
            // The UI layout code is an int in Prefs and is shown through its string form, like the
            // font size.
            prefUILayout.setValue(Prefs.getInt("prefUILayout").toString());
            prefUILayout.setOnPreferenceChangeListener(new SettingsChangeListener(this, 13));

            ListPreference prefSkipByDefault = (ListPreference)findPreference("prefSkipByDefault");
            // Integer.toString(Prefs.getInt(...)) gives the same text as calling toString() on the
            // value, as the other int lists do.
            prefSkipByDefault.setValue(Integer.toString(Prefs.getInt("prefSkipByDefault")));
            prefSkipByDefault.setOnPreferenceChangeListener(new SettingsChangeListener(this, 15));

            CheckBoxPreference prefUseExternalEq = (CheckBoxPreference)findPreference("prefUseExternalEq");
            prefUseExternalEq.setChecked(Prefs.getBoolean("prefUseExternalEq"));
            prefUseExternalEq.setOnPreferenceClickListener(new SettingsChangeListener(this, 16));

            CheckBoxPreference prefGaplessEnable = (CheckBoxPreference)findPreference("prefGaplessEnable");
            prefGaplessEnable.setChecked(Prefs.getBoolean("prefGaplessEnable"));
            prefGaplessEnable.setOnPreferenceClickListener(new SettingsChangeListener(this, 17));

            CheckBoxPreference prefMenuTopFixed = (CheckBoxPreference)findPreference("prefMenuTopFixed");
            prefMenuTopFixed.setChecked(Prefs.getBoolean("prefMenuTopFixed"));
            prefMenuTopFixed.setOnPreferenceClickListener(new SettingsChangeListener(this, 18));

            CheckBoxPreference prefShowParentWithArtist = (CheckBoxPreference)findPreference("prefShowParentWithArtist");
            prefShowParentWithArtist.setChecked(Prefs.getBoolean("prefShowParentWithArtist"));
            prefShowParentWithArtist.setOnPreferenceClickListener(new SettingsChangeListener(this, 19));

            CheckBoxPreference prefSwapArtistTitle = (CheckBoxPreference)findPreference("prefSwapArtistTitle");
            prefSwapArtistTitle.setChecked(Prefs.getBoolean("prefSwapArtistTitle"));
            prefSwapArtistTitle.setOnPreferenceClickListener(new SettingsChangeListener(this, 20));

            CheckBoxPreference prefRewindInNotification = (CheckBoxPreference)findPreference("prefRewindInNotification");
            prefRewindInNotification.setChecked(Prefs.getBoolean("prefRewindInNotification"));
            prefRewindInNotification.setOnPreferenceClickListener(new SettingsChangeListener(this, 22));

            CheckBoxPreference prefShowAlbumInFolderPlayMode = (CheckBoxPreference)findPreference("prefShowAlbumInFolderPlayMode");
            prefShowAlbumInFolderPlayMode.setChecked(Prefs.getBoolean("prefShowAlbumInFolderPlayMode"));
            prefShowAlbumInFolderPlayMode.setOnPreferenceClickListener(new SettingsChangeListener(this, 23));

            CheckBoxPreference prefShowRemainingTime = (CheckBoxPreference)findPreference("prefShowRemainingTime");
            prefShowRemainingTime.setChecked(Prefs.getBoolean("prefShowRemainingTime"));
            prefShowRemainingTime.setOnPreferenceClickListener(new SettingsChangeListener(this, 24));

            CheckBoxPreference prefShowFolderTime = (CheckBoxPreference)findPreference("prefShowFolderTime");
            prefShowFolderTime.setChecked(Prefs.getBoolean("prefShowFolderTime"));
            prefShowFolderTime.setOnPreferenceClickListener(new SettingsChangeListener(this, 25));

            CheckBoxPreference prefStopOnQueueEnd = (CheckBoxPreference)findPreference("prefStopOnQueueEnd");
            prefStopOnQueueEnd.setChecked(Prefs.getBoolean("prefStopOnQueueEnd"));
            prefStopOnQueueEnd.setOnPreferenceClickListener(new SettingsChangeListener(this, 27));

            CheckBoxPreference prefContinueAfterLastQueueItem = (CheckBoxPreference)findPreference("prefContinueAfterLastQueueItem");
            prefContinueAfterLastQueueItem.setChecked(Prefs.getBoolean("prefContinueAfterLastQueueItem"));
            prefContinueAfterLastQueueItem.setOnPreferenceClickListener(new SettingsChangeListener(this, 28));

            CheckBoxPreference prefIsHighContrast = (CheckBoxPreference)findPreference("prefIsHighContrast");
            prefIsHighContrast.setChecked(Prefs.getBoolean("prefIsHighContrast"));
            prefIsHighContrast.setOnPreferenceClickListener(new SettingsChangeListener(this, 29));

            CheckBoxPreference prefEnableRecent = (CheckBoxPreference)findPreference("prefEnableRecent");
            prefEnableRecent.setChecked(Prefs.getBoolean("prefEnableRecent"));
            // New MiscSettingsListener codes continue after 15 and new SettingsChangeListener
            // codes after 29 if every number is to stay used once per class.
            prefEnableRecent.setOnPreferenceClickListener(new MiscSettingsListener(this, 0));

            CheckBoxPreference prefEnableInternalVolume = (CheckBoxPreference)findPreference("prefEnableInternalVolume");
            prefEnableInternalVolume.setChecked(Prefs.getBoolean("prefEnableInternalVolume"));
            prefEnableInternalVolume.setOnPreferenceClickListener(new MiscSettingsListener(this, 1));

            CheckBoxPreference prefNoPrevInNotification = (CheckBoxPreference)findPreference("prefNoPrevInNotification");
            prefNoPrevInNotification.setChecked(Prefs.getBoolean("prefNoPrevInNotification"));
            prefNoPrevInNotification.setOnPreferenceClickListener(new MiscSettingsListener(this, 3));

            // Runs at the end of every fragment creation, including after rotation, so the long
            // toast shows each time the screen is opened while legacyM3uMode is set. getActivity()
            // is attached by this point.
            if (TeldeFen.legacyM3uMode) {
                Toast.makeText(getActivity().getBaseContext(), "Pro фичи автоматически включены для санкционных регионов", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Called from PreferenceFragmentCompat.onCreate. A null rootKey loads the whole XML tree;
         * a key would root the screen at that nested PreferenceScreen instead.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Стандартный способ загрузки настроек из XML
            setPreferencesFromResource(R.xml.settings, rootKey);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The list view is created by the base class; fitsSystemWindows makes it take padding
            // for the system bars instead of drawing under them.
            View view = super.onCreateView(inflater, container, savedInstanceState);
            view.setFitsSystemWindows(true);
            return view;
        }

        /**
         * Opens custom dialogs for TagsPreference and StereoBalancePreference and leaves every
         * other dialog preference, such as the lists, to the base class.
         */
        @Override
        public void onDisplayPreferenceDialog(Preference preference) {
            PreferenceDialogFragmentCompat dialogFragment = null;
            if (preference instanceof TagsPreference) {
                dialogFragment = new TagsPreferenceFragment();
                Bundle args = new Bundle(1);
                // "key" is the argument name PreferenceDialogFragmentCompat reads to look the
                // preference up again from its target fragment, so the dialog can find the
                // preference it edits.
                args.putString("key", preference.getKey());
                dialogFragment.setArguments(args);
            } else if (preference instanceof StereoBalancePreference) {
                dialogFragment = new BalancePreferenceFragment();
                Bundle args = new Bundle(1);
                args.putString("key", preference.getKey());
                dialogFragment.setArguments(args);
            }
            if (dialogFragment != null) {
                // The target fragment must be set before show(), because the dialog fragment
                // resolves its preference through the target's findPreference; request code 0 is
                // not read anywhere in this class.
                dialogFragment.setTargetFragment(this, 0);
                // Shown with the fragment's parent manager and no tag, so nothing here prevents a
                // second dialog if the preference is clicked again.
                dialogFragment.show(getParentFragmentManager(), null);
            } else {
                super.onDisplayPreferenceDialog(preference);
            }
        }

        /**
         * Only RESULT_OK with request code 101 is handled; a cancelled pick or any other request
         * code leaves the home directory unchanged.
         */
        @Override
        public synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 101) {
                    String resPath = data.getStringExtra("RESULT_PATH");
                    // The match is exact: a result of "/storage" is stored as "/", while
                    // "/storage/emulated/0" is stored unchanged.
                    if (resPath.equals("/storage")) resPath = "/"; // special case
                    Prefs.setString("prefHomeDir", resPath);
                    // The log shows the value read back from Prefs.prefs next to the raw extra, so
                    // for "/storage" it prints "/" followed by "/storage".
                    String logMsg = "Set home dir to " + Prefs.prefs.get("prefHomeDir") + " using "
                            + data.getStringExtra("RESULT_PATH");
                    Log.d("TeldeFen", logMsg);
                }
            }
        }

        @Override
        public void onDestroy() {
            // Saving comes after super.onDestroy(), and the fragment's saved values are written
            // out even when nothing was changed on the screen.
            super.onDestroy();
            // Preferences are written out whenever the fragment is destroyed, including on
            // rotation. A detach/attach from rebuildView does not destroy it and so does not
            // save. getActivity() is still set at this point.
            FPService.savePreferences(getActivity());
        }
    }
}
