package app.teldefen.ui;

import android.content.SharedPreferences;

/**
 * Boolean preference. The inherited string fields are not used by its getters.
 */
public final class BooleanPref extends StringPref {

    public Boolean value2;
    public final Boolean defaultValue2;

    public BooleanPref(boolean defVal) {
        this.defaultValue2 = defVal;
        this.kind = 2;
    }


    /**
     * Fills value2 only. A non-boolean value stored under key makes getBoolean throw
     * ClassCastException.
     */
    @Override
    public void loadValue(SharedPreferences settings, String key) {
        value2 = settings.getBoolean(key, defaultValue2);
    }

}
