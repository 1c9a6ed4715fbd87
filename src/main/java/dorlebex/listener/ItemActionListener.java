package dorlebex.listener;

import dorlebex.ItemViewHolder;

public interface ItemActionListener {
    void onStartDrag(ItemViewHolder<?, ?> viewHolder);
}
