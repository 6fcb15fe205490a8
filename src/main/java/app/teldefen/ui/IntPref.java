package app.teldefen.ui;

import android.content.SharedPreferences;

/**
 * Integer preference. The inherited string fields are not used by its getters.
 */
public final class IntPref extends StringPref {
    public Integer value3 = null;
    public final Integer defaultValue3;

    public IntPref(int defVal) {
        this.defaultValue3 = defVal;
        this.kind = 1;
    }


    /**
     * Fills value3 only. A non-int value stored under key makes getInt throw ClassCastException.
     */
    @Override
    public void loadValue(SharedPreferences settings, String key) {
        value3 = settings.getInt(key, defaultValue3);
    }

}
