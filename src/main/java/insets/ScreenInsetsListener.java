package insets;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * A window-insets listener set on the root view of a screen:
 * kind 4 for FPEqualizer (owner its virtualizer SeekBar), kind 5 for FileDialog (owner the
 * activity). It pads the root view as the main screen's WindowInsetsHandler does.
 */
public final class ScreenInsetsListener implements OnApplyWindowInsetsListener {
    public final int kind;
    public final Object owner;

    public ScreenInsetsListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        return new WindowInsetsHandler(kind).onApplyWindowInsets(view, windowInsets);
    }
}
