/*
 * Shows one SimpleSite in a grid cell with its icon bitmap and title. When IconManager has no icon
 * for the site, it also shows a one-letter symbol. Taps and long presses on the container are
 * passed, with the bound site, to the adapter's optional listener.
 */
package org.mozilla.focus.quicks

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import org.mozilla.focus.R
import org.mozilla.focus.dock.IconManager
import org.mozilla.focus.dock.SimpleSite

class OriginalViewHolder constructor(v: View, private val clickListener: QuicksAdapter.OnItemClickListener?) : RecyclerView.ViewHolder(v){

    private val quickContainer: LinearLayout = itemView.findViewById(R.id.quick_container)
    private val ivIcon: ImageView = itemView.findViewById(R.id.iv_icon)
    private val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
    private val tvSymbol: TextView = itemView.findViewById(R.id.tv_symbol)

    fun bind(item: SimpleSite?) {
        // A null site leaves the cell exactly as it was, including listeners from an earlier bind.
        if (item == null) {
            return
        }

        ivIcon.setImageBitmap(item.icon)
        tvTitle.text = item.title ?: ""

        // Sites without a known icon show the first letter of their root domain.
        if (!IconManager.getInstance().contains(item)) {
            tvSymbol.visibility = View.VISIBLE
            // Only the first character of the root domain is shown, so "example.com" gives "e". A
            // null root domain keeps the previous text.
            item.rootDomain?.also{ tvSymbol.text = it[0].toString() }
        } else {
            tvSymbol.visibility = View.GONE
        }

        quickContainer.setOnClickListener { clickListener?.onItemClick(it, item)  }
        // Returning true consumes the long press, even when no listener is set.
        quickContainer.setOnLongClickListener { clickListener?.onItemLongClick(it, item); true }
    }

    companion object {
        const val LAYOUT_ID = R.layout.item_grid_quicksite
    }

}
