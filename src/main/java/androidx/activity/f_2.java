/*
 * Saves state for one of two targets, selected by the kind code given at construction.
 */
package androidx.activity;

import android.os.Bundle;

import androidx.lifecycle.j0_2;

import state.StateProvider;

public final class f_2 implements StateProvider {
    public final int a;
    public final Object b;

    public f_2(int kind, Object target) {
        this.a = kind;
        this.b = target;
    }

    @Override
    public final Bundle saveState() {
        // Kind 0 requires target to be a ComponentActivity; any other kind requires a j0_2,
        // otherwise the cast throws ClassCastException.
        switch (this.a) {
            case 0:
                return ComponentActivity.b((ComponentActivity) this.b);
            default:
                return j0_2.a((j0_2) this.b);
        }
    }
}
