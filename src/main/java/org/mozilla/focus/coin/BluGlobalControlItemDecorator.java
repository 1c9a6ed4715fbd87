/*
 * Draws global control rows in a RecyclerView through the multiview adapter's ItemDecorator hooks.
 * The library sizes each row through getItemOffsets and calls onDraw for each child. Drawing goes
 * through one private helper that reuses a single Rect, so each call overwrites the bounds left by
 * the previous one.
 */
package org.mozilla.focus.coin;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ahamed.multiviewadapter.util.ItemDecorator;

/**
 * Decorates global control items. It reserves 3 px above and below each item and paints the 3 px
 * below it light grey.
 */
public class BluGlobalControlItemDecorator implements ItemDecorator {
    /**
     * Scratch rect filled by getDecoratedBoundsWithMargins on each draw, so no Rect is allocated
     * per frame.
     */
    private final Rect mBounds = new Rect();
    private Paint myPaint;
    public BluGlobalControlItemDecorator() {
        myPaint = new Paint();
        myPaint.setColor(Color.rgb(240, 240, 240));
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, int itemCount) {
        outRect.set(0, 3, 0, 3);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, View child, int itemPosition, int itemCount) {
        if (parent.getLayoutManager() == null) {
            return;
        }
        draw(c, parent, child);
    }

    @SuppressLint("NewApi")
    private void draw(Canvas c, RecyclerView parent, View child) {
        // The save pairs with the restore at the end, so the clip set below does not carry over to
        // later drawing on this canvas.
        c.save();
        final int left;
        final int right;
        // When the list clips to its padding, the stripe spans only the padded width and the
        // canvas is clipped to keep it out of the padding. Otherwise it spans the full width.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            c.clipRect(left, parent.getPaddingTop(), right, parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }
        parent.getDecoratedBoundsWithMargins(child, mBounds);
        // Adding the child's translationY keeps the stripe with the row while the row is animated.
        // For example, a bounds bottom of 120 and a translationY of 10.4 give a bottom of 130 and
        // a top of 127.
        final int bottom = mBounds.bottom + Math.round(ViewCompat.getTranslationY(child));
        final int top = bottom - 3;
        c.drawRect(left, top, right, bottom, myPaint);
        c.restore();
    }
}
