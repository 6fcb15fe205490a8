/*
 * Shows the drawer's menu as a list of rows, with one extra title row first when the drawer's B is
 * non-null. The count and view-type methods read B on every call, so a title row exists only while
 * B is set. The create method builds a title or item holder according to the view type. Binding
 * then maps each position back to a menu index and applies padding values taken from the drawer's
 * fields.
 */
package app.drawer;

import android.graphics.drawable.Drawable;
import android.support.wearable.view.drawer.WearableActionDrawer;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.q0_2;
import androidx.recyclerview.widget.u1_2;

import app.teldefen.ui.ProEntryClickListener;

import wearable.R;

public final class ActionDrawerAdapter extends q0_2 {

    public final WearableActionDrawer drawer;
    public final ProEntryClickListener clickListener;
    public final Menu menu;

    public ActionDrawerAdapter(WearableActionDrawer drawer) {
        // One listener instance is shared by every item row created in g(); title rows never get a
        // click listener.
        this.clickListener = new ProEntryClickListener(6, this);
        this.drawer = drawer;
        // The menu reference is taken once, and a() and f() read items through it on every call.
        this.menu = drawer.getMenu();
    }

    @Override
    public final int a() {
        // For example, a menu of 3 items with B set gives 4 rows, and gives 3 rows without it.
        return this.menu.size() + (this.drawer.B != null ? 1 : 0);
    }

    @Override
    public final int c(int position) {
        WearableActionDrawer wearableActionDrawer = this.drawer;
        // Only position 0 with a title present returns type 1. Every other row returns 0, which
        // g() inflates as a menu item.
        return (wearableActionDrawer.B == null || position != 0) ? 0 : 1;
    }

    @Override
    public final void f(u1_2 holder, int position) {
        WearableActionDrawer wearableActionDrawer = this.drawer;
        int left = wearableActionDrawer.r;
        int right = wearableActionDrawer.s;
        int top = wearableActionDrawer.t;
        int bottom = wearableActionDrawer.q;
        // The title row, if present, shifts menu items by one
        int itemIndex = wearableActionDrawer.B != null ? position - 1 : position;
        // A holder of any other class is left unbound.
        if (!(holder instanceof ActionDrawerItemHolder)) {
            if (holder instanceof ActionDrawerTitleHolder) {
                ActionDrawerTitleHolder actionDrawerTitleHolder = (ActionDrawerTitleHolder) holder;
                actionDrawerTitleHolder.rootView.setPadding(left, top, right, bottom);
                actionDrawerTitleHolder.titleView.setText(this.drawer.B);
                return;
            }
            return;
        }
        ActionDrawerItemHolder actionDrawerItemHolder = (ActionDrawerItemHolder) holder;
        ImageView imageView = actionDrawerItemHolder.iconView;
        TextView textView = actionDrawerItemHolder.labelView;
        // Only row 0 gets the drawer's t as top padding, and only the last row gets u as bottom
        // padding. With a title and 3 items, a() is 4, so item rows are positions 1 to 3: each
        // gets p on top, and only position 3 gets u below.
        actionDrawerItemHolder.rootView.setPadding(
                left,
                position == 0 ? top : this.drawer.p,
                right,
                position == a() - 1 ? this.drawer.u : bottom);
        Menu menu = this.menu;
        Drawable icon = menu.getItem(itemIndex).getIcon();
        if (icon != null) {
            // newDrawable().mutate() gives this row its own drawable, so changes to it do not
            // reach other drawables made from the same constant state.
            icon = icon.getConstantState().newDrawable().mutate();
        }
        CharSequence title = menu.getItem(itemIndex).getTitle();
        textView.setText(title);
        textView.setContentDescription(title);
        imageView.setContentDescription(title);
        imageView.setImageDrawable(icon);
    }

    @Override
    public final u1_2 g(ViewGroup viewGroup, int viewType) {
        View view;
        u1_2 holder;
        // Any view type other than 1 is inflated with the item layout and given the shared click
        // listener.
        if (viewType != 1) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.action_drawer_item_view, viewGroup, false);
            holder = new ActionDrawerItemHolder(this.drawer, view);
            view.setOnClickListener(this.clickListener);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.action_drawer_title_view, viewGroup, false);
            holder = new ActionDrawerTitleHolder(view);
        }
        return holder;
    }
}
