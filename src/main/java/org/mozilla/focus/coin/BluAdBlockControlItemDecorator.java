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
 * Draws a 1 px light gray (240, 240, 240) line just below an item's bottom edge without taking any
 * layout space.
 */
public class BluAdBlockControlItemDecorator implements ItemDecorator {

    private final Rect mBounds = new Rect();
    private Paint myPaint;

    public BluAdBlockControlItemDecorator() {
        myPaint = new Paint();
        myPaint.setColor(Color.rgb(240, 240, 240));
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, int adapterItemCount) {
        // Zero offsets, so the line takes no room of its own instead of pushing neighbours apart.
        outRect.set(0, 0 , 0, 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, View itemView, int adapterPosition, int adapterItemViewType) {
        // Nothing is drawn until a layout manager is attached.
        if (parent.getLayoutManager() == null)
            return;

        draw(canvas, parent, itemView);
    }

    @SuppressLint("NewApi")
    private void draw(Canvas canvas, RecyclerView parent, View child) {
        // Save and restore keep the clip below from affecting later drawing on the same canvas.
        canvas.save();

        final int left;
        final int right;

        // Keep the line inside the padding when the parent clips to it
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        parent.getDecoratedBoundsWithMargins(child, mBounds);
        // Adding the translation keeps the line with the item while it is animated or dragged.
        final int top = mBounds.bottom + Math.round(ViewCompat.getTranslationY(child));
        final int bottom = top + 1;
        canvas.drawRect(left, top, right, bottom, myPaint);
        canvas.restore();
    }

}
