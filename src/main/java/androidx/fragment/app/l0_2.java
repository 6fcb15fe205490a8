package androidx.fragment.app;

import androidx.activity.OnBackPressedCallback;

import app.teldefen.ui.Prefs;

import com.teldefen.TeldeFenActivity;

/**
 * The main screen's back handler: back goes up one folder, or leaves the screen at once when
 * prefBackButtonExit ("Back button leaves the app") is on.
 */
public final class l0_2 extends OnBackPressedCallback {
    public final TeldeFenActivity activity;

    public l0_2(TeldeFenActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        activity.goBack(Prefs.getBoolean("prefBackButtonExit"));
    }
}
