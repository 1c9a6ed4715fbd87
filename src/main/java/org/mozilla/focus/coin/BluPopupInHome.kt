/*
 * Builds the control popup for the home screen. It uses the same layout and grid wiring as the
 * browsing popup, but with four columns and BluPopupInHomeListAdapter. It sets no header, and none
 * of its items depends on a session, so it can be built with no page open.
 */
package org.mozilla.focus.coin

import android.support.v4.app.Fragment
import android.support.v7.view.ContextThemeWrapper
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import net.bluehack.blu.R

object BluPopupInHome {

    fun createPopup(fragment: Fragment): PopupWindow {
        val context = fragment.requireContext()
        val themeWrapper = ContextThemeWrapper(context, android.R.style.Theme_Material_Light)

        val inflater = LayoutInflater.from(themeWrapper)
        val popupView = inflater.inflate(R.layout.blu_popup, null)

        val popup = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val blu = popupView!!.findViewById<RecyclerView>(org.mozilla.focus.R.id.blu)
        if (blu != null) {
            val layoutManager = LinearLayoutManager(themeWrapper, LinearLayoutManager.VERTICAL, false)
            blu.layoutManager = layoutManager
        }

        // Keep the 4 columns here and setSpanCount(4) equal, because the adapter's spanSizeLookup
        // drives this grid.
        val gridLayoutManager = GridLayoutManager(context, 4)
        val commands = BluPopupInHomeListAdapter(context)
        commands.setSpanCount(4)
        commands.itemTouchHelper.attachToRecyclerView(blu)
        gridLayoutManager.spanSizeLookup = commands.spanSizeLookup
        blu.addItemDecoration(commands.itemDecorationManager)
        // This replaces the vertical LinearLayoutManager set above, so the final layout is the
        // four-column grid.
        blu.layoutManager = gridLayoutManager
        blu.adapter = commands

        // Each item: control id, label, alternate label, state
        val items = ArrayList<BluControlItem>()

        // Here the night item has a distinct alternate label, day. All four items start with state
        // true.
        items.add(BluControlItem(
                1,
                context.resources.getString(R.string.night),
                context.resources.getString(R.string.day),
                true))
        items.add(BluControlItem(
                2,
                context.resources.getString(R.string.history),
                context.resources.getString(R.string.history),
                true))
        items.add(BluControlItem(
                9,
                context.resources.getString(R.string.home_contents),
                context.resources.getString(R.string.home_contents),
                true))
        // This item's alternate label is home_contents, the same string used as the label of the
        // item above.
        items.add(BluControlItem(
                13,
                context.resources.getString(R.string.preference_category_clear_data),
                context.resources.getString(R.string.home_contents),
                true))

        commands.addControlItem(items)

        return popup
    }
}
