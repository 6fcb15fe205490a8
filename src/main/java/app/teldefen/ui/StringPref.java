/*
 * Holds one string preference's default and current value. kind is 0 here, 1 in IntPref and 2 in
 * BooleanPref.
 */
package app.teldefen.ui;

import android.content.SharedPreferences;

public class StringPref {
    public String value;
    public String defaultValue;
    public short kind = 0;

    public StringPref() {
    }

    public StringPref(String defVal) {
        this.defaultValue = defVal;
    }

    public void loadValue(SharedPreferences settings, String key) {
        value = settings.getString(key, defaultValue);
    }
}
