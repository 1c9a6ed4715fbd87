package org.mozilla.focus.quicks

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import net.bluehack.blu.R

/**
 * The long-press menu of a quick site: remove it, or add another. The listener tells the rows
 * apart by the clicked view's id, which is the item's id.
 */
class QuicksMenuAdapter(context: Context, private val listener: View.OnClickListener) : RecyclerView.Adapter<MenuItemViewHolder>() {

    private val items = listOf(
            MenuItem(R.id.quicks_menu_remove, MenuItemViewHolder.LAYOUT_ID, context.getString(R.string.home_quicks_remove)),
            MenuItem(R.id.quicks_menu_add, MenuItemViewHolder.LAYOUT_ID, context.getString(R.string.home_quicks_add)))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return MenuItemViewHolder(view as TextView, listener)
    }

    override fun onBindViewHolder(holder: MenuItemViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].viewType
}
