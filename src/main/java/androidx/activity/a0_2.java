/*
 * Holds fixed integer resource identifiers as static constants for use elsewhere in this package.
 */
package androidx.activity;

public abstract class a0_2 {
    public static final int report_drawn = 2131362270;
    public static final int view_tree_on_back_pressed_dispatcher_owner = 2131362448;
}
