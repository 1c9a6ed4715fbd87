/*
 * Binds the full-width BluGlobalControl row on the home screen, reusing the browser row's layout.
 * Back and forward show their off icons and get no click listener. Close hides the popup of the
 * UrlInputFragment tagged "url_input", and settings opens SettingsActivity. bind is empty, so the
 * constructor does all the setup once per holder.
 */
package org.mozilla.focus.coin;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ahamed.multiviewadapter.BaseViewHolder;
import com.ahamed.multiviewadapter.ItemBinder;
import com.ahamed.multiviewadapter.util.ItemDecorator;

import net.bluehack.blu.R;

import org.mozilla.focus.activity.SettingsActivity;
import org.mozilla.focus.fragment.UrlInputFragment;

public class BluGlobalControlInHomeBinder extends ItemBinder<BluGlobalControl, BluGlobalControlInHomeBinder.ViewHolder> {

    private final Context context;

    public BluGlobalControlInHomeBinder(Context context, ItemDecorator itemDecorator) {
        super(itemDecorator);
        this.context = context;
    }

    @Override
    public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolder(context, inflater.inflate(R.layout.item_blu_global_control, parent, false));
    }

    @Override
    public void bind(ViewHolder holder, BluGlobalControl item) {

    }

    @Override
    public boolean canBindData(Object item) {
        return item instanceof BluGlobalControl;
    }

    /**
     * Returning the full span puts the row across every grid column.
     */
    @Override
    public int getSpanSize(int maxSpanSize) {
        return maxSpanSize;
    }

    static class ViewHolder extends BaseViewHolder<BluGlobalControl> implements View.OnClickListener {

        private LinearLayout backButton;
        private ImageView backButtonImage;

        private LinearLayout forwardButton;
        private ImageView forwardButtonImage;

        private LinearLayout closeButton;
        private LinearLayout settingsButton;

        ViewHolder(Context context, View itemView) {
            super(itemView);

            backButton = (LinearLayout) itemView.findViewById(org.mozilla.focus.R.id.back);
            backButtonImage = (ImageView) itemView.findViewById(org.mozilla.focus.R.id.backImage);
            forwardButton = (LinearLayout) itemView.findViewById(org.mozilla.focus.R.id.forward);
            forwardButtonImage = (ImageView) itemView.findViewById(org.mozilla.focus.R.id.forwardImage);
            closeButton = (LinearLayout)itemView.findViewById(org.mozilla.focus.R.id.close);
            settingsButton = (LinearLayout)itemView.findViewById(org.mozilla.focus.R.id.settings);

            // The context must be a FragmentActivity; the manager is captured so the close
            // listener can find the fragment later.
            FragmentActivity activity = (FragmentActivity) context;
            FragmentManager fm = activity.getSupportFragmentManager();

            // The off icons are set once and never changed, since nothing in this holder tracks
            // navigation state.
            backButtonImage.setImageResource(R.drawable.ic_back_off);
            forwardButtonImage.setImageResource(R.drawable.ic_forward_off);

            closeButton.setOnClickListener((v) -> {
                // The fragment is looked up on every tap, so the current one is used; a fragment
                // tagged "url_input" must be attached when close is tapped.
                UrlInputFragment urlInputFragment = (UrlInputFragment) fm.findFragmentByTag("url_input");
                urlInputFragment.hideBluPopup();
            });

            // Uses the same settings launch as the browser row: no extras, request code 0, and the
            // popup left open.
            settingsButton.setOnClickListener((v) -> {
                Intent intent = new Intent(context, SettingsActivity.class);
                activity.startActivityForResult(intent, 0);
            });
        }

    }


}
