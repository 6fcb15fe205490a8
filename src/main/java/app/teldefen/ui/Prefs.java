/*
 * Holds a static registry of the preference keys, each mapped to a StringPref, BooleanPref or
 * IntPref that carries its default, and offers typed getters and setters over it. A getter returns
 * the stored value if one is set and otherwise the default. A setter only changes the in-memory
 * object. A key must be registered in the static initializer with the matching class, or the
 * lookup or cast fails.
 */
package app.teldefen.ui;

import java.util.HashMap;

public abstract class Prefs {
    /**
     * This cast works for any key, since all three classes extend StringPref. For BooleanPref and
     * IntPref entries, however, value and defaultValue both stay null unless setString is called,
     * so this returns null for them.
     */
    public static String getString(String key) {
        // An unregistered key gives null from the map, and reading pv.value then throws
        // NullPointerException.
        StringPref pv = (StringPref) prefs.get(key);
        return pv.value != null ? pv.value : pv.defaultValue;
    }

    /**
     * Throws ClassCastException for a key registered as StringPref or IntPref. For example,
     * getBoolean("prefAnimEnable") fails, because that key holds a StringPref.
     */
    public static Boolean getBoolean(String key) {
        BooleanPref pv = (BooleanPref) prefs.get(key);
        return pv.booleanValue != null ? pv.booleanValue : pv.defaultBooleanValue;
    }

    /**
     * For example, prefEqPreset gives -1 until setInt stores a value, which EqPresetSelectListener
     * does with the spinner position minus one.
     */
    public static Integer getInt(String key) {
        IntPref pv = (IntPref) prefs.get(key);
        return pv.intValue != null ? pv.intValue : pv.defaultIntValue;
    }

    /**
     * Nothing here writes to SharedPreferences, so the change lasts only as long as this object
     * does.
     */
    public static void setString(String key, String value) {
        StringPref pv = (StringPref) prefs.get(key);
        pv.value = value;
    }

    public static void setBoolean(String key, Boolean value) {
        BooleanPref pv = (BooleanPref) prefs.get(key);
        pv.booleanValue = value;
    }

    /**
     * Passing null clears the stored value, so getInt falls back to the default again. The same
     * holds for setString and setBoolean.
     */
    public static void setInt(String key, Integer value) {
        IntPref pv = (IntPref) prefs.get(key);
        pv.intValue = value;
    }

    // every known preference key with its type and default value
    public static final HashMap prefs = new HashMap();

