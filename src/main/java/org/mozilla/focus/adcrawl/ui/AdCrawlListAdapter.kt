/*
 * Shows a list of items in a RecyclerView, one row per entry, picking a regular row or a loading
 * row for each entry. The list is held by reference, so the owner appends to it and then notifies
 * the adapter. Rows share one click listener and carry their position as the clicked view's tag,
 * which the listener uses to find the item.
 */
package org.mozilla.focus.adcrawl.ui

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import net.bluehack.blu.R

import org.mozilla.focus.io.blu.model.Item

class AdCrawlListAdapter(private val adCrawlList: List<Item>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val VIEW_TYPE_ITEM: Int = 0
    private val VIEW_TYPE_LOADING: Int = 1
    private var onClickListener: View.OnClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The click listener is handed over when a row holder is created, so setOnClickListener
        // must be called before rows exist; holders made earlier keep the old or null listener.
        return if (viewType == VIEW_TYPE_ITEM) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.adcrawl_list_item, parent, false)
            ItemViewHolder(view, onClickListener)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
            LoadingViewHolder(view)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Attaching always installs a new vertical linear layout manager, replacing one set
        // earlier; one set after attaching replaces this one.
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun getItemCount(): Int {
        return adCrawlList.size
    }

    override fun getItemViewType(position: Int): Int {
        // A null entry maps to the loading layout, any other item to the regular row.
        return if (adCrawlList[position] == null) VIEW_TYPE_LOADING else VIEW_TYPE_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            holder.bind(adCrawlList[position], position)
        } else if (holder is LoadingViewHolder) {
            showLoadingView(holder, position)
        }
    }

    fun setOnClickListener(listener: View.OnClickListener) {
        this.onClickListener = listener
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {}

    fun showLoadingView(viewHolder: LoadingViewHolder, position: Int) {
    }

    inner class ItemViewHolder(private val view: View, private val onClickListener: View.OnClickListener?) : RecyclerView.ViewHolder(view) {

        private val adCrawlItem: LinearLayout = itemView.findViewById(org.mozilla.focus.R.id.adcrawl_item)
        private val subDomain: TextView = itemView.findViewById(org.mozilla.focus.R.id.list_item_name)
        private val language: TextView = itemView.findViewById(org.mozilla.focus.R.id.list_item_language)

        init {
            adCrawlItem.setOnClickListener(onClickListener)
        }

        fun bind(item: Item, position: Int) {
            subDomain.text = item.subDomain
            language.text = item.language
            // The position tag lets the shared listener map the clicked view back to its list
            // index.
            adCrawlItem.tag = position
        }
    }

    inner class LoadingViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        private val progressBar: ProgressBar = itemView.findViewById(org.mozilla.focus.R.id.progressBar)
    }

}
