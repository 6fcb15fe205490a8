/*
 * On the first click, sets the clicked view's layout width to MATCH_PARENT. After that, widened
 * stays true and later clicks do nothing.
 */
package app.teldefen.ui;

import android.view.View;
import android.view.ViewGroup;

public final class FullWidthClickListener implements View.OnClickListener {

    public boolean widened = false;

    @Override
    public void onClick(final View view) {
        if (!this.widened) {
            this.widened = true;
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        }
    }
}
