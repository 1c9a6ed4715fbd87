/*
 * Adds a pixel inset around each grid cell in a multi-view adapter, doubling it on cells that
 * PositionTypeResolver reports on the top, left or right edge and quadrupling it on bottom-edge
 * cells, so outer cells get wider margins than inner gaps; nothing is drawn.
 */
package org.mozilla.focus.home.decorator;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ahamed.multiviewadapter.util.ItemDecorator;
import com.ahamed.multiviewadapter.util.PositionTypeResolver;

public class GridInsetDecoration implements ItemDecorator {

    private int insetInPixel;

    public GridInsetDecoration(int insetInPixel) {
        this.insetInPixel = insetInPixel;
    }

    @Override
    public void getItemOffsets(Rect outRect, int type, int position) {
        int left = insetInPixel;
        int top = insetInPixel;
        int right = insetInPixel;
        int bottom = insetInPixel;
        if (PositionTypeResolver.isItemOnTopEdge(position)) top = top * 2;
        if (PositionTypeResolver.isItemOnLeftEdge(position)) left = left * 2;
        if (PositionTypeResolver.isItemOnRightEdge(position)) right = right * 2;
        // Example: with an inset of 8, a top-left corner cell gets left 16, top 16, right 8,
        // bottom 8, and a bottom-row cell gets bottom 32.
        if (PositionTypeResolver.isItemOnBottomEdge(position)) bottom = bottom * 4;
        outRect.set(left, top, right, bottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, View child, int type, int position) {

    }

}
