/*
 * Joins the rows of several data managers into one RecyclerView list and picks the binder that
 * draws each row. A global position is mapped to a manager and a local position by walking the
 * managers in order and summing their counts. Managers call startOf to turn their own changes into
 * global notices. The binder index serves as view type and also selects span size and decorator,
 * so binders must be registered before rows are shown. The lazily built touch helper and item
 * decoration read the same mapping for drags and insets.
 */
package com.ahamed.multiviewadapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import com.ahamed.multiviewadapter.listener.ItemActionListener;
import com.ahamed.multiviewadapter.util.ItemDecorator;

/**
 * Rows come from the data managers in the order they were added; each row is bound by the first
 * registered binder that can bind its item (view type = binder index).
 */
public class RecyclerAdapter extends RecyclerView.Adapter<ItemViewHolder> implements ItemActionListener {
    /**
     * Order matters: each manager's rows follow those of every manager added before it.
     */
    private final List<DataManager> dataManagers = new ArrayList<>();
    private final List<ItemBinder<?, ?>> binders = new ArrayList<>();
    /**
     * Number of grid columns used for span sizes and position types; it stays 1 until set.
     */
    private int spanCount = 1;
    private ItemTouchHelper itemTouchHelper;
    private RecyclerView.ItemDecoration itemDecorationManager;

