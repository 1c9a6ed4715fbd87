/*
 * Exposes at most one item as a block of zero or one row. Each setItem sends the insert, remove or
 * change notice that matches the old and new values at local position 0.
 */
package com.ahamed.multiviewadapter;

public class DataItemManager<T> extends DataManager {
    private T item;

    public DataItemManager(RecyclerAdapter adapter) {
        super(adapter);
    }

    public void setItem(T item) {
        T old = this.item;
        this.item = item;
        // Going from null to null sends no notice.
        if (old == null && item != null) notifyInserted(0, 1);
        else if (old != null && item == null) notifyRemoved(0);
        else if (item != null) notifyChanged(0);
    }

    @Override
    int getCount() {
        return item == null ? 0 : 1;
    }

    @Override
    Object getData(int position) {
        return item;
    }
}
