package android.support.v4.media;

import android.database.Cursor;

import app.teldefen.ui.Prefs;

import com.teldefen.Settings;

/** The program's string and cursor helpers that the optimiser outlined under this name. */
public final class g_2 {

    public static String f(Object value, String prefix) {
        return prefix + value;
    }

    public static String h(String folder, String name) {
        return folder + "/" + name;
    }

    public static String j(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static void p(Cursor cursor) {
        cursor.close();
    }

    /** Stores a settings checkbox under its Prefs key and redraws the settings screen. */
    public static void r(boolean checked, String key, Settings.SettingsFragment settings) {
        Prefs.setBoolean(key, checked);
        settings.rebuildView();
    }
}
