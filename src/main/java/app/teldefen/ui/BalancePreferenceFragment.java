/*
 * Shows a seek bar dialog for the stereo balance preference. The stored value is loaded into the
 * bar when the dialog view is bound. It is saved back, and the player's volume reapplied, only
 * when the dialog closes with a positive result.
 */
package app.teldefen.ui;

import android.view.View;
import android.widget.SeekBar;

import com.teldefen.FPService;
import com.teldefen.R;

public class BalancePreferenceFragment extends androidx.preference.PreferenceDialogFragmentCompat {
    public SeekBar balanceSeekBar;

    // The stored balance ranges around 0, the seek bar starts at 0, hence the offset of 5
    @Override
    public final void onBindDialogView(View view) {
        balanceSeekBar = (SeekBar) view.findViewById(R.id.balanceSeekBar);
        balanceSeekBar.setProgress(Prefs.getInt("prefStereoBalance") + 5);
        balanceSeekBar.setOnSeekBarChangeListener(new EmptySeekBarListener());
    }

    @Override
    public final void onDialogClosed(boolean finish) {
        if (finish) {
            // Reverses the offset from binding, so a progress of 7 is saved as 2.
            Prefs.setInt("prefStereoBalance", (this.balanceSeekBar.getProgress() - 5));
            if (FPService.mediaPlayer != null) {
                FPService.mediaPlayer.setFullVolume("on dialog closed");
            }
        }
    }
}
