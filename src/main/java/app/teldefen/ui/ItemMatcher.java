package app.teldefen.ui;

import java.util.ArrayList;

public final class ItemMatcher {

    public final ArrayList leftItems;
    public final ArrayList rightItems;
    public final boolean compareItems;

    public ItemMatcher(ArrayList left, ArrayList right, boolean compare) {
        leftItems = left;
        rightItems = right;
        compareItems = compare;
    }

    /**
     * True only when compareItems is false and both indices are below their list sizes. Negative
     * indices are not checked.
     */
    public final boolean matchesAt(int leftIndex, int rightIndex) {
        if (!compareItems && !leftItems.isEmpty() && !rightItems.isEmpty() && leftIndex < leftItems.size() && rightIndex < rightItems.size()) {
            return ((String) leftItems.get(leftIndex)).equals(rightItems.get(rightIndex));
        }
        return false;
    }
}