    static {
        // Some switches are StringPref with "on" or "off" defaults, such as prefAnimEnable and the
        // two equalizer flags that EqToggleListener writes. Others are BooleanPref, so callers
        // must use the getter that matches each key's class.
        prefs.put("prefAnimEnable", new StringPref("on"));
        prefs.put("prefAllowDeleting", new StringPref("off"));
        prefs.put("prefAutoPlayNextFolder", new BooleanPref(false));

        prefs.put("prefCrossFadeOffset", new IntPref(0));
        prefs.put("prefCrossFadeStyle", new IntPref(0));
        prefs.put("prefCrossFadeSkip", new IntPref(0));

        prefs.put("prefDefFileSort", new IntPref(0));
        prefs.put("prefDuckNavVoice", new StringPref("0.15f"));

        prefs.put("prefEqBass", new IntPref(0));
        prefs.put("prefEqBassEnable", new StringPref("off"));
        prefs.put("prefEqEnable", new StringPref("on"));
        // The default of -1 matches spinner position 0 in EqPresetSelectListener, which stands for
        // the custom band levels.
        prefs.put("prefEqPreset", new IntPref(-1));
        prefs.put("prefEqVirt", new IntPref(0));
        prefs.put("prefEqVirtEnable", new StringPref("off"));

        prefs.put("prefHomeDir", new StringPref("/"));

        prefs.put("prefKeepScreenUnlocked", new StringPref("on"));
        prefs.put("prefLargeFontEnable", new BooleanPref(false));
        prefs.put("prefFontSize", new IntPref(0));
        prefs.put("prefPlayOnHeadphonesConnect", new BooleanPref(false));
        prefs.put("prefPlayOnBTHeadphonesConnect", new BooleanPref(false));

        prefs.put("prefStopOnBTHeadphonesDisconnect", new BooleanPref(true));
        prefs.put("prefPauseOnAFLoss", new BooleanPref(false));
        prefs.put("prefSaveTrackPosEnable", new BooleanPref(true));
        prefs.put("prefShufflePopup", new StringPref("Ask"));
        prefs.put("prefSkipByVolumeKey", new StringPref("off"));
        prefs.put("prefSleepTimer", new IntPref(0));
        prefs.put("prefSpeed", new IntPref(100));
        prefs.put("prefSpeedCustom", new IntPref(-1));
        prefs.put("prefStartInHomeDir", new StringPref("off"));
        prefs.put("prefStopOnHeadphonesConnect", new BooleanPref(true));
        prefs.put("prefStopOnPowerLoss", new BooleanPref(false));
        prefs.put("prefStartOnPowerOn", new BooleanPref(false));

        prefs.put("prefTagsEnable", new StringPref("on"));
        prefs.put("prefUILayout", new IntPref(0));
        prefs.put("prefUseAlbumArt", new BooleanPref(true));
        prefs.put("prefUseExternalEq", new BooleanPref(false));
        prefs.put("prefExtCardPermSetFor", new StringPref(""));

        prefs.put("prefGaplessEnable", new BooleanPref(false));
        prefs.put("prefPlayOnBootEnable", new BooleanPref(false));
        prefs.put("prefPlayOnStartEnable", new BooleanPref(false));
        prefs.put("prefSkipByDefault", new IntPref(0));
        prefs.put("prefMenuBottomEnable", new BooleanPref(false));

        prefs.put("prefMenuTopFixed", new BooleanPref(false));
        prefs.put("prefSkipSeconds", new IntPref(15));

        prefs.put("prefMenuReqHome", new BooleanPref(true));
        prefs.put("prefMenuReqRepeat", new BooleanPref(false));
        prefs.put("prefMenuReqShuffle", new BooleanPref(true));
        prefs.put("prefMenuReqStopStart", new BooleanPref(true));

        prefs.put("prefMenuReqEq", new BooleanPref(false));
        prefs.put("prefMenuReqSort", new BooleanPref(false));
        prefs.put("prefMenuReqSleep", new BooleanPref(false));
        prefs.put("prefMenuReqSpeed", new BooleanPref(false));

        prefs.put("prefStereoBalance", new IntPref(0));
        prefs.put("prefBackButtonExit", new BooleanPref(false));
        prefs.put("prefIgnoreNomedia", new BooleanPref(false));

        prefs.put("prefReplayGain", new BooleanPref(false));
        prefs.put("prefShowParentWithArtist", new BooleanPref(false));
        prefs.put("prefSwapArtistTitle", new BooleanPref(false));
        prefs.put("prefDirectActivated", new BooleanPref(false));
        prefs.put("prefRewindInNotification", new BooleanPref(false));
        prefs.put("prefShowAlbumInFolderPlayMode", new BooleanPref(false));
        prefs.put("prefStopOnQueueEnd", new BooleanPref(false));
        prefs.put("prefIsHighContrast", new BooleanPref(false));
        prefs.put("prefContinueAfterLastQueueItem", new BooleanPref(false));
        prefs.put("prefShowRemainingTime", new BooleanPref(false));
        prefs.put("prefShowFolderTime", new BooleanPref(false));
        prefs.put("prefBoostVolume", new BooleanPref(false));
        prefs.put("prefEnableRecent", new BooleanPref(true));
        prefs.put("prefEnableInternalVolume", new BooleanPref(false));
        prefs.put("prefNoPrevInNotification", new BooleanPref(false));
    }
}
