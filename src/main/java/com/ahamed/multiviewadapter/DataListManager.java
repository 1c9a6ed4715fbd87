/*
 * Keeps a growable list of items as a block of rows and reports appends and moves through the base
 * class notices at local positions.
 */
package com.ahamed.multiviewadapter;

import java.util.ArrayList;
import java.util.List;

public class DataListManager<T> extends DataManager {
    private final List<T> items = new ArrayList<>();

    public DataListManager(RecyclerAdapter adapter) {
        super(adapter);
    }

    public void addAll(List<T> newItems) {
        // The start is read before appending, so with 3 items, adding 2 inserts at 3 with count 2.
        int start = items.size();
        items.addAll(newItems);
        if (!newItems.isEmpty()) notifyInserted(start, newItems.size());
    }

    public void move(int from, int to) {
        // The item is removed, then reinserted at the target. Moving 0 to 2 in [a, b, c] gives [b,
        // c, a].
        items.add(to, items.remove(from));
        notifyMoved(from, to);
    }

    @Override
    int getCount() {
        return items.size();
    }

    @Override
    Object getData(int position) {
        return items.get(position);
    }
}
