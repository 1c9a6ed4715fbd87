/*
 * Callback that receives the view holder whose drag should start.
 */
package com.ahamed.multiviewadapter.listener;

import com.ahamed.multiviewadapter.ItemViewHolder;

public interface ItemActionListener {
    void onStartDrag(ItemViewHolder<?, ?> viewHolder);
}
