/*
 * Builds the adapter for the popup shown on the home screen: a list of control items followed by
 * one global control, with no header and no ad block row. The global control is created here.
 * Callers append control items through addControlItem.
 */
package org.mozilla.focus.coin;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.List;

import com.ahamed.multiviewadapter.DataItemManager;
import com.ahamed.multiviewadapter.DataListManager;
import com.ahamed.multiviewadapter.RecyclerAdapter;

public class BluPopupInHomeListAdapter extends RecyclerAdapter {
    private DataListManager<BluControlItem> controlItemsManager;

    public BluPopupInHomeListAdapter(Context context) {
        super();

        DataItemManager<BluHeader> headerItemManager = new DataItemManager<>(this);
        DataItemManager<BluGlobalControl> globalControlItemManager = new DataItemManager<>(this);

        controlItemsManager = new DataListManager<>(this);
        addDataManager(controlItemsManager);
        addDataManager(globalControlItemManager);

        // Home rows receive 2 dp converted to pixels, double the browser popup's value. For
        // example, 320 dpi gives 4 px.
        registerBinder(new BluControlItemInHomeBinder(context, convertDpToPixel(2, context)));
        registerBinder(new BluGlobalControlInHomeBinder(context, new BluGlobalControlItemDecorator()));

        BluGlobalControl globalControl = new BluGlobalControl();
        globalControlItemManager.setItem(globalControl);
    }

    /**
     * Same conversion as the browser adapter: dp times densityDpi / 160, rounded to whole pixels.
     */
    private int convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return Math.round(dp * metrics.densityDpi / 160f);
    }

    public void addControlItem(List<BluControlItem> items){
        // Appends, so earlier items stay in the list.
        controlItemsManager.addAll(items);
    }
}
