/*
 * Routes every back press on the main screen to TeldeFenActivity.goBack, together with the current
 * exit preference.
 */
package app.teldefen.ui;

import androidx.activity.OnBackPressedCallback;

import com.teldefen.TeldeFenActivity;

/**
 * The main screen's back handler: back goes up one folder, or leaves the screen at once when
 * prefBackButtonExit ("Back button leaves the app") is on.
 */
public final class MainBackCallback extends OnBackPressedCallback {
    public final TeldeFenActivity activity;

    public MainBackCallback(TeldeFenActivity activity) {
        // true enables the callback from the start, so it takes each back press while it is
        // registered.
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        // The preference is read on every press, so a change takes effect without recreating the
        // callback.
        activity.goBack(Prefs.getBoolean("prefBackButtonExit"));
    }
}
