/*
 * Holds the icon, label and root view of one action-drawer item row for the adapter to fill. At
 * construction it sets the icon's end margin from the drawer's v, so every item row built for a
 * drawer gets the same spacing.
 */
package app.drawer;

import android.support.wearable.view.drawer.WearableActionDrawer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.u1_2;

import wearable.R;

public final class ActionDrawerItemHolder extends u1_2 {

    public final ImageView iconView;
    public final TextView labelView;
    public final View rootView;

    public ActionDrawerItemHolder(WearableActionDrawer actionDrawer, View itemView) {
        super(itemView);
        rootView = itemView;
        iconView = itemView.findViewById(R.id.wearable_support_action_drawer_item_icon);
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) iconView.getLayoutParams();
        layoutParams.setMarginEnd(actionDrawer.v);
        labelView = itemView.findViewById(R.id.wearable_support_action_drawer_item_text);
    }
}
