package app.teldefen.ui;

import android.content.SharedPreferences;

/**
 * Integer preference. The inherited string fields are not used by its getters.
 */
public final class IntPref extends StringPref {
    public Integer intValue = null;
    public final Integer defaultIntValue;

    public IntPref(int defVal) {
        this.defaultIntValue = defVal;
        this.kind = 1;
    }


    /**
     * Fills intValue only. A non-int value stored under key makes getInt throw ClassCastException.
     */
    @Override
    public void loadValue(SharedPreferences settings, String key) {
        intValue = settings.getInt(key, defaultIntValue);
    }

}
