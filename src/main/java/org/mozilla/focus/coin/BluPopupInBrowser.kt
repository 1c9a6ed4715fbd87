/*
 * Builds the control popup shown while browsing: a grid RecyclerView driven by
 * BluPopupInBrowserListAdapter. The grid has a header for the current site's host and a fixed list
 * of control items. The adapter supplies the touch helper, span size lookup and item decoration,
 * which are wired onto the same RecyclerView and grid here. Item states come from the selected
 * session and BluStore, read once when the popup is created.
 */
package org.mozilla.focus.coin

import android.net.Uri
import android.support.v4.app.Fragment
import android.support.v7.view.ContextThemeWrapper
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import net.bluehack.blu.R
import org.mozilla.focus.ext.requireComponents
import org.mozilla.focus.ext.shouldRequestDesktopSite

object BluPopupInBrowser {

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

        // Keep the 5 columns here and setSpanCount(5) in step, since the adapter's spanSizeLookup
        // is installed on this same grid.
        val gridLayoutManager = GridLayoutManager(context, 5)
        val commands = BluPopupInBrowserListAdapter(context)
        commands.setSpanCount(5)
        commands.itemTouchHelper.attachToRecyclerView(blu)
        gridLayoutManager.spanSizeLookup = commands.spanSizeLookup
        blu.addItemDecoration(commands.itemDecorationManager)
        // This grid layout manager replaces the linear one set above, so the items are laid out in
        // five columns.
        blu.layoutManager = gridLayoutManager
        blu.adapter = commands

        val session = fragment.requireComponents.sessionManager.selectedSession
        val uri  = Uri.parse(session?.url)
        // Uri.getHost returns null when the URL has no host part. That value is passed on to
        // setHeader and shouldBlock as it is.
        val hostName = uri.host
        // The header's second argument is computed once, from the host and the timestamp at popup
        // creation.
        commands.setHeader(hostName, CustomBlockManager.getInstance().shouldBlock(hostName, TimeUtil.getTimestamp()))

        // Each item: control id, label, alternate label, state
        val items = ArrayList<BluControlItem>()

        items.add(BluControlItem(
                11,
                context.resources.getString(R.string.add_bookmark),
                context.resources.getString(R.string.add_bookmark),
                true))

        items.add(BluControlItem(
                8,
                context.resources.getString(R.string.menu_bookmarks),
                context.resources.getString(R.string.menu_bookmarks),
                true))

        items.add(BluControlItem(
                3,
                context.resources.getString(R.string.find_in_page),
                context.resources.getString(R.string.find_in_page),
                true))
        items.add(BluControlItem(
                4,
                context.resources.getString(R.string.desktop),
                context.resources.getString(R.string.mobile),
                session?.shouldRequestDesktopSite ?: throw NullPointerException()))
        items.add(BluControlItem(
                5,
                context.resources.getString(R.string.share),
                context.resources.getString(R.string.share),
                true))
        items.add(BluControlItem(
                1,
                context.resources.getString(R.string.night),
                context.resources.getString(R.string.night),
                true))
        items.add(BluControlItem(
                13,
                context.resources.getString(R.string.preference_category_clear_data),
                context.resources.getString(R.string.home_contents),
                true))
        items.add(BluControlItem(
                6,
                context.resources.getString(R.string.full_screen),
                context.resources.getString(R.string.exit_full_screen),
                BluStore.getFullScreen(context)))

        items.add(BluControlItem(
                12,
                context.resources.getString(R.string.translate),
                context.resources.getString(R.string.translate),
                true))

        items.add(BluControlItem(
                7,
                context.resources.getString(R.string.move_top),
                context.resources.getString(R.string.move_top),
                true))

        // The adapter receives the items in the order they were added above.
        commands.addControlItem(items)
        return popup
    }
}
