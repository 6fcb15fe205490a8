/*
 * Listens for context availability and forwards each notification to a static ComponentActivity
 * hook.
 */
package androidx.activity;

import android.content.Context;

import contexts.ContextListener;

public final class g_2 implements ContextListener {
    public final ComponentActivity a;

    public g_2(ComponentActivity componentActivity) {
        this.a = componentActivity;
    }

    @Override
    public final void onContextAvailable(Context context) {
        // The supplied context is ignored; only the stored activity is passed on.
        ComponentActivity.a(this.a);
    }
}
