package com.google.android.material.search;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * The program's window-insets listener left under this name, set on the root view of a screen:
 * kind 4 for FPEqualizer (owner its virtualizer SeekBar), kind 5 for FileDialog (owner the
 * activity). It pads the root view so the screen's content stays clear of the system bars and the
 * display cutout.
 */
public final class b_2 implements OnApplyWindowInsetsListener {
    public final int kind;
    public final Object owner;

    public b_2(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return WindowInsetsCompat.CONSUMED;
    }
}
