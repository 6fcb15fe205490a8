/*
 * Wraps a ComponentActivity as a Producer whose produce call reports the activity fully drawn.
 */
package androidx.activity;

import functions.Producer;

public final class e_2 implements Producer {
    public final ComponentActivity a;

    public e_2(ComponentActivity componentActivity) {
        this.a = componentActivity;
    }

    @Override
    public final Object produce() {
        int value = ComponentActivity.a_3;
        this.a.reportFullyDrawn();
        // Nothing useful is produced; callers always receive null.
        return null;
    }
}
