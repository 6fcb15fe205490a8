// Library code moved out of src/main/java/app/drawer/FolderPlaybackHelper.java and kept out of the build: the kinds
// and members that came into FolderPlaybackHelper from library classes (a Rect fraction mapper, CoordinatorLayout's
// window-insets listener, Material's NavigationRailView insets callback, the DrawerLayout and SwipeDismissBehavior
// dismiss commands, lifecycle's InitializerViewModelFactory and a Wear WearableActionDrawer menu listener). Nothing
// in the program constructs these kinds. Lines are unchanged; this file does not compile on its own.
package app.drawer;

import android.graphics.Rect;
import android.graphics.RectF;
import android.support.wearable.view.drawer.WearableActionDrawer;
import android.view.View;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.n0_2;
import androidx.lifecycle.q0_2;
import androidx.lifecycle.t0_2;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.internal.d0_2;
import com.google.android.material.internal.g0_2;
import com.google.android.material.internal.h0_2;
import com.google.android.material.navigationrail.NavigationRailView;
import compat.InsetsListener;
import compat.WindowInsetsData;
import compat.WindowInsetsImpl;
import graphics.InsetValues;
import java.util.Objects;
import action.ViewAction;
import viewmodel.ModelExtras;
import viewmodel.ModelInitializer;

// kind 5: the no-argument constructor
    /**
     * Kind 5 maps fractions onto target, which starts as an empty Rect.
     */
    public FolderPlaybackHelper()
    {
        kind = 5;
        target = new Rect();
    }

