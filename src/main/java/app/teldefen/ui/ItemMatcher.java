/*
 * Tells RecyclerView's DiffUtil how two lists of string keys line up. List sizes come from the two
 * lists, and rows match when the keys at both indexes are equal strings.
 */
package app.teldefen.ui;

import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;

public final class ItemMatcher extends DiffUtil.Callback {

    public final ArrayList leftItems;
    public final ArrayList rightItems;
    public final boolean compareItems;

    public ItemMatcher(ArrayList left, ArrayList right, boolean compare) {
        leftItems = left;
        rightItems = right;
        compareItems = compare;
    }

    public final boolean matchesAt(int leftIndex, int rightIndex) {
        // With compareItems set, an empty list or an index past either end, no rows match, so
        // DiffUtil treats those rows as removed and inserted.
        if (!compareItems && !leftItems.isEmpty() && !rightItems.isEmpty() && leftIndex < leftItems.size() && rightIndex < rightItems.size()) {
            return ((String) leftItems.get(leftIndex)).equals(rightItems.get(rightIndex));
        }
        return false;
    }

    @Override
    public final int getOldListSize() {
        return leftItems.size();
    }

    @Override
    public final int getNewListSize() {
        return rightItems.size();
    }

    @Override
    public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return matchesAt(oldItemPosition, newItemPosition);
    }

    /**
     * Always false: a kept row is bound again, since its track may have new tags under the same
     * key.
     */
    @Override
    public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return false;
    }
}
