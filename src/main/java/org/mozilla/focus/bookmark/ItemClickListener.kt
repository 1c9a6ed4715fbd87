/*
 * Passes a row click on to the holder's listener with the adapter position, and ignores clicks
 * while the row has no position.
 */
package org.mozilla.focus.bookmark

import android.support.v7.widget.RecyclerView
import android.view.View

class ItemClickListener(private val holder: BookmarksFragment.ViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (holder.adapterPosition != RecyclerView.NO_POSITION) {
            holder.listener.onItemClick(holder.adapterPosition)
        }
    }
}
