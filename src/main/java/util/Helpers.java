package util;

import android.database.Cursor;

import app.teldefen.ui.Prefs;

import com.teldefen.Settings;

/** Small string, cursor and settings helpers that several classes share. */
public final class Helpers {

    public static String withPrefix(Object value, String prefix) {
        return prefix + value;
    }

    public static String childPath(String folder, String name) {
        return folder + "/" + name;
    }

    public static String concat(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static void close(Cursor cursor) {
        cursor.close();
    }

    /** Stores a settings checkbox under its Prefs key and redraws the settings screen. */
    public static void storeCheckbox(boolean checked, String key, Settings.SettingsFragment settings) {
        Prefs.setBoolean(key, checked);
        settings.rebuildView();
    }
}
