package org.mozilla.focus.coin;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ahamed.multiviewadapter.BaseViewHolder;
import com.ahamed.multiviewadapter.ItemBinder;
import com.ahamed.multiviewadapter.util.ItemDecorator;

import net.bluehack.blu.R;

import org.mozilla.focus.fragment.BrowserFragment;

/**
 * Full-width row holding the ad report and coin buttons. Everything is wired once in the holder's
 * constructor, so bind has nothing item-specific to set.
 */
public class BluAdBlockControlBinder extends ItemBinder<BluAdBlockControl, BluAdBlockControlBinder.ViewHolder> {

    private final Context context;

    public BluAdBlockControlBinder(Context context, ItemDecorator itemDecorator) {
        super(itemDecorator);
        this.context = context;
    }

    @Override
    public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        // The context goes to each holder and must be a FragmentActivity, because the holder casts
        // it to reach the support fragment manager.
        return new ViewHolder(context, inflater.inflate(R.layout.item_blu_adblock_control, parent, false));
    }

    @Override
    public void bind(ViewHolder holder, BluAdBlockControl item) {

    }

    @Override
    public boolean canBindData(Object item) {
        return item instanceof BluAdBlockControl;
    }

    @Override
    public int getSpanSize(int maxSpanSize) {
        // Taking every span makes this row fill the whole width of the grid.
        return maxSpanSize;
    }

    static class ViewHolder extends BaseViewHolder<BluAdBlockControl> implements View.OnClickListener {

        private final LinearLayout reportButton;
        private final LinearLayout bluCoinButton;

        ViewHolder(Context context, View itemView) {
            super(itemView);

            // An initialized ViewHolder will be reused to display different data.
            // The itemView will be the same view in this case.
            // Thus we can initialize listeners for the itemView (only once) in constructor rather than in OnBindViewHolder.
            // We can also initialize any (potentially expensive) objects and stuff here if they are reused.

            reportButton = (LinearLayout) itemView.findViewById(org.mozilla.focus.R.id.report_ad);
            bluCoinButton = (LinearLayout) itemView.findViewById(org.mozilla.focus.R.id.blu_coin);

            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
            reportButton.setOnClickListener((v) -> {
                // Looked up on each click, so the report goes to whichever browser fragment is
                // attached at that moment. With none attached, the click does nothing.
                BrowserFragment browserFragment = (BrowserFragment) fm.findFragmentByTag("browser");
                if (browserFragment != null) {
                    browserFragment.sendAdReport();
                }
            });

            bluCoinButton.setOnClickListener((v) -> {
                // The coin button only shows the preparing notice.
                Toast.makeText(context, context.getResources().getString(R.string.preparing_notice), Toast.LENGTH_SHORT).show();
            });

        }

    }


}
