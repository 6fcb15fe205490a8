// Stand-in for a library that no registry serves: com.l4digital.fastscroll's
// FastScrollRecyclerView, built from what the program calls (a RecyclerView whose thumb on the
// right edge can be dragged, with a bubble that shows the adapter's section title).
package com.l4digital.fastscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import scroll.SectionTitleProvider;

public class FastScrollRecyclerView extends RecyclerView {
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean dragging;
    private int sectionPosition = -1;

    public FastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This stub fixes its colours and text size and passes attrs only to RecyclerView, whereas the
     * library's view reads its handle and bubble colours from layout attributes.
     */
    public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumbPaint.setColor(Color.GRAY);
        bubblePaint.setColor(Color.DKGRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(24));
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private boolean canScroll() {
        return computeVerticalScrollRange() > computeVerticalScrollExtent();
    }

    private boolean onThumbStrip(MotionEvent event) {
        return canScroll() && event.getX() >= getWidth() - dp(24);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!canScroll()) {
            return;
        }
        int range = computeVerticalScrollRange();
        int extent = computeVerticalScrollExtent();
        int offset = computeVerticalScrollOffset();
        float height = getHeight();
        float thumbHeight = Math.max(height * extent / range, dp(48));
        float top = (height - thumbHeight) * offset / Math.max(1, range - extent);
        float right = getWidth();
        canvas.drawRect(right - dp(6), top, right, top + thumbHeight, thumbPaint);
        if (dragging && sectionPosition >= 0 && getAdapter() instanceof SectionTitleProvider) {
            String title = ((SectionTitleProvider) getAdapter()).getSectionTitle(sectionPosition);
            float radius = dp(32);
            float cx = right - dp(16) - radius;
            float cy = Math.max(radius, Math.min(height - radius, top + thumbHeight / 2));
            canvas.drawCircle(cx, cy, radius, bubblePaint);
            canvas.drawText(title, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && onThumbStrip(event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!onThumbStrip(event)) {
                    return super.onTouchEvent(event);
                }
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                scrollToFraction(event.getY() / getHeight());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return super.onTouchEvent(event);
                }
                scrollToFraction(event.getY() / getHeight());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return super.onTouchEvent(event);
                }
                dragging = false;
                sectionPosition = -1;
                invalidate();
                return true;
            default:
                return dragging || super.onTouchEvent(event);
        }
    }

    /**
     * Scrolls so that the row at the given share of the list (0 top, 1 bottom) is at the top.
     */
    private void scrollToFraction(float fraction) {
        Adapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int count = adapter.getItemCount();
        int position = Math.max(0, Math.min(count - 1, (int) (fraction * count)));
        sectionPosition = position;
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
        invalidate();
    }
}
