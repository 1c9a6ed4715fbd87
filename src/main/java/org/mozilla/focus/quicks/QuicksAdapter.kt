package org.mozilla.focus.quicks

import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

import net.bluehack.blu.R

import org.mozilla.focus.dock.SimpleSite

/**
 * Grid of quick sites; refresh diffs against the held list off the main thread.
 */
class QuicksAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var mOnItemClickListener: OnItemClickListener? = null
    private var pendingJob: Job? = null
    private var quicks: MutableList<SimpleSite>? = ArrayList()

    // allows clicks events to be caught
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.mOnItemClickListener = listener
    }

    /**
     * Suspends until the diff and the update finish, since the launched job is a child of this
     * scope.
     */
    suspend fun refresh(list: List<SimpleSite>) = coroutineScope {

        // Cancelling an earlier refresh also cancels its not-yet-run main-thread update, dropping
        // a stale list.
        pendingJob?.cancel()

        pendingJob = launch(Dispatchers.IO) {
            // With quicks null nothing is diffed, and the new list is not stored either.
            val result = quicks?.let { DiffUtil.calculateDiff(DiffCallback(it, list)) }

            // Adapter notifications and list changes have to run on the main thread.
            launch(Dispatchers.Main) {
                result?.dispatchUpdatesTo(this@QuicksAdapter)
                // The list is refilled in place, so a list handed to addItems changes too.
                quicks?.clear()
                quicks?.addAll(list)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            OriginalViewHolder.LAYOUT_ID -> {
                val v = LayoutInflater.from(parent.context).inflate(
                        R.layout.item_grid_quicksite, parent, false)
                return OriginalViewHolder(v, mOnItemClickListener)
            }
            else -> return OriginalViewHolder(LayoutInflater.from(parent.context).inflate(
                    R.layout.item_grid_quicksite, parent, false
            ), mOnItemClickListener)
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            OriginalViewHolder.LAYOUT_ID -> {
                quicks?.get(position)?.let { (holder as OriginalViewHolder).bind(it) }
            }
            else -> throw IllegalStateException("Unknown viewType")
        }
    }

    override fun getItemCount(): Int {
        return quicks?.size ?: 0
    }

    /**
     * Keeps the caller's list itself, without diffing or notifying.
     */
    fun addItems(items: MutableList<SimpleSite>) {
        quicks = items
    }

    /**
     * The layout id doubles as the only view type.
     */
    override fun getItemViewType(position: Int): Int {
        return OriginalViewHolder.LAYOUT_ID
    }

    inner class DiffCallback(private val oldQuicks: List<SimpleSite>, private val newQuicks: List<SimpleSite>) : DiffUtil.Callback() {

        override fun getOldListSize() = oldQuicks.size

        override fun getNewListSize() = newQuicks.size

        /**
         * Every position pair counts as the same item, so differing positions come out as changes
         * carrying the new item as payload.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return true
        }

        /**
         * Called by the DiffUtil to check whether two items have the same data.
         *
         * @param oldItemPosition The position of the item in the old list
         * @param newItemPosition The position of the item in the new list.
         * @return True if the two items are equal.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldQuicks[oldItemPosition] == newQuicks[newItemPosition]
        }

        /**
         * When [.areItemsTheSame] returns `true` for two items and
         * [.areContentsTheSame] returns false for them, this method is called to
         * get a payload about the change.
         *
         * @param oldItemPosition The position of the item in the old list
         * @param newItemPosition The position of the item in the new list
         * @return The new item.
         */
        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            return newQuicks[newItemPosition]
        }
    }

    interface OnItemClickListener {

        /**
         * Calls upon item click event
         * @param view
         * @param item
         */
        fun onItemClick(view: View, item: SimpleSite)


        /**
         * Calls upon item long click
         * @param view
         * @param item
         */
        fun onItemLongClick(view: View, item: SimpleSite)
    }


}
