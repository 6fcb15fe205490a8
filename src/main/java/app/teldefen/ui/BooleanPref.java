package app.teldefen.ui;

import android.content.SharedPreferences;

/**
 * Boolean preference. The inherited string fields are not used by its getters.
 */
public final class BooleanPref extends StringPref {

    public Boolean booleanValue;
    public final Boolean defaultBooleanValue;

    public BooleanPref(boolean defVal) {
        this.defaultBooleanValue = defVal;
        this.kind = 2;
    }


    /**
     * Fills booleanValue only. A non-boolean value stored under key makes getBoolean throw
     * ClassCastException.
     */
    @Override
    public void loadValue(SharedPreferences settings, String key) {
        booleanValue = settings.getBoolean(key, defaultBooleanValue);
    }

}
