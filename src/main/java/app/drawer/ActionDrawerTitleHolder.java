/*
 * Holds the root and title text view of the drawer's title row, which the adapter pads and fills
 * with the drawer's B.
 */
package app.drawer;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.u1_2;

import wearable.R;

public final class ActionDrawerTitleHolder extends u1_2 {

    public final View rootView;
    public final TextView titleView;

    public ActionDrawerTitleHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
        this.titleView = itemView.findViewById(R.id.wearable_support_action_drawer_title);
    }
}
