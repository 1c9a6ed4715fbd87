/*
 * Adapts a list of strings to a RecyclerView, one row per string. Each row is inflated from
 * item_simple_clear_data and bound through ViewHolder.
 */
package org.mozilla.focus.privacy

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import net.bluehack.blu.R

class ClearDataSimpleAdapter(private val items: ArrayList<String>, private val context: Context) : RecyclerView.Adapter<ViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_simple_clear_data, parent, false))
    }

    /**
     * If the row layout has no titleView, title is null and the row stays blank.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {holder.title?.text = items[position]
    }
}
