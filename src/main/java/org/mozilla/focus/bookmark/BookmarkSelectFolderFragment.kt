/*
 * Shows the bookmark folders as a one-column list so the user can pick a destination folder.
 * updateList builds an empty adapter when the view is created and whenever the fragment becomes
 * visible, and onResume fills it from Bookmarks.getAllFolders. A tap on a row or its radio button
 * goes from ViewHolder to OnBookmarkItemClickListener, which records the folder in Bookmarks and
 * closes the screen. The options menu either opens folder creation on the back stack or pops this
 * screen. A Job is created in onResume and cancelled in onPause, so coroutines in this scope run
 * on the main thread only while the fragment is resumed.
 */
package org.mozilla.focus.bookmark

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import net.bluehack.blu.R

import org.mozilla.focus.coin.Bookmark

class BookmarkSelectFolderFragment : Fragment(), CoroutineScope {

    /**
     * Reading this before the first onResume throws, because job is lateinit until then.
     */
    override val coroutineContext: CoroutineContext
            get() = job + Dispatchers.Main

    /**
     * A new Job is made on each onResume, because a cancelled Job cannot start new children.
     */
    private lateinit var job: Job

    private lateinit var adapter: BookmarkSelectFolderListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_bookmark_select_folder_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        updateList()
    }

    /**
     * The click listener is set inside apply, before the adapter is attached, because
     * onCreateViewHolder reads the lateinit listener field. The new adapter starts empty, and
     * onResume adds the rows.
     */
    fun updateList() {
        adapter = BookmarkSelectFolderListAdapter().apply {
            setOnItemClickListener(OnBookmarkItemClickListener())
        }

        // Assigning the adapter triggers its onAttachedToRecyclerView, which replaces the
        // LinearLayoutManager set here with a single-span GridLayoutManager.
        view!!.findViewById<RecyclerView>(org.mozilla.focus.R.id.bookmarkSelectFolderList)?.also {
            it.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            it.setHasFixedSize(true)
            it.adapter = adapter
        }
    }

    override fun onResume() {
        super.onResume()
        job = Job()

        // The host activity must implement ActionBarUpdater, or this cast throws
        // ClassCastException.
        val updater = activity as BaseBookmarksFragment.ActionBarUpdater
        updater.updateTitle(getString(R.string.preference_bookmark_menu_select))
        updater.updateIcon(R.drawable.ic_back)

        val folders = Bookmarks.getAllFolders()

        // A null result leaves the adapter's current rows unchanged.
        if (folders != null) {
            // Clearing first keeps repeated resumes from listing each folder twice.
            adapter.clear()
            adapter.addAll(folders)
            adapter.notifyDataSetChanged()
        }
    }

    override fun setUserVisibleHint(visible: Boolean) {
        super.setUserVisibleHint(visible)
        if (visible) {
            updateList()
        }
    }

    override fun onPause() {
        job.cancel()
        super.onPause()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_bookmark_select_folder, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            org.mozilla.focus.R.id.createFolder -> {
                // The create-folder screen replaces this one in the container, and the transaction
                // goes on the back stack, so Back returns to this list.
                fragmentManager!!.beginTransaction()
                        .replace(org.mozilla.focus.R.id.container, BookmarkCreateFolderFragment(), "bookmark-createfolder-fragment")
                        .addToBackStack(null)
                        .commit()
                return true
            }
            org.mozilla.focus.R.id.close -> {
                requireFragmentManager().popBackStack()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    fun onBackPressed(): Boolean {
        return false
    }

    inner class BookmarkSelectFolderListAdapter : RecyclerView.Adapter<ViewHolder>() {
        /**
         * One span lays the grid out like a vertical list, one folder per row.
         */
        private var spanCount: Int = 1

        private val folders = ArrayList<Node<Bookmark>>()

        private lateinit var onItemClickListener: OnItemClickListener

        private var callback = Callback(context, this)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.bookmark_select_folder_item, parent, false)
            return ViewHolder(view, onItemClickListener)
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            // This runs when the adapter is set on the RecyclerView and overrides whatever layout
            // manager was set there.
            recyclerView.layoutManager = GridLayoutManager(context, spanCount)
            super.onAttachedToRecyclerView(recyclerView)
        }

        override fun getItemCount(): Int {
            return folders.size
        }

        /**
         * No row is drawn as selected here, because selected is always passed as false.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            get(position)?.let {
                holder.setData(it, false)
            }
        }

        override fun onViewRecycled(holder: ViewHolder) {
        }

        fun addAll(folders: ArrayList<Node<Bookmark>>) {
            this.folders.addAll(folders)
        }

        fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
            this.onItemClickListener = onItemClickListener
        }

        /**
         * Returns null only when the list is empty. Otherwise the index is used directly, so
         * position must lie between 0 and size minus 1.
         */
        operator fun get(position: Int): Node<Bookmark>? {
            return if (folders.isNotEmpty()) folders[position] else null
        }

        fun clear() {
            // Removes from the tail until size is 0. An empty list is left as is.
            while (folders.size > 0) folders.removeAt(folders.size - 1)
        }

        fun clearSelection() {
        }
    }

    private inner class OnBookmarkItemClickListener : OnItemClickListener {
        /**
         * The picked folder becomes the selected one, and any selected bookmarks are moved into
         * it, unless the edit screen opened this with arguments: its save does the move. The back
         * stack is popped either way, even when no item exists at the position.
         */
        override fun onItemClick(position: Int) {
            adapter[position]?.let {
                Bookmarks.selectedFolder = it

                if (Bookmarks.anySelected() && arguments == null) {
                    Bookmarks.move(it)
                    Bookmarks.clearSelection()
                }
            }

            requireFragmentManager().popBackStack()
        }

        override fun onItemLongClick(position: Int): Boolean {
            return false
        }
    }


    /**
     * A tap on the row clears the adapter selection and checks the radio button before reporting
     * the position. A tap on the radio button reports it directly.
     */
    inner class ViewHolder(private val view: View, val listener: OnItemClickListener) : RecyclerView.ViewHolder(view) {

        /**
         * This block runs before the property initializers below. The lambda reads radioButton
         * only when clicked, and the property is assigned by then.
         */
        init {
            view.setOnClickListener {
                // NO_POSITION means the holder is no longer bound to an adapter row, so the click
                // is ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return@setOnClickListener
                }
                adapter.clearSelection()
                radioButton?.isChecked = true
                listener.onItemClick(adapterPosition)
            }
        }

        private val itemContainer: LinearLayout = itemView.findViewById(org.mozilla.focus.R.id.list_item_container)
        /**
         * The non-null cast throws during construction if the layout lacks this view, so after
         * construction the property is never null.
         */
        val radioButton: RadioButton? = itemView.findViewById(org.mozilla.focus.R.id.list_item_select) as RadioButton
        private val image: ImageView = itemView.findViewById(org.mozilla.focus.R.id.list_item_image)
        private val name: TextView = itemView.findViewById(org.mozilla.focus.R.id.list_item_name)

        init {
            radioButton?.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return@setOnClickListener
                }
                listener.onItemClick(adapterPosition)
            }
        }

        fun setData(folder: Node<Bookmark>, selected: Boolean) {
            setLevel(folder)
            bindIcon(folder, selected)
            bindName(folder)
        }

        fun setLevel(folder: Node<Bookmark>) {
            // The cast needs itemContainer to be the row's root view, because only a direct
            // RecyclerView child has GridLayoutManager.LayoutParams.
            val containerParams = itemContainer.layoutParams as GridLayoutManager.LayoutParams
            val resources = this@BookmarkSelectFolderFragment.context?.resources
            resources?.run {
                val level = folder.level
                // The indent grows linearly with depth. For example, level 2 with a folder_level
                // of 16 px gives a left margin of 32 px, and level 0 gives no indent. getDimension
                // returns a float, which is truncated to an int before the multiplication.
                containerParams.leftMargin = level * resources.getDimension(R.dimen.folder_level).toInt()
            }
        }

        protected fun bindIcon(folder: Node<Bookmark>, selected: Boolean) {
            // Every row gets the same directory icon, and a new bitmap is rendered on each bind.
            getIcon()?.also { image.setImageBitmap(it) }
        }

        protected fun bindName(folder: Node<Bookmark>) {
            name.text = folder.data.title
        }

        // Renders the folder drawable into a bitmap of its intrinsic size.
        private fun getIcon(): Bitmap? {
            val vectorDrawable = ContextCompat.getDrawable(view.context, R.drawable.ic_directory)

            if (vectorDrawable != null) {
                // The bitmap uses the drawable's intrinsic size. Bitmap.createBitmap throws if
                // that width or height is not positive.
                val bitmap = Bitmap.createBitmap(vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
                bitmap?.also { bitmap ->
                    val canvas = Canvas(bitmap)
                    // Setting the bounds to the whole canvas makes the drawable fill the bitmap
                    // instead of drawing at its default empty bounds.
                    vectorDrawable.setBounds(0, 0, canvas.width, canvas.height)
                    vectorDrawable.draw(canvas)
                }

                return bitmap
            }

            return null
        }
    }

    companion object {
        val FRAGMENT_TAG = "bookmark-select-folder-fragment"

        private val ARG_SECTION_NUMBER = "section_number"
    }
}
