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
     * Static so the static nested SettingsFragment can reach it. It holds the manager of the most
     * recently created Settings activity and stays null until the first onCreate.
     */
    public static FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned before the transaction so that removeFromManager sees a non-null manager once
        // the fragment is attached.
        fragmentManager = getSupportFragmentManager();

        // Размещаем фрагмент настроек
        fragmentManager.beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();

        // The action bar can be absent, depending on the theme, so the up-button setup is skipped
        // then.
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
        public void removeFromManager() {
            // Detaching and re-attaching in one transaction rebuilds only the fragment's view.
            // onCreate is not run again, so the initial values below are not re-applied.
            if (fragmentManager != null) {
                fragmentManager.beginTransaction().detach(this).attach(this).commit();
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // super.onCreate must come first: the f() lookups below need the preferences that g
            // loads from R.xml.settings.
            super.onCreate(savedInstanceState);

            // --- Слушатели изменений для списков (ListPreference) ---
            ListPreference orientation = (ListPreference)f("prefOrientation");
            // Every key looked up here must exist in R.xml.settings with the type it is cast to,
            // or this method throws. Listener codes are numbered separately per class: 10 appears
            // under SettingsChangeListener here and under MiscSettingsListener for
            // prefEnableSaveTrackPos.
            orientation.A(TeldeFen.orientation);
            orientation.e = new SettingsChangeListener(this, 10);

            ListPreference fontSize = (ListPreference)f("prefFontSize");
            // Prefs.getInt is used as an object here (toString), whereas prefSkipByDefault passes
            // it to Integer.toString. Either way a missing value throws instead of giving a
            // default.
            fontSize.A(Prefs.getInt("prefFontSize").toString());
            fontSize.e = new SettingsChangeListener(this, 2);

            ListPreference prefKeepScreenUnlockedSelect = (ListPreference)f("prefKeepScreenUnlockedSelect");
            // The preference key and the Prefs key differ here ("...Select" vs
            // "prefKeepScreenUnlocked"), as for prefShuffle/"prefShufflePopup" and
            // prefEnableEq/"prefEqEnable". Renaming one side alone breaks the link.
            prefKeepScreenUnlockedSelect.A(Prefs.getString("prefKeepScreenUnlocked"));
            prefKeepScreenUnlockedSelect.e = new SettingsChangeListener(this, 14);

            ListPreference prefDuckNavVoice = (ListPreference)f("prefDuckNavVoice");
            prefDuckNavVoice.A(Prefs.getString("prefDuckNavVoice"));
            prefDuckNavVoice.e = new SettingsChangeListener(this, 26);

            ListPreference prefShuffle = (ListPreference)f("prefShuffle");
            prefShuffle.A(Prefs.getString("prefShufflePopup"));
            prefShuffle.e = new MiscSettingsListener(this, 4);

            XFOffsetListPreference prefCrossFadeOffset = (XFOffsetListPreference)f("prefCrossFadeOffset");
            // For the three XF* list preferences only the initial value is set in this method; no
            // listener is attached here.
            prefCrossFadeOffset.A(Prefs.getInt("prefCrossFadeOffset").toString());

            ListPreference prefSkipSeconds = (ListPreference)f("prefSkipSeconds");
            prefSkipSeconds.A(Prefs.getInt("prefSkipSeconds").toString());
            prefSkipSeconds.e = new MiscSettingsListener(this, 5);

            XFStyleListPreference prefCrossFadeStyle = (XFStyleListPreference)f("prefCrossFadeStyle");
            prefCrossFadeStyle.A(Prefs.getInt("prefCrossFadeStyle").toString());

            XFSkipListPreference prefCrossFadeSkip = (XFSkipListPreference)f("prefCrossFadeSkip");
            prefCrossFadeSkip.A(Prefs.getInt("prefCrossFadeSkip").toString());

            // --- Слушатели для HomeDir ---
            Preference prefHomeDir = f("prefHomeDir");
            // The home directory chosen elsewhere comes back through onActivityResult with request
            // code 101.
            prefHomeDir.f = new MiscSettingsListener(this, 6);

            // --- Слушатели для CheckBoxPreference ---
            CheckBoxPreference prefStartInHomeDir = (CheckBoxPreference)f("prefStartInHomeDir");
            // String-backed flags count as checked only for exactly "on". Any other value,
            // including an empty string, leaves the box unchecked, and a null value throws.
            prefStartInHomeDir.z(Prefs.getString("prefStartInHomeDir").equals("on"));
            prefStartInHomeDir.f = new MiscSettingsListener(this, 7);

            CheckBoxPreference prefAllowDeleting = (CheckBoxPreference)f("prefAllowDeleting");
            prefAllowDeleting.z(Prefs.getString("prefAllowDeleting").equals("on"));
            prefAllowDeleting.f = new MiscSettingsListener(this, 8);

            CheckBoxPreference prefEnableEq = (CheckBoxPreference)f("prefEnableEq");
            prefEnableEq.z(Prefs.getString("prefEqEnable").equals("on"));
            prefEnableEq.f = new MiscSettingsListener(this, 9);

            CheckBoxPreference prefEnableTags = (CheckBoxPreference)f("prefEnableTags");
            prefEnableTags.z(Prefs.getString("prefTagsEnable").equals("on"));
            prefEnableTags.f = new SettingsChangeListener(this, 21);

            CheckBoxPreference prefEnableAnim = (CheckBoxPreference)f("prefEnableAnim");
            prefEnableAnim.z(Prefs.getString("prefAnimEnable").equals("on"));
            prefEnableAnim.f = new MiscSettingsListener(this, 2);

            CheckBoxPreference prefEnableSaveTrackPos = (CheckBoxPreference)f("prefEnableSaveTrackPos");
            // From here on, flags are read with Prefs.getBoolean rather than compared to "on".
            // Moving a key between the two styles needs both sides changed.
            prefEnableSaveTrackPos.z(Prefs.getBoolean("prefSaveTrackPosEnable"));
            prefEnableSaveTrackPos.f = new MiscSettingsListener(this, 10);

            CheckBoxPreference prefUseAlbumArt = (CheckBoxPreference)f("prefUseAlbumArt");
            prefUseAlbumArt.z(Prefs.getBoolean("prefUseAlbumArt"));
            prefUseAlbumArt.f = new MiscSettingsListener(this, 11);

            CheckBoxPreference prefStopOnHeadphonesConnect = (CheckBoxPreference)f("prefStopOnHeadphonesConnect");
            prefStopOnHeadphonesConnect.z(Prefs.getBoolean("prefStopOnHeadphonesConnect"));
            prefStopOnHeadphonesConnect.f = new MiscSettingsListener(this, 12);

            CheckBoxPreference prefPlayOnHeadphonesConnect = (CheckBoxPreference)f("prefPlayOnHeadphonesConnect");
            prefPlayOnHeadphonesConnect.z(Prefs.getBoolean("prefPlayOnHeadphonesConnect"));
            prefPlayOnHeadphonesConnect.f = new MiscSettingsListener(this, 13);

            CheckBoxPreference prefPlayOnBTHeadphonesConnect = (CheckBoxPreference)f("prefPlayOnBTHeadphonesConnect");
            prefPlayOnBTHeadphonesConnect.z(Prefs.getBoolean("prefPlayOnBTHeadphonesConnect"));
            prefPlayOnBTHeadphonesConnect.f = new MiscSettingsListener(this, 14);

            CheckBoxPreference prefStopOnBTHeadphonesDisconnect = (CheckBoxPreference)f("prefStopOnBTHeadphonesDisconnect");
            prefStopOnBTHeadphonesDisconnect.z(Prefs.getBoolean("prefStopOnBTHeadphonesDisconnect"));
            prefStopOnBTHeadphonesDisconnect.f = new MiscSettingsListener(this, 15);

            CheckBoxPreference prefPauseOnAFLoss = (CheckBoxPreference)f("prefPauseOnAFLoss");
            prefPauseOnAFLoss.z(Prefs.getBoolean("prefPauseOnAFLoss"));
            prefPauseOnAFLoss.f = new SettingsChangeListener(this, 0);

            CheckBoxPreference prefPlayOnBootEnable = (CheckBoxPreference)f("prefPlayOnBootEnable");
            prefPlayOnBootEnable.z(Prefs.getBoolean("prefPlayOnBootEnable"));
            prefPlayOnBootEnable.f = new SettingsChangeListener(this, 1);

            CheckBoxPreference prefPlayOnStartEnable = (CheckBoxPreference)f("prefPlayOnStartEnable");
            prefPlayOnStartEnable.z(Prefs.getBoolean("prefPlayOnStartEnable"));
            prefPlayOnStartEnable.f = new SettingsChangeListener(this, 3);

            CheckBoxPreference prefAutoPlayNextFolder = (CheckBoxPreference)f("prefAutoPlayNextFolder");
            // v() is called only when the XML title starts with "(Pro)" and legacyM3uMode is off.
            // In legacy mode such entries are left as loaded. The check runs before the stored
            // value is applied.
            if (prefAutoPlayNextFolder.h.toString().startsWith("(Pro)") && !TeldeFen.legacyM3uMode) prefAutoPlayNextFolder.v();
            prefAutoPlayNextFolder.z(Prefs.getBoolean("prefAutoPlayNextFolder"));
            prefAutoPlayNextFolder.f = new SettingsChangeListener(this, 4);

            CheckBoxPreference prefStopOnPowerLoss = (CheckBoxPreference)f("prefStopOnPowerLoss");
            if (prefStopOnPowerLoss.h.toString().startsWith("(Pro)") && !TeldeFen.legacyM3uMode) prefStopOnPowerLoss.v();
            prefStopOnPowerLoss.z(Prefs.getBoolean("prefStopOnPowerLoss"));
            prefStopOnPowerLoss.f = new SettingsChangeListener(this, 5);

            CheckBoxPreference prefStartOnPowerOn = (CheckBoxPreference)f("prefStartOnPowerOn");
            if (prefStartOnPowerOn.h.toString().startsWith("(Pro)") && !TeldeFen.legacyM3uMode) prefStartOnPowerOn.v();
            prefStartOnPowerOn.z(Prefs.getBoolean("prefStartOnPowerOn"));
            prefStartOnPowerOn.f = new SettingsChangeListener(this, 6);

            CheckBoxPreference prefMenuBottomEnable = (CheckBoxPreference)f("prefMenuBottomEnable");
            prefMenuBottomEnable.z(Prefs.getBoolean("prefMenuBottomEnable"));
            prefMenuBottomEnable.f = new SettingsChangeListener(this, 7);

            CheckBoxPreference prefBackButtonExit = (CheckBoxPreference)f("prefBackButtonExit");
            prefBackButtonExit.z(Prefs.getBoolean("prefBackButtonExit"));
            prefBackButtonExit.f = new SettingsChangeListener(this, 8);

            CheckBoxPreference prefIgnoreNomedia = (CheckBoxPreference)f("prefIgnoreNomedia");
            prefIgnoreNomedia.z(Prefs.getBoolean("prefIgnoreNomedia"));
            prefIgnoreNomedia.f = new SettingsChangeListener(this, 9);

            CheckBoxPreference prefReplayGain = (CheckBoxPreference)f("prefReplayGain");
            prefReplayGain.z(Prefs.getBoolean("prefReplayGain"));
            prefReplayGain.f = new SettingsChangeListener(this, 11);

            CheckBoxPreference prefBoostVolume = (CheckBoxPreference)f("prefBoostVolume");
            prefBoostVolume.z(Prefs.getBoolean("prefBoostVolume"));
            prefBoostVolume.f = new SettingsChangeListener(this, 12);

            ListPreference prefUILayout = (ListPreference)f("prefUILayout");
            prefUILayout.A(Prefs.getInt("prefUILayout").toString());
            prefUILayout.e = new SettingsChangeListener(this, 13);

            ListPreference prefSkipByDefault = (ListPreference)f("prefSkipByDefault");
            // Unlike the other int lists, this unboxes the value first, so a missing value fails
            // at the unboxing.
            prefSkipByDefault.A(Integer.toString(Prefs.getInt("prefSkipByDefault")));
            prefSkipByDefault.e = new SettingsChangeListener(this, 15);

            CheckBoxPreference prefUseExternalEq = (CheckBoxPreference)f("prefUseExternalEq");
            prefUseExternalEq.z(Prefs.getBoolean("prefUseExternalEq"));
            prefUseExternalEq.f = new SettingsChangeListener(this, 16);

            CheckBoxPreference prefGaplessEnable = (CheckBoxPreference)f("prefGaplessEnable");
            prefGaplessEnable.z(Prefs.getBoolean("prefGaplessEnable"));
            prefGaplessEnable.f = new SettingsChangeListener(this, 17);

            CheckBoxPreference prefMenuTopFixed = (CheckBoxPreference)f("prefMenuTopFixed");
            prefMenuTopFixed.z(Prefs.getBoolean("prefMenuTopFixed"));
            prefMenuTopFixed.f = new SettingsChangeListener(this, 18);

            CheckBoxPreference prefShowParentWithArtist = (CheckBoxPreference)f("prefShowParentWithArtist");
            prefShowParentWithArtist.z(Prefs.getBoolean("prefShowParentWithArtist"));
            prefShowParentWithArtist.f = new SettingsChangeListener(this, 19);

            CheckBoxPreference prefSwapArtistTitle = (CheckBoxPreference)f("prefSwapArtistTitle");
            prefSwapArtistTitle.z(Prefs.getBoolean("prefSwapArtistTitle"));
            prefSwapArtistTitle.f = new SettingsChangeListener(this, 20);

            CheckBoxPreference prefRewindInNotification = (CheckBoxPreference)f("prefRewindInNotification");
            prefRewindInNotification.z(Prefs.getBoolean("prefRewindInNotification"));
            prefRewindInNotification.f = new SettingsChangeListener(this, 22);

            CheckBoxPreference prefShowAlbumInFolderPlayMode = (CheckBoxPreference)f("prefShowAlbumInFolderPlayMode");
            prefShowAlbumInFolderPlayMode.z(Prefs.getBoolean("prefShowAlbumInFolderPlayMode"));
            prefShowAlbumInFolderPlayMode.f = new SettingsChangeListener(this, 23);

            CheckBoxPreference prefShowRemainingTime = (CheckBoxPreference)f("prefShowRemainingTime");
            prefShowRemainingTime.z(Prefs.getBoolean("prefShowRemainingTime"));
            prefShowRemainingTime.f = new SettingsChangeListener(this, 24);

            CheckBoxPreference prefShowFolderTime = (CheckBoxPreference)f("prefShowFolderTime");
            prefShowFolderTime.z(Prefs.getBoolean("prefShowFolderTime"));
            prefShowFolderTime.f = new SettingsChangeListener(this, 25);

            CheckBoxPreference prefStopOnQueueEnd = (CheckBoxPreference)f("prefStopOnQueueEnd");
            prefStopOnQueueEnd.z(Prefs.getBoolean("prefStopOnQueueEnd"));
            prefStopOnQueueEnd.f = new SettingsChangeListener(this, 27);

            CheckBoxPreference prefContinueAfterLastQueueItem = (CheckBoxPreference)f("prefContinueAfterLastQueueItem");
            prefContinueAfterLastQueueItem.z(Prefs.getBoolean("prefContinueAfterLastQueueItem"));
            prefContinueAfterLastQueueItem.f = new SettingsChangeListener(this, 28);

            CheckBoxPreference prefIsHighContrast = (CheckBoxPreference)f("prefIsHighContrast");
            prefIsHighContrast.z(Prefs.getBoolean("prefIsHighContrast"));
            prefIsHighContrast.f = new SettingsChangeListener(this, 29);

            CheckBoxPreference prefEnableRecent = (CheckBoxPreference)f("prefEnableRecent");
            prefEnableRecent.z(Prefs.getBoolean("prefEnableRecent"));
            prefEnableRecent.f = new MiscSettingsListener(this, 0);

            CheckBoxPreference prefEnableInternalVolume = (CheckBoxPreference)f("prefEnableInternalVolume");
            prefEnableInternalVolume.z(Prefs.getBoolean("prefEnableInternalVolume"));
            prefEnableInternalVolume.f = new MiscSettingsListener(this, 1);

            CheckBoxPreference prefNoPrevInNotification = (CheckBoxPreference)f("prefNoPrevInNotification");
            prefNoPrevInNotification.z(Prefs.getBoolean("prefNoPrevInNotification"));
            prefNoPrevInNotification.f = new MiscSettingsListener(this, 3);

            // Shown on every fragment onCreate while legacyM3uMode is set, including after
            // rotation. getActivity() is non-null this early in the lifecycle.
            if (TeldeFen.legacyM3uMode) {
                Toast.makeText(getActivity().getBaseContext(), "Pro фичи автоматически включены для санкционных регионов", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void g(String rootKey) {
            // Стандартный способ загрузки настроек из XML
            setPreferencesFromResource(R.xml.settings, rootKey);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            // Lets the preference list receive system window insets so it is not drawn under the
            // status or navigation bar.
            view.setFitsSystemWindows(true);
            return view;
        }

        @Override
        public void h(DialogPreference preference) {
            // TagsPreference and StereoBalancePreference get their own dialog fragments. Every
            // other DialogPreference falls through to the super implementation.
            PreferenceDialogFragmentCompat dialogFragment = null;
            if (preference instanceof TagsPreference) {
                dialogFragment = new TagsPreferenceFragment();
                Bundle args = new Bundle(1);
                // PreferenceDialogFragmentCompat locates its preference by the "key" argument
                // together with the target fragment, so both must be set before show.
                args.putString("key", preference.l);
                dialogFragment.setArguments(args);
            } else if (preference instanceof StereoBalancePreference) {
                dialogFragment = new BalancePreferenceFragment();
                Bundle args = new Bundle(1);
                args.putString("key", preference.l);
                dialogFragment.setArguments(args);
            }
            if (dialogFragment != null) {
                dialogFragment.setTargetFragment(this, 0);
                // Shown with a null tag in the parent fragment manager, so repeated taps can stack
                // several dialogs.
                dialogFragment.show(getParentFragmentManager(), null);
            } else {
                super.h(preference);
            }
        }

        @Override
        public synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only RESULT_OK with request code 101 is handled. Any other result is ignored without
            // a message. The result is expected to carry a RESULT_PATH extra.
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 101) {
                    String resPath = data.getStringExtra("RESULT_PATH");
                    // A picked "/storage" is stored as "/"; any other path, e.g.
                    // "/storage/emulated/0", is stored unchanged.
                    if (resPath.equals("/storage")) resPath = "/"; // special case
                    Prefs.setString("prefHomeDir", resPath);
                    // Logs both the stored value and the raw extra, which differ only in the
                    // "/storage" case.
                    String logMsg = "Set home dir to " + Prefs.prefs.get("prefHomeDir") + " using "
                            + data.getStringExtra("RESULT_PATH");
                    Log.d("TeldeFen", logMsg);
                }
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Preferences are written out whenever the fragment is destroyed, including on
            // rotation. A detach/attach from removeFromManager does not destroy it and so does not
            // save. getActivity() is still set at this point.
            FPService.savePreferences(getActivity());
        }
    }
}
