package app.teldefen.ui;

import android.widget.CompoundButton;

import com.teldefen.CustomCheckListPreference;

/**
 * Stores a menu-button checkbox in its preference and rejects any check that would make more than
 * four buttons required.
 */
public final class MenuCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final CheckRowHolder holder;
    public final int position;

    public MenuCheckListener(CheckRowHolder checkRowHolder, int i) {
        holder = checkRowHolder;
        position = i;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        String prefName = null;
        String value = ((CustomCheckListPreference) holder.adapter.preference).entryValues[position].toString();
        value.getClass();
        switch (value) {
            case "repeat":
                prefName = "prefMenuReqRepeat";
                break;
            case "home":
                prefName = "prefMenuReqHome";
                break;
            case "sort":
                prefName = "prefMenuReqSort";
                break;
            case "sleep":
                prefName = "prefMenuReqSleep";
                break;
            case "speed":
                prefName = "prefMenuReqSpeed";
                break;
            case "equalizer":
                prefName = "prefMenuReqEq";
                break;
            case "shuffle":
                prefName = "prefMenuReqShuffle";
                break;
            case "stopstart":
                prefName = "prefMenuReqStopStart";
                break;
            // Unknown entry values store nothing.
            default:
                prefName = null;
                break;
        }
        if (prefName != null) {
            Prefs.setBoolean(prefName, isChecked);
        }
        // Unchecking can only lower the count, so the limit is tested only when a box is checked.
        if (isChecked) {
            boolean booleanPrefValue = Prefs.getBoolean("prefMenuReqHome");
            int sortCount = 0;
            int homeCount = booleanPrefValue ? 1 : 0;

            boolean booleanPrefValue2 = Prefs.getBoolean("prefMenuReqRepeat");
            int repeatCount = booleanPrefValue2 ? 1 : 0;

            boolean booleanPrefValue3 = Prefs.getBoolean("prefMenuReqShuffle");
            int shuffleCount = booleanPrefValue3 ? 1 : 0;

            boolean booleanPrefValue4 = Prefs.getBoolean("prefMenuReqStopStart");
            int stopStartCount = booleanPrefValue4 ? 1 : 0;

            boolean booleanPrefValue5 = Prefs.getBoolean("prefMenuReqEq");
            int eqCount = booleanPrefValue5 ? 1 : 0;

            boolean booleanPrefValue6 = Prefs.getBoolean("prefMenuReqSleep");
            int sleepCount = booleanPrefValue6 ? 1 : 0;

            boolean booleanPrefValue7 = Prefs.getBoolean("prefMenuReqSpeed");
            int speedCount = booleanPrefValue7 ? 1 : 0;

            boolean booleanPrefValue8 = Prefs.getBoolean("prefMenuReqSort");
            if (booleanPrefValue8) {
                sortCount = 1;
            }
            // At most four menu buttons may be required at once
            if (homeCount + repeatCount + shuffleCount + stopStartCount + eqCount + sleepCount + speedCount + sortCount > 4) {
                // The new value is already stored, so a fifth check counts itself (total 5) and is
                // undone. setChecked(false) fires this listener again with isChecked false.
                CheckRowHolder checkRowHolder = holder;
                checkRowHolder.checkBox.setChecked(false);
                Prefs.setBoolean(prefName, false);
            }
        }
    }
}
