/*
 * Lets the user swipe play-queue rows to the left to remove them. onChildDraw paints a background
 * and an icon in the strip the moving row uncovers. getMovementFlags allows only left swipes with
 * no dragging. onSwiped removes the row from the adapter's list and its track from
 * FPService.queue.
 */
package app.teldefen.ui;

import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.teldefen.FPService;
import com.teldefen.QueueActivity;
import com.teldefen.R;


public final class QueueSwipeCallback extends ItemTouchHelper.Callback {

    public final QueueActivity activity;

    public QueueSwipeCallback(final QueueActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChildDraw(final Canvas canvas, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        // padding[0], padding[1] and padding[2] shift the background's top, right and bottom edges
        // inward, and padding[1] also shifts the delete icon. All are 0, so the background fills
        // the whole uncovered strip. iconPadding[1] would shift the move icon to the right.
        final int top = 0;
        final int bottom = 0;
        int[] padding = new int[]{top, bottom, 0};
        int[] iconPadding = new int[]{0, 0, 0};
        // 16 dp converted to pixels; an icon is drawn only once the swipe passes this distance.
        int iconMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, recyclerView.getContext().getResources().getDisplayMetrics());

        // Backgrounds and icons are drawn only while swiping; every state still gets the
        // translation below.
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Do nothing
        } else {
            try {
                if (dX > 0.0f) {
                    View itemView = viewHolder.itemView;
                    // Clipping to the strip between the row's left edge and left + dX keeps the
                    // drawing out of the rest of the list.
                    canvas.clipRect(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + (int) dX, itemView.getBottom());
                    // At a display density of 2.0, iconMargin is 32 px, so no icon appears until
                    // the row has moved more than 32 px.
                    if (dX > iconMargin) {
                        Drawable moveIcon = recyclerView.getContext().getDrawable(R.drawable.menu_file_move);
                        if (moveIcon != null) {
                            int halfIconHeight = moveIcon.getIntrinsicHeight() / 2;
                            int itemHeight = itemView.getBottom() - itemView.getTop();
                            // The icon is centred vertically. For a row from 100 to 200 and a 48
                            // px icon, half height is 24 and iconTop is 100 + 50 - 24 = 126, so
                            // the icon spans 126 to 174. Its left edge sits iconMargin in from the
                            // row's left edge.
                            int iconTop = itemView.getTop() + (itemHeight / 2 - halfIconHeight);
                            moveIcon.setBounds(itemView.getLeft() + iconMargin + iconPadding[1], iconTop
                                    , itemView.getLeft() + iconMargin + iconPadding[1] + moveIcon.getIntrinsicWidth(), iconTop + moveIcon.getIntrinsicHeight());
                            moveIcon.draw(canvas);
                        }
                    }
                } else if (dX < 0.0f) {
                    final View itemView = viewHolder.itemView;
                    // dX is negative here, so right + dX is the left edge of the uncovered strip.
                    // A -120 px swipe of a row ending at 1080 clips to 960 through 1080.
                    canvas.clipRect(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());

                    ColorDrawable background = new ColorDrawable(0xff111155);
                    background.setBounds(itemView.getRight() + (int) dX, itemView.getTop() + padding[0]
                            , itemView.getRight() - padding[1], itemView.getBottom() - padding[2]);
                    background.draw(canvas);
                    if (dX < -iconMargin) {
                        Drawable deleteIcon = recyclerView.getContext().getDrawable(R.drawable.menu_delete);
                        if (deleteIcon != null) {
                            final int halfIconHeight = deleteIcon.getIntrinsicHeight() / 2;
                            final int itemHeight = itemView.getBottom() - itemView.getTop();
                            final int iconTop = itemView.getTop() + (itemHeight / 2 - halfIconHeight);
                            // The delete icon's right edge sits iconMargin in from the row's right
                            // edge. Its width is taken as twice its half height, so a 48 px icon
                            // gets a 48 px box, and an odd height loses one pixel.
                            deleteIcon.setBounds(itemView.getRight() - iconMargin - padding[1] - halfIconHeight * 2, iconTop
                                    , itemView.getRight() - iconMargin - padding[1], iconTop + deleteIcon.getIntrinsicHeight());
                            deleteIcon.draw(canvas);
                        }
                    }
                }
            } catch (Exception e) {
                // Drawing errors are caught and logged under the class name. The translation call
                // below still runs.
                String tag = QueueSwipeCallback.class.getName();
                String message = e.getMessage();
                Log.e(tag, message);
            }
        }
        // The library lifts the active item above its siblings and moves it by dX and dY, in every
        // action state.
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Rows are only swiped, to the left.
     */
    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(0, ItemTouchHelper.LEFT);
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false means no drag reorders rows; none can start anyway, since the drag flags
        // are 0.
        return false;
    }

    /**
     * Removes the swiped row from the shown list and its track from the play queue.
     */
    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The row is removed from the adapter's list first, then the same object is removed from
        // FPService.queue (its first equal entry). Only then is RecyclerView told, so the list and
        // the notified position agree.
        QueueAdapter adapter = (QueueAdapter) activity.recyclerView.getAdapter();
        int position = viewHolder.getAdapterPosition();
        Object track = adapter.items.remove(position);
        FPService.queue.remove(track);
        adapter.notifyItemRemoved(position);
    }
}
