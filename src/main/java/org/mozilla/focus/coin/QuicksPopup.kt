/*
 * Builds a full-width popup that shows the saved quicks in a four-column grid above a cancel row.
 * The caller's click listener is handed to the grid's adapter, and the caller must show the
 * returned window itself. The grid's items are read once from QuicksStore, when the popup is
 * created.
 */
package org.mozilla.focus.coin

import android.content.Context
import android.content.res.Resources
import android.support.v7.view.ContextThemeWrapper
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.PopupWindow

import net.bluehack.blu.R

import org.mozilla.focus.quicks.QuicksAdapter
import org.mozilla.focus.quicks.QuicksStore
import org.mozilla.focus.quicks.SpacingItemDecoration

object QuicksPopup {
	fun createPopup(context: Context, listener: QuicksAdapter.OnItemClickListener): PopupWindow {
		// Inflating through a Material Light theme wrapper gives the popup's views that theme,
		// whatever the caller's theme is.
		val contextThemeWrapper = ContextThemeWrapper(context, android.R.style.Theme_Material_Light)
		val inflater = LayoutInflater.from(contextThemeWrapper)
		val popupView = inflater.inflate(R.layout.quicks_popup, null)
		val width = LinearLayout.LayoutParams.MATCH_PARENT
		val height = LinearLayout.LayoutParams.WRAP_CONTENT
		// Initialize a new instance of popup window
		val popup = PopupWindow(
			popupView,
			width,
			height,
			true)

		val quicksRecyclerView = popupView.findViewById<RecyclerView>(org.mozilla.focus.R.id.quicks)
		val cancel = popupView.findViewById<LinearLayout>(org.mozilla.focus.R.id.cancel)

		if (quicksRecyclerView != null) {
			// This column count matches the span count passed to SpacingItemDecoration below.
			quicksRecyclerView.layoutManager = GridLayoutManager(context, 4)
			// Spacing of 2dp converted for this screen: at density 3.0 it is 6px.
			val spacingInPixels = quicksRecyclerView.resources.dpToPx(2)
			quicksRecyclerView.addItemDecoration(SpacingItemDecoration(4, spacingInPixels, true))
			quicksRecyclerView.setHasFixedSize(true)
			val quicks = QuicksAdapter()
			quicks.addItems(QuicksStore.get(context))
			quicks.setOnItemClickListener(listener)
			quicksRecyclerView.adapter = quicks
		}
		// Cancel only dismisses the window; no item is reported to the listener.
		cancel.setOnClickListener {
			popup.dismiss()
		}

		return popup
	}

	/**
	 * Scales dp by the display density and truncates toward zero, so 2dp at density 1.5 gives 3px.
	 */
	private fun Resources.dpToPx(dp: Int) =
		TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP,
			dp.toFloat(),
			displayMetrics).toInt()

}
