/*
 * Contract for per-item spacing and drawing, given the item's position and the total item count.
 */
package com.ahamed.multiviewadapter.util;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface ItemDecorator {
    void getItemOffsets(Rect outRect, int position, int count);

    void onDraw(Canvas c, RecyclerView parent, View view, int position, int count);
}