// the library members
   @Override
    public WindowInsetsData onApplyWindowInsets(View view, WindowInsetsData insets) {
        // impl is read once here; its isConsumed state gates the child loop below and is checked
        // again for each child.
        WindowInsetsImpl impl = insets.impl;
        // target must be the CoordinatorLayout for this kind; any other object makes the cast
        // throw ClassCastException.
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) target;
        // Insets are stored and a layout is requested only when they change.
        if (!Objects.equals(coordinatorLayout.n, insets)) {
            coordinatorLayout.n = insets;
            // o keeps whether the new top inset is positive, and the setWillNotDraw call below
            // reads it.
            coordinatorLayout.o = insets.getTopInset() > 0;
            // Drawing stays enabled while the top inset is positive or a background is set.
            coordinatorLayout.setWillNotDraw(!coordinatorLayout.o && coordinatorLayout.getBackground() == null);
            // The child loop runs only for unconsumed insets and stops at the first child that
            // fits system windows, has a non-null a in its c_2 layout params, and finds the insets
            // consumed.
            if (!impl.isConsumed()) {
                int childCount = coordinatorLayout.getChildCount();
                for (int index = 0; index < childCount; index++) {
                    View childAt = coordinatorLayout.getChildAt(index);
                    if (childAt.getFitsSystemWindows() && ((androidx.coordinatorlayout.widget.c_2) childAt.getLayoutParams()).a != null && impl.isConsumed()) {
                        break;
                    }
                }
            }
            // Only changed insets reach this point, so dispatching equal insets again requests no
            // new layout.
            coordinatorLayout.requestLayout();
        }
        // The same insets object is returned on every path.
        return insets;
     }

    @Override
    public WindowInsetsData c(View view, WindowInsetsData insets, h0_2 padding) {
        InsetValues insetValues = insets.impl.getInsets(519);
        // target must be the NavigationRailView; g, h and i hold the per-side settings for top,
        // bottom and start.
        NavigationRailView navigationRailView = (NavigationRailView) target;
        // Each side uses its explicit setting when one is set, otherwise the view's
        // fitsSystemWindows.
        boolean booleanValue = navigationRailView.g != null
                ? ((Boolean) navigationRailView.g).booleanValue()
                : navigationRailView.getFitsSystemWindows();
        if (booleanValue) {
            padding.b += insetValues.top;
        }
        boolean booleanValue2 = navigationRailView.h != null
                ? ((Boolean) navigationRailView.h).booleanValue()
                : navigationRailView.getFitsSystemWindows();
        if (booleanValue2) {
            padding.d += insetValues.bottom;
        }
        boolean booleanValue3 = navigationRailView.i != null
                ? ((Boolean) navigationRailView.i).booleanValue()
                : navigationRailView.getFitsSystemWindows();
        if (booleanValue3) {
            // Only the start side takes a horizontal inset; the end padding is left as it was.
            padding.a = d0_2.i(view) ? padding.a + insetValues.right : padding.a + insetValues.left;
        }
        // Fields a, b, c and d are the start, top, end and bottom padding. Example: top 8 with a
        // top inset of 24 and g true gives top 32.
        int start = padding.a;
        int top = padding.b;
        int end = padding.c;
        int bottom = padding.d;
        // The padding is applied relative to layout direction, and the insets are returned
        // unchanged.
        view.setPaddingRelative(start, top, end, bottom);
        return insets;
    }

    @Override
    public boolean swipeDismiss(View view) {
        // Kind 6 treats target as a DrawerLayout; every other kind treats it as a
        // SwipeDismissBehavior.
        switch (this.kind) {
            case 6: {
                DrawerLayout drawerLayout = (DrawerLayout) target;
                // Kind 6 closes the drawer with animation unless its lock mode from g is 2.
                if (DrawerLayout.k(view) && drawerLayout.g(view) != 2) {
                    // true means the view is closed here, so the dismiss is reported as handled.
                    drawerLayout.b(view, true);
                    return true;
                }
                return false;
            }
            default: {
                SwipeDismissBehavior swipeDismissBehavior = (SwipeDismissBehavior) target;
                if (swipeDismissBehavior.w(view)) {
                    // A layout direction of 1 is right-to-left.
                    boolean isRtl = view.getLayoutDirection() == 1;
                    int direction = swipeDismissBehavior.d;
                    int width = view.getWidth();
                    // The sign sets the exit side. In left-to-right layout direction 1 slides
                    // left; in right-to-left layout direction 0 does. For a 300px-wide view the
                    // offset is -300 or +300.
                    if ((direction == 0 && isRtl) || (direction == 1 && !isRtl)) {
                        width = -width;
                    }
                    view.offsetLeftAndRight(width);
                    // The view is moved a full width off its place and hidden before dismissal is
                    // reported.
                    view.setAlpha(0.0f);
                    return true;
                }
                // When w rejects the view it is neither moved nor hidden.
                return false;
            }
        }
    }

    public void mapRect(Rect rect, RectF rectF) {
        // Each edge is mapped on its own. Example: target (100, 0, 300, 400) and fractions (0.25,
        // 0, 0.75, 0.5) give (150, 0, 250, 200).
        rect.set(scaleX(rectF.left), scaleY(rectF.top), scaleX(rectF.right), scaleY(rectF.bottom));
    }

    /**
     * Maps a fraction of target's width to a pixel x. For left 100 and width 200, 0.25 gives
     * round(50 + 100) = 150.
     */
    public int scaleX(float fraction) {
        Rect rect = (Rect) target;
        return Math.round((rect.width() * fraction) + rect.left);
    }

    public int scaleY(float fraction) {
        Rect rect = (Rect) target;
        // Example: top 20 and height 100 with 0.5 give round(50 + 20) = 70.
        return Math.round((rect.height() * fraction) + rect.top);
    }

    @Override
    public q0_2 f(Class cls, ModelExtras extras) {
        n0_2 viewModel = null;
        // target must be a ModelInitializer array. The loop does not stop at a match, so each
        // match creates a fresh n0_2 and the last one is kept.
        for (ModelInitializer initializer : (ModelInitializer[]) target) {
            if (initializer.modelClass.equals(cls)) {
                viewModel = new n0_2();
            }
        }
        // When no initializer's modelClass equals cls, w is called and null is returned.
        if (viewModel != null) {
            return viewModel;
        }
        android.support.v4.media.session.a_2.w("No initializer set for given class " + cls.getName());
        return null;
    }

    public void onItemRemoved(DrawerMenuItem item) {
        // target must be a DrawerMenu whose listener's target is a WearableActionDrawer.
        DrawerMenu menu = (DrawerMenu) target;
        ArrayList items = menu.items;
        // The scan keeps going after a match, so every index holding this same item is reported.
        for (int index = 0; index < items.size(); index++) {
            // Matches by identity, not equals, and tells the adapter that one row at that index
            // changed.
            if (items.get(index) == item) {
                WearableActionDrawer wearableActionDrawer = (WearableActionDrawer) menu.listener.target;
                androidx.recyclerview.widget.q0_2 adapter = wearableActionDrawer.z;
                if (adapter != null) {
                    adapter.a.d(index, 1, null);
                }
                // When the matched index is 0, WearableActionDrawer.i is also called after the
                // adapter is notified.
                if (index == 0) {
                    WearableActionDrawer.i(wearableActionDrawer);
                }
            }
        }
    }
