/*
 * Passes a long press on to the holder's listener and reports it consumed. While the row has no
 * adapter position it returns false and leaves the event unconsumed.
 */
package org.mozilla.focus.bookmark

import android.support.v7.widget.RecyclerView
import android.view.View

class ItemLongClickListener(private val holder: BookmarksFragment.ViewHolder) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        if (holder.adapterPosition != RecyclerView.NO_POSITION) {
            holder.listener.onItemLongClick(holder.adapterPosition)
            return true
        }
        return false
    }
}
