/*
 * Builds a content-sized PopupWindow that holds a vertical list filled by a QuicksMenuAdapter,
 * which shares the caller's click listener. Inflation goes through a light Material theme wrapper,
 * so the list and adapter use those styles.
 */
package org.mozilla.focus.quicks

import android.content.Context
import android.support.v7.view.ContextThemeWrapper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import net.bluehack.blu.R

object QuicksMenuPopup {

    fun createPopup(context: Context, listener: View.OnClickListener): PopupWindow {

        val ctx = ContextThemeWrapper(context, android.R.style.Theme_Material_Light)

        val popup = LayoutInflater.from(ctx).inflate(R.layout.quicks_menu_popup, null)

        // The last argument, true, makes the window focusable.
        val popupWindow = PopupWindow(popup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

        val adapter = QuicksMenuAdapter(ctx, listener)

        // If the layout has no view with this id, the popup is still returned, but without a list
        // set up.
        popup.findViewById<RecyclerView>(org.mozilla.focus.R.id.quicks_menu)?.let { menu ->
            menu.layoutManager = LinearLayoutManager(ctx, RecyclerView.VERTICAL, false)
            menu.adapter = adapter
        }

        return popupWindow
    }

}
