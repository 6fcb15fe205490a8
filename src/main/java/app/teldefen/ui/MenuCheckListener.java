/*
 * Stores one menu-button checkbox of a CustomCheckListPreference as its own boolean preference and
 * caps how many may be on. The row's entry value picks the preference key. After a check, all
 * eight keys are read again, and a check that brings the count above four is undone.
 */
package app.teldefen.ui;

import android.widget.CompoundButton;

import com.teldefen.CustomCheckListPreference;

public final class MenuCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final CheckRowHolder holder;
    public final int position;

    public MenuCheckListener(CheckRowHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        String prefName = null;
        // The entry value at this row's position names the button; an unknown value gives no key,
        // so nothing is stored for it.
        String value = ((CustomCheckListPreference) holder.adapter.preference).entryValues[position].toString();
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
            default:
                prefName = null;
                break;
        }
        if (prefName != null) {
            Prefs.setBoolean(prefName, isChecked);
        }
        // Only a check can raise the count past the limit, so unchecking skips the count.
        if (isChecked) {
            boolean homeRequired = Prefs.getBoolean("prefMenuReqHome");
            int sortCount = 0;
            int homeCount = homeRequired ? 1 : 0;

            boolean repeatRequired = Prefs.getBoolean("prefMenuReqRepeat");
            int repeatCount = repeatRequired ? 1 : 0;

            boolean shuffleRequired = Prefs.getBoolean("prefMenuReqShuffle");
            int shuffleCount = shuffleRequired ? 1 : 0;

            boolean stopStartRequired = Prefs.getBoolean("prefMenuReqStopStart");
            int stopStartCount = stopStartRequired ? 1 : 0;

            boolean eqRequired = Prefs.getBoolean("prefMenuReqEq");
            int eqCount = eqRequired ? 1 : 0;

            boolean sleepRequired = Prefs.getBoolean("prefMenuReqSleep");
            int sleepCount = sleepRequired ? 1 : 0;

            boolean speedRequired = Prefs.getBoolean("prefMenuReqSpeed");
            int speedCount = speedRequired ? 1 : 0;

            boolean sortRequired = Prefs.getBoolean("prefMenuReqSort");
            if (sortRequired) {
                sortCount = 1;
            }
            // At most four menu buttons may be required at once
            if (homeCount + repeatCount + shuffleCount + stopStartCount + eqCount + sleepCount + speedCount + sortCount > 4) {
                // The sum counts the eight stored flags, including the one just saved. For
                // example, with home, repeat, sort and sleep on, checking speed gives 5, which is
                // above 4, so the box is unchecked and its key set back to false.
                holder.checkBox.setChecked(false);
                Prefs.setBoolean(prefName, false);
            }
        }
    }
}
