/*
 * Base holder for the adapter. It keeps the item it was last bound to and the listeners for
 * clicks, long clicks and drag starts. The adapter sets the item before each bind. It also hands
 * itself in as the action listener, so startDrag reaches the adapter's touch helper.
 */
package com.ahamed.multiviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ahamed.multiviewadapter.listener.ItemActionListener;

public abstract class ItemViewHolder<M, VH extends ItemViewHolder<M, VH>> extends RecyclerView.ViewHolder {
    private M item;
    private ItemActionListener itemActionListener;
    /**
     * These fields are package-private so that holders in this package, such as the base holder,
     * read them directly.
     */
    OnItemClickListener<M> itemClickListener;
    OnItemLongClickListener<M> itemLongClickListener;

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    public M getItem() {
        return item;
    }

    public void setItem(M item) {
        this.item = item;
    }

    public void setItemClickListener(OnItemClickListener<M> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(OnItemLongClickListener<M> itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    void setItemActionListener(ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    // ItemTouchHelper direction flags; 0 means the holder cannot be dragged.
    public int getDragDirections() {
        return 0;
    }

    /**
     * Does nothing until the adapter has set the action listener while creating the holder.
     */
    public void startDrag() {
        if (itemActionListener != null) {
            itemActionListener.onStartDrag(this);
        }
    }

    public interface OnItemClickListener<M> {
        void onItemClick(View view, M item);
    }

    public interface OnItemLongClickListener<M> {
        boolean onItemLongClick(View view, M item);
    }
}
