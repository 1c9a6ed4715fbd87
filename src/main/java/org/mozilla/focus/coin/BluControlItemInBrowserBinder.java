/*
 * Binds BluControlItem entries into grid cells of the browser screen's control popup and turns
 * taps on them into calls on the BrowserFragment tagged "browser". bind picks an icon from the
 * item's id and one of its two titles from the enabled flag. A click listener, installed once per
 * holder, switches on the same ids to run an action and, for most of them, close the popup through
 * hideBluPopup. Long presses start a drag that may go in any direction. The context passed in must
 * be a FragmentActivity, because the holder casts it to reach the fragment manager.
 */
package org.mozilla.focus.coin;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ahamed.multiviewadapter.BaseViewHolder;
import com.ahamed.multiviewadapter.ItemBinder;

import net.bluehack.blu.R;

import org.mozilla.focus.fragment.BrowserFragment;
import org.mozilla.focus.home.decorator.GridInsetDecoration;

public class BluControlItemInBrowserBinder extends ItemBinder<BluControlItem, BluControlItemInBrowserBinder.ItemViewHolder> {

    private final Context context;

    /**
     * spanCount goes only to the GridInsetDecoration handed to the base binder for cell insets;
     * this binder keeps no copy of it.
     */
    public BluControlItemInBrowserBinder(Context context, int spanCount) {
        super(new GridInsetDecoration(spanCount));
        this.context = context;
    }

