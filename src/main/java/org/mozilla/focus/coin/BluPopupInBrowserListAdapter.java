/*
 * Builds the RecyclerView adapter for the popup shown over a page: a header, a list of control
 * items, an ad block control and a global control. Each is held by its own data manager, added in
 * that order, and drawn by the binder registered for its type. The ad block and global controls
 * are created here once. Callers fill the header and the list afterwards through setHeader and
 * addControlItem.
 */
package org.mozilla.focus.coin;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.List;

import com.ahamed.multiviewadapter.DataItemManager;
import com.ahamed.multiviewadapter.DataListManager;
import com.ahamed.multiviewadapter.RecyclerAdapter;

public class BluPopupInBrowserListAdapter extends RecyclerAdapter {
    private DataListManager<BluControlItem> controlItemsManager;
    private DataItemManager<BluHeader> headerItemManager;

    public BluPopupInBrowserListAdapter(Context context) {
        super();

        // These two managers stay local because their single items are set once below and never
        // replaced.
        DataItemManager<BluAdBlockControl> adblockItemManager = new DataItemManager<>(this);
        DataItemManager<BluGlobalControl> globalControlItemManager = new DataItemManager<>(this);

        controlItemsManager = new DataListManager<>(this);
        headerItemManager = new DataItemManager<>(this);
        addDataManager(headerItemManager);
        addDataManager(controlItemsManager);
        addDataManager(adblockItemManager);
        addDataManager(globalControlItemManager);

        registerBinder(new BluHeaderBinder(context));
        // Control item rows receive 1 dp converted to pixels, for example 3 px on a 480 dpi
        // screen.
        registerBinder(new BluControlItemInBrowserBinder(context, convertDpToPixel(1, context)));
        registerBinder(new BluAdBlockControlBinder(context, new BluAdBlockControlItemDecorator()));
        registerBinder(new BluGlobalControlInBrowserBinder(context, new BluGlobalControlItemDecorator()));

        BluAdBlockControl adblockControl = new BluAdBlockControl();
        adblockItemManager.setItem(adblockControl);

        BluGlobalControl globalControl = new BluGlobalControl();
        globalControlItemManager.setItem(globalControl);
    }

    /**
     * Multiplies dp by densityDpi / 160, rounded to whole pixels. For example, 320 dpi gives 2 px
     * per dp and 240 dpi gives 2 px for 1 dp.
     */
    private int convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return Math.round(dp * metrics.densityDpi / 160f);
    }

    public void setHeader(String siteInfo, boolean isBlockEnabled){
        // Each call replaces the single header item with a new object instead of editing the old
        // one.
        headerItemManager.setItem(new BluHeader(siteInfo, isBlockEnabled));
    }

    public void addControlItem(List<BluControlItem> items){
        // Items are appended, so passing the same list twice shows each item twice.
        controlItemsManager.addAll(items);
    }
}
