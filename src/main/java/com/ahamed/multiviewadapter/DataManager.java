package com.ahamed.multiviewadapter;

/**
 * A block of consecutive rows of a RecyclerAdapter. Positions here are local to the block; the
 * adapter places the blocks in the order they were added to it.
 */
public abstract class DataManager {
    private final RecyclerAdapter adapter;

    protected DataManager(RecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    abstract int getCount();

    abstract Object getData(int position);

    // Notifications are dropped while the manager is not added to its adapter.
    void notifyInserted(int position, int count) {
        int start = adapter.startOf(this);
        if (start >= 0) adapter.notifyItemRangeInserted(start + position, count);
    }

    void notifyRemoved(int position) {
        int start = adapter.startOf(this);
        if (start >= 0) adapter.notifyItemRemoved(start + position);
    }

    void notifyChanged(int position) {
        int start = adapter.startOf(this);
        if (start >= 0) adapter.notifyItemChanged(start + position);
    }

    void notifyMoved(int from, int to) {
        int start = adapter.startOf(this);
        if (start >= 0) adapter.notifyItemMoved(start + from, start + to);
    }
}
