/*
 * Animation that grows a list row's minimum height while it runs. On its final frame it clears the
 * app's animation flag and refreshes the activity's UI. view and activityRef must be assigned
 * before the animation starts, since applyTransformation reads them on every frame.
 */
package app.teldefen.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.teldefen.FPService;
import com.teldefen.TeldeFen;
import com.teldefen.TeldeFenActivity;

import java.lang.ref.WeakReference;

public final class ExpandAnimation extends Animation {
    public WeakReference<TeldeFenActivity> activityRef;

    public View view;

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        View v = view;

        super.applyTransformation(interpolatedTime, t);

        if (interpolatedTime < 1f) {
            // Height grows from 1x toward 2x of density * rowHeight, e.g. density 2 and 60 go
            // from 120 to almost 240.
            v.setMinimumHeight((int) ((1f + interpolatedTime) * (TeldeFenActivity.densityScale * TeldeFen.rowHeight)));
            v.requestLayout();
            try {
                // The list scrolls to follow the growing row only when the active item is the last
                // entry of FPService.folderItems. Lookup errors are logged and do not stop the
                // animation.
                int i = TeldeFenActivity.playlistItems.indexOf(FPService.activeItemPath);
                if ((FPService.folderItems.size() - 1) == i) {
                    TeldeFenActivity.trackList.smoothScrollToPosition(i);
                }
            } catch (Exception ex) {
                TeldeFen.logMessage(ex.getMessage());
            }
        } else {
            // When interpolatedTime reaches 1, the height is not set again, and control passes to
            // refreshUI(null) after the flag is cleared.
            TeldeFen.setAnimationState(false);
            activityRef.get().refreshUI(null);
        }
    }
}