    private final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            // The binder of the row's view type decides its width, given the full span count.
            return binders.get(getItemViewType(position)).getSpanSize(spanCount);
        }
    };

    public void addDataManager(DataManager dataManager) {
        dataManagers.add(dataManager);
        // A manager that already holds rows is announced at its start, which is the sum of the
        // earlier counts. An empty manager sends nothing.
        if (dataManager.getCount() > 0) {
            notifyItemRangeInserted(startOf(dataManager), dataManager.getCount());
        }
    }

    public void registerBinder(ItemBinder<?, ?> binder) {
        binders.add(binder);
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }

    public ItemTouchHelper getItemTouchHelper() {
        // The helper is created on first use and then reused, so onStartDrag drives the same
        // helper the caller attaches.
        if (itemTouchHelper == null) itemTouchHelper = new ItemTouchHelper(new TouchCallback());
        return itemTouchHelper;
    }

    public RecyclerView.ItemDecoration getItemDecorationManager() {
        if (itemDecorationManager == null) itemDecorationManager = new DecorationManager();
        return itemDecorationManager;
    }

    @Override
    public int getItemCount() {
        // The total is summed on every call rather than cached, so it follows the managers'
        // current counts.
        int count = 0;
        for (DataManager manager : dataManagers) count += manager.getCount();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // Binders are tried in registration order, so an item that two binders accept goes to the
        // earlier one. An item that no binder accepts throws.
        for (int i = 0; i < binders.size(); i++) {
            if (binders.get(i).canBindData(item)) return i;
        }
        throw new IllegalStateException("No binder for " + item);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder gets this adapter as its action listener so that its startDrag can reach the
        // touch helper.
        ItemViewHolder<?, ?> holder = binders.get(viewType).create(LayoutInflater.from(parent.getContext()), parent);
        holder.setItemActionListener(this);
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Object item = getItem(position);
        // The item is set before bind, so getItem works inside bind and in the click handlers
        // afterwards. The holder's recorded view type selects the same binder that created it.
        holder.setItem(item);
        ((ItemBinder) binders.get(holder.getItemViewType())).bind(holder, item);
    }

    @Override
    public void onStartDrag(ItemViewHolder<?, ?> viewHolder) {
        getItemTouchHelper().startDrag(viewHolder);
    }

    /** Adapter position of the manager's first row, or -1 if it was not added. */
    int startOf(DataManager dataManager) {
        // With managers holding 3 and 2 rows, the second starts at 3. A manager that is not in the
        // list gives -1, and DataManager then drops its notices.
        int start = 0;
        for (DataManager manager : dataManagers) {
            if (manager == dataManager) return start;
            start += manager.getCount();
        }
        return -1;
    }

    /**
     * Negative positions, such as NO_POSITION from a detached holder, give null.
     */
    private DataManager managerAt(int position) {
        if (position < 0) return null;
        for (DataManager manager : dataManagers) {
            // Each count is subtracted until the position falls inside a manager. With counts 3
            // and 2, position 4 becomes local 1 in the second manager.
            if (position < manager.getCount()) return manager;
            position -= manager.getCount();
        }
        return null;
    }

    private Object getItem(int position) {
        DataManager manager = managerAt(position);
        if (manager == null) throw new IndexOutOfBoundsException("Position " + position + ", count " + getItemCount());
        // The local index is the global position minus the manager's start.
        return manager.getData(position - startOf(manager));
    }

    /**
     * The position type read by PositionTypeResolver. Full-width rows: 16 first row of the adapter,
     * 64 last, 32 otherwise. Grid cells: 1 left column, 4 right column, 2 first row and 8 last row
     * of the run of consecutive cells bound by the same binder.
     */
    int getPositionType(int position) {
        // A row as wide as the grid is typed only by its place in the whole adapter, not by its
        // run. A one-row adapter gives 16 rather than 64, because the first check wins.
        int spanSize = spanSizeLookup.getSpanSize(position);
        if (spanSize >= spanCount) {
            if (position == 0) return 16;
            return position == getItemCount() - 1 ? 64 : 32;
        }
        int viewType = getItemViewType(position);
        int first = position;
        while (first > 0 && getItemViewType(first - 1) == viewType) first--;
        int last = position;
        while (last < getItemCount() - 1 && getItemViewType(last + 1) == viewType) last++;

        // With 3 columns and five one-span cells at positions 0 to 4 from one binder, position 2
        // is in column 2 of row 0. It is right and in the first row but not in the last, so its
        // type is 2|4 = 6. Position 4 gets only 8.
        int spanIndex = spanSizeLookup.getSpanIndex(position, spanCount);
        int row = spanSizeLookup.getSpanGroupIndex(position, spanCount);
        int type = 0;
        if (spanIndex == 0) type |= 1;
        if (row == spanSizeLookup.getSpanGroupIndex(first, spanCount)) type |= 2;
        if (spanIndex + spanSize == spanCount) type |= 4;
        if (row == spanSizeLookup.getSpanGroupIndex(last, spanCount)) type |= 8;
        return type;
    }

    private ItemDecorator decoratorAt(int position) {
        // Positions outside the list, including NO_POSITION for a child being removed, get no
        // decorator.
        if (position < 0 || position >= getItemCount()) return null;
        return binders.get(getItemViewType(position)).getItemDecorator();
    }

    private class DecorationManager extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The rect is cleared first so that rows with no decorator get zero insets rather than
            // whatever the rect held.
            outRect.setEmpty();
            int position = parent.getChildAdapterPosition(view);
            ItemDecorator decorator = decoratorAt(position);
            // The decorator gets the same position type that onDraw passes, so insets and drawing
            // agree.
            if (decorator != null) decorator.getItemOffsets(outRect, position, getPositionType(position));
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                ItemDecorator decorator = decoratorAt(position);
                if (decorator != null) decorator.onDraw(c, parent, child, position, getPositionType(position));
            }
        }
    }

    // Drag starts only from ItemViewHolder.startDrag(); rows move only within their DataListManager.
    private class TouchCallback extends ItemTouchHelper.Callback {
        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            ItemViewHolder<?, ?> holder = (ItemViewHolder<?, ?>) viewHolder;
            // The holder's own directions allow dragging. No swipe directions are offered.
            return makeMovementFlags(holder.getDragDirections(), 0);
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            // A holder with NO_POSITION maps to null, and the instanceof check then rejects it.
            DataManager manager = managerAt(current.getAdapterPosition());
            return manager instanceof DataListManager && manager == managerAt(target.getAdapterPosition());
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            if (!canDropOver(recyclerView, source, target)) return false;
            DataListManager<?> manager = (DataListManager<?>) managerAt(source.getAdapterPosition());
            // Both positions become local by subtracting the manager's start. With a 3-row block
            // before it, moving global 5 to 4 moves local 2 to 1. The move's notice then maps back
            // to 5 and 4 through startOf.
            int start = startOf(manager);
            manager.move(source.getAdapterPosition() - start, target.getAdapterPosition() - start);
            // Cells change column / row, so their position types (and insets) change too.
            if (!recyclerView.isComputingLayout()) recyclerView.invalidateItemDecorations();
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // No holder swipes.
        }
    }
}
