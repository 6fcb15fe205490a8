/*
 * Supplies a ShapeableImageView's outline: when the view's i is set, it builds a ShapeDrawable
 * from i once and caches it in h, rounds the view's b into a reused Rect, sizes the drawable to
 * that Rect and copies the drawable's outline.
 */
package ui.shape;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.imageview.ShapeableImageView;

import drawable.ShapeDrawable;

public final class ShapeOutlineProvider extends ViewOutlineProvider {
    public final Rect bounds = new Rect();
    public final ShapeableImageView view;

    public ShapeOutlineProvider(ShapeableImageView view) {
        this.view = view;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        // While i is null nothing is written, so the outline passed in stays unchanged.
        if (this.view.i != null) {
            if (this.view.h == null) {
                this.view.h = new ShapeDrawable(this.view.i);
            }
            Rect bounds = this.bounds;
            this.view.b.round(bounds);
            this.view.h.setBounds(bounds);
            this.view.h.getOutline(outline);
        }
    }
}
