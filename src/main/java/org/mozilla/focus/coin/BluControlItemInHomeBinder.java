/*
 * Binds BluControlItem entries into grid cells of the home screen's control popup. Their actions
 * go to the UrlInputFragment tagged "url_input" or to SettingsActivity. bind maps ids 1, 2, 9 and
 * 13 to an icon and picks titleEnabled or titleDisabled from the item's flag. The click listener,
 * installed once per holder, switches on the same ids, and long presses start a drag in any
 * direction. The context must be a FragmentActivity.
 */
package org.mozilla.focus.coin;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ahamed.multiviewadapter.BaseViewHolder;
import com.ahamed.multiviewadapter.ItemBinder;

import net.bluehack.blu.R;

import org.mozilla.focus.activity.SettingsActivity;
import org.mozilla.focus.fragment.UrlInputFragment;
import org.mozilla.focus.home.decorator.GridInsetDecoration;

public class BluControlItemInHomeBinder extends ItemBinder<BluControlItem, BluControlItemInHomeBinder.ItemViewHolder> {

    private final Context context;

    /**
     * spanCount is used only for the GridInsetDecoration passed to the base binder; this binder
     * keeps no copy of it.
     */
    public BluControlItemInHomeBinder(Context context, int spanCount) {
        super(new GridInsetDecoration(spanCount));
        this.context = context;
    }

    @Override
    public ItemViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new ItemViewHolder(context, inflater.inflate(R.layout.item_grid_blu_control, parent, false));
    }

    @Override
    public void bind(ItemViewHolder holder, BluControlItem item) {

        // Every listed id follows one rule: enabled true shows titleEnabled, and false shows
        // titleDisabled. Any other id has no case here and keeps whatever the reused holder last
        // showed.
        switch (item.getId()) {
            case 1: // night
                holder.ivIcon.setImageResource(R.drawable.ic_night);
                if (item.isEnabled())
                    holder.tvText.setText(item.getTitleEnabled());
                else
                    holder.tvText.setText(item.getTitleDisabled());
                break;
            case 2: // history
                holder.ivIcon.setImageResource(R.drawable.ic_history);
                if (item.isEnabled())
                    holder.tvText.setText(item.getTitleEnabled());
                else
                    holder.tvText.setText(item.getTitleDisabled());
                break;
            case 9: // contents
                holder.ivIcon.setImageResource(R.drawable.ic_home_contents);
                if (item.isEnabled())
                    holder.tvText.setText(item.getTitleEnabled());
                else
                    holder.tvText.setText(item.getTitleDisabled());
                break;
            case 13: // clearDataDialog
                holder.ivIcon.setImageResource(R.drawable.ic_clear_data);
                if (item.isEnabled())
                    holder.tvText.setText(item.getTitleEnabled());
                else
                    holder.tvText.setText(item.getTitleDisabled());
                break;
        }
    }

    @Override
    public boolean canBindData(Object item) {
        return item instanceof BluControlItem;
    }

    static class ItemViewHolder extends BaseViewHolder<BluControlItem> {

        private ImageView ivIcon;
        private TextView tvText;

        ItemViewHolder(Context context, View itemView) {
            super(itemView);

            ivIcon = (ImageView) itemView.findViewById(org.mozilla.focus.R.id.iv_icon);
            tvText = (TextView) itemView.findViewById(org.mozilla.focus.R.id.tv_title);

            setItemClickListener(new ItemViewHolder.OnItemClickListener<BluControlItem>() {
                @Override
                public void onItemClick(View v, BluControlItem item) {
                    FragmentActivity activity = (FragmentActivity) context;
                    // The fragment is fetched on each tap, but it is dereferenced only in cases 9
                    // and 13, so only those taps need a fragment tagged "url_input" to be
                    // attached.
                    UrlInputFragment screen = (UrlInputFragment) activity.getSupportFragmentManager().findFragmentByTag("url_input");

                    switch (item.getId()) {
                        // Night and history taps do nothing on the home screen.
                        case 1: // night
                            break;
                        case 2: // history
                            break;
                        case 9: // contents
                            // Opens SettingsActivity with shouldOpenContents set to true and
                            // request code 0, then closes the popup.
                            Intent intent = new Intent(context, SettingsActivity.class);
                            intent.putExtra("shouldOpenContents", true);
                            activity.startActivityForResult(intent, 0);
                            screen.hideBluPopup();
                            break;
                        case 13: // clearDataDialog
                            // Unlike contents, showing the clear-data dialog leaves the popup
                            // open.
                            screen.showClearDataDialog();
                            break;
                    }
                }
            });

            // A long press starts a drag through the base holder and returns true to report the
            // press as handled.
            setItemLongClickListener(new ItemViewHolder.OnItemLongClickListener<BluControlItem>() {
                @Override
                public boolean onItemLongClick(View v, BluControlItem item) {
                    startDrag();
                    return true;
                }
            });
        }

        /**
         * Allows dragging up, down, left and right, so a cell can move anywhere in the grid.
         */
        @Override
        public int getDragDirections() {
            return ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }

    }
}
