/*
 * Describes one kind of row. The adapter asks it whether it accepts an item, then uses it to
 * create and bind the holder. It also reads the span width and the optional decorator from it.
 */
package com.ahamed.multiviewadapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ahamed.multiviewadapter.util.ItemDecorator;

public abstract class ItemBinder<M, VH extends ItemViewHolder<M, ?>> {
    private final ItemDecorator itemDecorator;

    public ItemBinder() {
        this(null);
    }

    public ItemBinder(ItemDecorator itemDecorator) {
        this.itemDecorator = itemDecorator;
    }

    public abstract VH create(LayoutInflater inflater, ViewGroup parent);

    public abstract void bind(VH holder, M item);

    public abstract boolean canBindData(Object item);

    /**
     * By default the row takes one grid cell whatever the span count.
     */
    public int getSpanSize(int maxSpanSize) {
        return 1;
    }

    public ItemDecorator getItemDecorator() {
        return itemDecorator;
    }
}
