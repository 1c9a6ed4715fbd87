/*
 * Registers itself as the row view's click and long-click listener and forwards each event, with
 * the holder's current item, to whichever listener is set on it.
 */
package com.ahamed.multiviewadapter;

import android.view.View;

public class BaseViewHolder<M> extends ItemViewHolder<M, BaseViewHolder<M>>
        implements View.OnClickListener, View.OnLongClickListener {

    public BaseViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, getItem());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Without a long-click listener it returns false, so the press is not consumed.
        return itemLongClickListener != null && itemLongClickListener.onItemLongClick(view, getItem());
    }
}
