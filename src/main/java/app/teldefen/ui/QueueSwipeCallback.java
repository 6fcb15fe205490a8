package app.teldefen.ui;

import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.teldefen.QueueActivity;
import com.teldefen.R;

import res.DrawableIds;
import touchhelper.TouchHelperIds;
import viewsupport.ViewHelper;

public final class QueueSwipeCallback extends androidx.recyclerview.widget.c0_2 {

    public final QueueActivity activity;

    public QueueSwipeCallback(final QueueActivity act) {
        this.activity = act;
        a = -1;
    }

    @Override
    public final void e(final Canvas canvas, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        Typeface font = Typeface.SANS_SERIF;
        final int top = 0;
        final int bottom = 0;
        int[] padding = new int[]{top, bottom, 0};
        int[] iconPadding = new int[]{0, 0, 0};
        // 16 dp converted to pixels (unit 1 is TypedValue.COMPLEX_UNIT_DIP); an icon is drawn only
        // once the swipe passes this distance.
        int iconMargin = (int) TypedValue.applyDimension(1, 16.0f, recyclerView.getContext().getResources().getDisplayMetrics());

        // Backgrounds and icons are drawn only for action state 1; every state still gets the
        // translation below.
        if (actionState != 1) {
            // Do nothing
        } else {
            try {
                if (dX > 0.0f) {
                    View itemView = viewHolder.itemView;
                    // Clip to the strip uncovered by the swipe, so the icon is cut off while the
                    // swipe is still narrower than it.
                    canvas.clipRect(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + (int) dX, itemView.getBottom());
                    if (dX > iconMargin) {
                        Drawable moveIcon = recyclerView.getContext().getDrawable(R.drawable.menu_file_move);
                        if (moveIcon != null) {
                            int halfIconHeight = moveIcon.getIntrinsicHeight() / 2;
                            int itemHeight = itemView.getBottom() - itemView.getTop();
                            // Centres the icon vertically: a 120 px item with a 48 px icon gives a
                            // top offset of 60 - 24 = 36.
                            int iconTop = itemView.getTop() + (itemHeight / 2 - halfIconHeight);
                            moveIcon.setBounds(itemView.getLeft() + iconMargin + iconPadding[1], iconTop
                                    , itemView.getLeft() + iconMargin + iconPadding[1] + moveIcon.getIntrinsicWidth(), iconTop + moveIcon.getIntrinsicHeight());
                            moveIcon.draw(canvas);
                        }
                    }
                } else if (dX < 0.0f) {
                    final View itemView = viewHolder.itemView;
                    canvas.clipRect(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());

                    // Only the leftward swipe paints a background; the rightward one draws just
                    // the icon.
                    ColorDrawable background = new ColorDrawable(0xff111155);
                    background.setBounds(itemView.getRight() + (int) dX, itemView.getTop() + padding[top]
                            , itemView.getRight() - padding[1], itemView.getBottom() - padding[2]);
                    background.draw(canvas);
                    itemView.getRight();
                    if (dX < -iconMargin) {
                        Drawable deleteIcon = recyclerView.getContext().getDrawable(R.drawable.menu_file_move);
                        if (deleteIcon != null) {
                            final int halfIconHeight = deleteIcon.getIntrinsicHeight() / 2;
                            final int itemHeight = itemView.getBottom() - itemView.getTop();
                            final int iconTop = itemView.getTop() + (itemHeight / 2 - halfIconHeight);
                            // Width is taken as twice the half height, so the icon is laid out as
                            // a square, right-aligned iconMargin from the edge.
                            deleteIcon.setBounds(itemView.getRight() - iconMargin - padding[1] - halfIconHeight * 2, iconTop
                                    , itemView.getRight() - iconMargin - padding[1], iconTop + deleteIcon.getIntrinsicHeight());
                            deleteIcon.draw(canvas);
                        }
                    }
                }
            } catch (Exception e) {
                // Drawing errors are only logged, so the translation below is still applied.
                String tag = DrawableIds.class.getName();
                String message = e.getMessage();
                Log.e(tag, message);
            }
        }
        View itemView = viewHolder.itemView;
        // Lift the active item above its siblings and remember its previous elevation
        if (isCurrentlyActive && itemView.getTag(TouchHelperIds.item_touch_helper_previous_elevation) == null) {
            float elevation = ViewHelper.getElevation(itemView);
            float z1 = 0.0f;
            int childCount = recyclerView.getChildCount();

            // Take the highest elevation among the other children so the active item ends 1 above
            // all of them.
            for (int i = 0; i < childCount; ++i) {
                View child = recyclerView.getChildAt(i);
                float otherChildElevation;
                if (child != itemView && (otherChildElevation = ViewHelper.getElevation(child)) > z1) {
                    z1 = otherChildElevation;
                }
            }

            ViewHelper.setElevation(itemView, z1 + 1.0f);
            // The stored value also marks the item as already lifted, so the loop runs once per
            // drag, not every frame.
            itemView.setTag(TouchHelperIds.item_touch_helper_previous_elevation, elevation);
        }

        // Applied in every action state, including those where nothing is drawn.
        itemView.setTranslationX(dX);
        itemView.setTranslationY(dY);
    }
}
