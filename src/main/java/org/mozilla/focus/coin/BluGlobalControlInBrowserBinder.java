/*
 * Binds the full-width BluGlobalControl row of the browser popup, which holds back, forward, close
 * and settings buttons. The data item carries no state, so bind does nothing and all wiring
 * happens once in the holder's constructor. The holder caches the BrowserFragment tagged "browser"
 * at creation. It uses that fragment to navigate, to close the popup, and to gray out the back or
 * forward arrow through updateNavigation. updateNavigation runs at creation and after each back or
 * forward tap.
 */
package org.mozilla.focus.coin;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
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
import org.mozilla.focus.fragment.BrowserFragment;

public class BluGlobalControlInBrowserBinder extends ItemBinder<BluGlobalControl, BluGlobalControlInBrowserBinder.ViewHolder> {

    private final Context context;

    public BluGlobalControlInBrowserBinder(Context context, ItemDecorator itemDecorator) {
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
     * Returning the full span makes the row fill a whole grid line; with 4 columns, it takes all
     * 4.
     */
    @Override
    public int getSpanSize(int maxSpanSize) {
        return maxSpanSize;
    }

    static class ViewHolder extends BaseViewHolder<BluGlobalControl> implements View.OnClickListener {

        /**
         * This field is set once in the constructor and kept for the holder's lifetime. If no
         * fragment had that tag at that moment, it stays null.
         */
        private BrowserFragment fragment;

        private LinearLayout backButton;
        private LinearLayout forwardButton;
        private LinearLayout closeButton;
        private LinearLayout settingsButton;

        ViewHolder(Context context, View itemView) {
            super(itemView);

            backButton = (LinearLayout) itemView.findViewById(org.mozilla.focus.R.id.back);
            forwardButton = (LinearLayout) itemView.findViewById(org.mozilla.focus.R.id.forward);
            closeButton = (LinearLayout)itemView.findViewById(org.mozilla.focus.R.id.close);
            settingsButton = (LinearLayout)itemView.findViewById(org.mozilla.focus.R.id.settings);


            FragmentActivity activity = (FragmentActivity) context;
            // The fragment must be looked up before updateNavigation, which reads this field to
            // set the starting arrow tint.
            fragment = (BrowserFragment) activity.getSupportFragmentManager().findFragmentByTag("browser");
            updateNavigation(context, itemView);

            // After going back, both arrows are re-tinted, because canGoBack and canGoForward may
            // have changed.
            backButton.setOnClickListener(v -> {
                fragment.goBack();
                updateNavigation(context, itemView);
            });

            forwardButton.setOnClickListener(v -> {
                fragment.goForward();
                updateNavigation(context, itemView);
            });


            closeButton.setOnClickListener(v -> {
                fragment.hideBluPopup();
            });

            // Opens settings with no extras and request code 0; the popup stays open.
            settingsButton.setOnClickListener(v -> {
                Intent intent = new Intent(context, SettingsActivity.class);
                activity.startActivityForResult(intent, 0);
            });

        }


        /**
         * Grays an arrow with ic_black_disabled in SRC_ATOP mode when the fragment cannot move
         * that way, and clears the filter when it can. Each view is null-checked, so a missing
         * button or image is skipped. Nothing changes while fragment is null.
         */
        void updateNavigation(Context context, View itemView) {
            if (fragment != null) {
                if (backButton != null) {
                    ImageView ivBack = (ImageView) itemView.findViewById(org.mozilla.focus.R.id.backImage);
                    if (fragment.canGoBack()) {
                        if (ivBack != null)
                            ivBack.setColorFilter(null);

                    } else {
                        if (ivBack != null)
                            ivBack.setColorFilter(ContextCompat.getColor(context, R.color.ic_black_disabled), PorterDuff.Mode.SRC_ATOP);
                    }
                }

                if (forwardButton != null) {
                    ImageView ivForward = (ImageView) itemView.findViewById(org.mozilla.focus.R.id.forwardImage);
                    if (fragment.canGoForward()) {
                        if (ivForward != null)
                            ivForward.setColorFilter(null);

                    } else {
                        if (ivForward != null)
                            ivForward.setColorFilter(ContextCompat.getColor(context, R.color.ic_black_disabled), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }
        }

    }


}
