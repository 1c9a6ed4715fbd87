/*
 * Callback told the position and item of a swiped-away entry.
 */
package com.ahamed.multiviewadapter.listener;

public interface SwipeToDismissListener<M> {
    void onItemDismissed(int position, M dismissedItem);
}
