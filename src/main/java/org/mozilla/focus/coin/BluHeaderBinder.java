/*
 * Builds and binds the full-width header row of the in-browser popup list: a colored panel, an
 * on/off title, the site text and a switch. bind paints the row from a BluHeader. A tap on the row
 * flips the switch's shown state, tells the fragment tagged "browser" to block or unblock, and
 * repaints the panel to match. The tap is skipped when the block-all-ads setting is on. Both paths
 * pair the checked state with the primary color and the "on" title, and the unchecked state with
 * the dark color and the "off" title.
 */
package org.mozilla.focus.coin;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ahamed.multiviewadapter.BaseViewHolder;
import com.ahamed.multiviewadapter.ItemBinder;
import com.ahamed.multiviewadapter.ItemViewHolder;

import net.bluehack.blu.R;

import org.mozilla.focus.fragment.BrowserFragment;
import org.mozilla.focus.utils.Settings;

public class BluHeaderBinder extends ItemBinder<BluHeader, BluHeaderBinder.BluHeaderViewHolder> {
    private final Context context;

    public BluHeaderBinder(Context context) {
        super();
        this.context = context;
    }

    @Override
    public BluHeaderViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new BluHeaderViewHolder(context, inflater.inflate(R.layout.item_blu_header, parent, false));
    }

    @Override
    public void bind(BluHeaderViewHolder holder, BluHeader item) {
        if(item.isBlockEnabled()){
            holder.header.setBackgroundResource(R.color.bluPanelThemePrimary);
            holder.title.setText(context.getString(R.string.ad_block_on));
            holder.switchBtn.setChecked(true);
        } else{
            holder.header.setBackgroundResource(R.color.bluPanelThemeDark);
            holder.title.setText(context.getString(R.string.ad_block_off));
            holder.switchBtn.setChecked(false);
        }
        holder.site.setText(item.getSiteInfo());
    }

    @Override
    public boolean canBindData(Object item) {
        return item instanceof BluHeader;
    }

    @Override
    public int getSpanSize(int maxSpanSize) {
        // Returning the maximum span makes the header fill a whole row under a grid layout.
        return maxSpanSize;
    }

    static class BluHeaderViewHolder extends BaseViewHolder<BluHeader> {
        LinearLayout header;
        TextView title;
        TextView site;
        Switch switchBtn;

        BluHeaderViewHolder(Context context, View view) {
            super(view);
            header = view.findViewById(org.mozilla.focus.R.id.block_header);
            title = view.findViewById(org.mozilla.focus.R.id.block_switch_title);
            site = view.findViewById(org.mozilla.focus.R.id.block_site);
            switchBtn = view.findViewById(org.mozilla.focus.R.id.block_switch);

            // The listener holds the context passed in, which block later casts to an activity.
            this.setItemClickListener(new ItemViewHolder.OnItemClickListener<BluHeader>() {
                @Override
                public void onItemClick(View itemView, BluHeader item) {
                    // While the block-all-ads setting is on, the tap is ignored and the row keeps
                    // its bound state. The new state is the opposite of what the switch shows at
                    // the moment of the tap.
                    if(!Settings.getInstance(context).shouldBlockAllAds()) {
                        block(context, !switchBtn.isChecked());
                    }
                }
            });
        }

        void block(Context context, boolean isChecked){
            // The context must be a FragmentActivity holding a BrowserFragment under the tag
            // "browser". Otherwise the cast throws, or findFragmentByTag returns null and the
            // block call throws a NullPointerException.
            FragmentActivity fragmentActivity = (FragmentActivity) context;
            BrowserFragment browserFragment = (BrowserFragment) fragmentActivity.getSupportFragmentManager().findFragmentByTag("browser");
            browserFragment.block(isChecked);

            switchBtn.setChecked(isChecked);
            if(isChecked){
                header.setBackgroundResource(R.color.bluPanelThemePrimary);
                title.setText(context.getString(R.string.ad_block_on));
                switchBtn.setChecked(true);
            } else{
                header.setBackgroundResource(R.color.bluPanelThemeDark);
                title.setText(context.getString(R.string.ad_block_off));
                switchBtn.setChecked(false);
            }
        }
    }
}
