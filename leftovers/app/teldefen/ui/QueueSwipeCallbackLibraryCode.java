// Library code moved out of src/main/java/app/teldefen/ui/QueueSwipeCallback.java and kept out of the build: ItemTouchHelper.Callback's mCachedMaxScrollSpeed initialiser and the inlined ItemTouchUIUtilImpl.onDraw (now super.onChildDraw).
import touchhelper.TouchHelperIds;
import viewsupport.ViewHelper;

        a = -1;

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