    @Override
    public ItemViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        // The cell is inflated without attaching it to parent (false), because the RecyclerView
        // attaches it itself; the holder gets the binder's context so its click handlers can reach
        // the activity.
        return new ItemViewHolder(context, inflater.inflate(R.layout.item_grid_blu_control, parent, false));
    }

    @Override
    public void bind(ItemViewHolder holder, BluControlItem item) {

        // Each id sets a fixed icon, then the enabled flag picks a title: for ids 1, 2, 3 and 8,
        // true gives titleEnabled and false gives titleDisabled. An id with no case, such as 9,
        // leaves the recycled holder's icon and text as an earlier item set them.
        switch (item.getId()) {
            case 1:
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
            case 3: // search in page
                holder.ivIcon.setImageResource(R.drawable.ic_find);
                if (item.isEnabled())
                    holder.tvText.setText(item.getTitleEnabled());
                else
                    holder.tvText.setText(item.getTitleDisabled());
                break;
            case 4: // desktop mode
                // Desktop mode shows the state a tap switches to: an enabled item gets ic_mobile
                // with titleDisabled, and a disabled one gets ic_desktop with titleEnabled.
                if (item.isEnabled()) {
                    holder.ivIcon.setImageResource(R.drawable.ic_mobile);
                    holder.tvText.setText(item.getTitleDisabled());
                } else {
                    holder.ivIcon.setImageResource(R.drawable.ic_desktop);
                    holder.tvText.setText(item.getTitleEnabled());
                }
                break;
            case 5: // share
                holder.ivIcon.setImageResource(R.drawable.ic_share);
                // Ids 5, 7, 10, 11, 12 and 13 show titleEnabled in both branches, so their enabled
                // flag changes nothing on screen.
                if (item.isEnabled())
                    holder.tvText.setText(item.getTitleEnabled());
                else
                    holder.tvText.setText(item.getTitleEnabled());
                break;
            case 6: // full screen
                // Uses the same inverted mapping as desktop mode: enabled shows the exit icon and
                // titleDisabled, and disabled shows the enter icon and titleEnabled.
                if (item.isEnabled()) {
                    holder.ivIcon.setImageResource(R.drawable.ic_fullscreen_exit);
                    holder.tvText.setText(item.getTitleDisabled());
                } else {
                    holder.ivIcon.setImageResource(R.drawable.ic_fullscreen_enter);
                    holder.tvText.setText(item.getTitleEnabled());
                }
                break;
            case 7: // move top
                holder.ivIcon.setImageResource(R.drawable.ic_move_top);
                if (item.isEnabled())
                    holder.tvText.setText(item.getTitleEnabled());
                else
                    holder.tvText.setText(item.getTitleEnabled());
                break;
            case 8: // open bookmark
                holder.ivIcon.setImageResource(R.drawable.ic_bookmark);
                if (item.isEnabled())
                    holder.tvText.setText(item.getTitleEnabled());
                else
                    holder.tvText.setText(item.getTitleDisabled());
                break;
            case 10: // text size
                holder.ivIcon.setImageResource(R.drawable.ic_font_size);
                if (item.isEnabled())
                    holder.tvText.setText(item.getTitleEnabled());
                else
                    holder.tvText.setText(item.getTitleEnabled());
                break;
            case 11: // add bookmark
                holder.ivIcon.setImageResource(R.drawable.ic_bookmark_add_to);
                if (item.isEnabled())
                    holder.tvText.setText(item.getTitleEnabled());
                else
                    holder.tvText.setText(item.getTitleEnabled());
                break;
            case 12: // translate
                holder.ivIcon.setImageResource(R.drawable.ic_translate);
                if (item.isEnabled())
                    holder.tvText.setText(item.getTitleEnabled());
                else
                    holder.tvText.setText(item.getTitleEnabled());
                break;
            case 13: // clearDataDialog
                holder.ivIcon.setImageResource(R.drawable.ic_clear_data);
                if (item.isEnabled())
                    holder.tvText.setText(item.getTitleEnabled());
                else
                    holder.tvText.setText(item.getTitleEnabled());
                break;
        }
    }

    @Override
    public boolean canBindData(Object item) {
        return item instanceof BluControlItem;
    }

    /**
     * Holds one cell's icon and title views; the listeners are installed once here and act on
     * whichever item the holder is bound to when the tap happens.
     */
    static class ItemViewHolder extends BaseViewHolder<BluControlItem> {

        private ImageView ivIcon;
        private TextView tvText;

        ItemViewHolder(Context context, View itemView) {
            super(itemView);

            ivIcon = (ImageView) itemView.findViewById(org.mozilla.focus.R.id.iv_icon);
            tvText = (TextView) itemView.findViewById(org.mozilla.focus.R.id.tv_title);

            // The fragment is looked up by tag on each click rather than cached, so the current
            // BrowserFragment is used. Every case except 1 and 10 calls it, so a fragment tagged
            // "browser" must be attached when those items are tapped.
            setItemClickListener((v, item) -> {
                FragmentActivity activity = (FragmentActivity) context;
                BrowserFragment screen = (BrowserFragment) activity.getSupportFragmentManager().findFragmentByTag("browser");
                // Uses the same ids as bind, so an action here has to stay in step with the icon
                // and title shown there for that id.
                switch (item.getId()) {
                    // Night and text size only show the preparing notice and leave the popup open.
                    // Id 2 has no case, so a tap on it does nothing.
                    case 1: // night
                        Toast.makeText(context, context.getResources().getString(R.string.preparing_notice), Toast.LENGTH_SHORT).show();
                        break;
                    case 3: // search in page
                        // Each action that acts on the page hides the popup afterwards, so the
                        // user sees the result.
                        screen.showFindInPage();
                        screen.hideBluPopup();
                        break;
                    case 4: // desktop mode
                        // The new value comes from the fragment's current desktop state, not from
                        // item.isEnabled(): in desktop mode the tap clears the desktop request,
                        // otherwise it sets it.
                        if (screen.isDesktopMode())
                            screen.setShouldRequestDesktop(false);
                        else
                            screen.setShouldRequestDesktop(true);
                        screen.hideBluPopup();
                        break;
                    case 5: // share
                        screen.shareCurrentUrl();
                        screen.hideBluPopup();
                        break;
                    case 6: // full screen
                        // Flips the fragment's current full-screen flag, so false becomes true and
                        // true becomes false, then closes the popup.
                        screen.setFullScreenMode(!screen.getFullScreenMode());
                        screen.hideBluPopup();
                        break;
                    case 7: // move top
                        screen.moveTop();
                        screen.hideBluPopup();
                        break;
                    case 8: // open bookmark
                        screen.openBookmarks();
                        screen.hideBluPopup();
                        break;
                    case 10: // text size
                        Toast.makeText(context, context.getResources().getString(R.string.preparing_notice), Toast.LENGTH_SHORT).show();
                        break;
                    case 11: // add bookmark
                        screen.showAddBookmarkPopup();
                        screen.hideBluPopup();
                        break;
                    case 12: // translate
                        screen.translate();
                        screen.hideBluPopup();
                        break;
                    case 13: // clearDataDialog
                        screen.showClearDataDialog();
                        screen.hideBluPopup();
                        break;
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
         * Allows dragging along both axes, so a cell in a multi-column grid can move to a
         * neighbour in any direction.
         */
        @Override
        public int getDragDirections() {
            return ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }

    }
}
