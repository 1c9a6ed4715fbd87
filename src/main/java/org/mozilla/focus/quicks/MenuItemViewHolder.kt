/*
 * Binds a MenuItem to one TextView row. The view is given the item's id and label, and the
 * caller's shared click listener is attached to it.
 */
package org.mozilla.focus.quicks

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import net.bluehack.blu.R

class MenuItemViewHolder(private val labelView: TextView, private val listener: View.OnClickListener) : RecyclerView.ViewHolder(labelView) {

    companion object {
        val LAYOUT_ID = R.layout.menu_item
    }

    fun bind(item: MenuItem) {
        // Using the item id as the view id means the shared listener receives a view whose id
        // names the clicked item.
        labelView.id = item.id
        labelView.text = item.label
        labelView.setOnClickListener(listener)
    }

}
