/*
 * Lists the current folder of the shared Bookmarks tree in a RecyclerView and turns taps, long
 * presses, row popups and the options menu into calls on that tree. Bookmarks holds both the
 * folder being browsed and the selection, so every change goes through it and then through
 * refresh. Refresh clears the selection, reloads the adapter's list, resets the title and rebuilds
 * the menu. The edit, move and create-folder screens replace this one on the back stack and read
 * the selection themselves, so a row is made the only selected one before they open. When they
 * return, onResume refreshes.
 */
package org.mozilla.focus.bookmark

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import net.bluehack.blu.R

import org.mozilla.focus.activity.MainActivity
import org.mozilla.focus.coin.Bookmark

/**
 * The bookmarks of the folder being browsed, folders first. A long press selects or unselects a
 * row; with a selection the menu offers move and delete instead of a new folder.
 */
class BookmarksFragment : BaseBookmarksFragment(), OnItemSelectedListener, OnItemMoreClickListener {

    /**
     * This fragment is passed as both listeners, so long presses reach onItemSelected and row
     * popup choices reach onItemClick below.
     */
    private val adapter = BookmarkListAdapter(this, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bookmarks, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(org.mozilla.focus.R.id.bookmarkList)
        list.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        list.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // Back from edit, move or a new folder: the tree may have changed.
        refresh()
    }

    /**
     * Shows the current folder afresh, with no selection.
     */
    private fun refresh() {
        // Clearing comes first, so after a folder change, a delete or a return from another screen
        // no row keeps a selection mark.
        Bookmarks.clearSelection()
        adapter.items = Bookmarks.getCurrentBookmarks()
        adapter.notifyDataSetChanged()

        // The host activity must implement ActionBarUpdater; otherwise, or while the fragment is
        // detached, this cast throws.
        val updater = activity as ActionBarUpdater
        // Inside a folder the title is that folder's own title, so currentNode is expected to be
        // non-null whenever isRoot is false.
        updater.updateTitle(if (Bookmarks.isRoot()) getString(R.string.menu_bookmarks) else Bookmarks.currentNode!!.data.title)
        updater.updateIcon(R.drawable.ic_back)
        // Rebuilds the menu so onPrepareOptionsMenu sees the now empty selection and shows
        // create-folder again.
        activity?.invalidateOptionsMenu()
    }

    /**
     * Goes up a folder; false at the root, where back leaves the screen.
     */
    fun onBackPressed(): Boolean {
        // upDir reports false when already at the root, and the caller then handles back itself.
        if (!Bookmarks.upDir()) {
            return false
        }
        refresh()
        return true
    }

    private fun open(node: Node<Bookmark>) {
        // Folders are entered in place. A bookmark opens its URL in MainActivity as a view intent,
        // and this activity finishes so back does not return here.
        if (node.isFolder) {
            Bookmarks.changeDir(node)
            refresh()
        } else {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(node.data.url), requireContext(), MainActivity::class.java))
            activity?.finish()
        }
    }

    /**
     * replace with addToBackStack keeps this fragment on the back stack, so back brings it back
     * and onResume runs refresh.
     */
    private fun showOnTop(fragment: Fragment, tag: String?) {
        requireFragmentManager()
                .beginTransaction()
                .replace(org.mozilla.focus.R.id.container, fragment, tag)
                .addToBackStack(null)
                .commit()
    }

    override fun onItemSelected() {
        // Only the menu depends on whether anything is selected; the adapter has already redrawn
        // the row.
        activity?.invalidateOptionsMenu()
    }

    override fun onItemClick(view: View, node: Node<Bookmark>, menuItem: MenuItem, position: Int) {
        when (menuItem.itemId) {
            org.mozilla.focus.R.id.delete -> {
                // The row popup's delete removes just this node, whatever else is selected.
                Bookmarks.remove(node)
                refresh()
            }
            // The edit and folder screens act on the selection, so it holds this row alone.
            org.mozilla.focus.R.id.edit -> {
                Bookmarks.clearSelection()
                Bookmarks.setSelected(node)
                showOnTop(BookmarkEditFragment(), null)
            }
            org.mozilla.focus.R.id.move -> {
                Bookmarks.clearSelection()
                Bookmarks.setSelected(node)
                showOnTop(BookmarkSelectFolderFragment(), BookmarkSelectFolderFragment.FRAGMENT_TAG)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_bookmarks, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        // With at least one row selected, the menu offers move and delete of the selection; with
        // none, it offers create-folder instead.
        val selecting = Bookmarks.anySelected()
        menu?.findItem(org.mozilla.focus.R.id.createFolder)?.isVisible = !selecting
        menu?.findItem(org.mozilla.focus.R.id.move)?.isVisible = selecting
        menu?.findItem(org.mozilla.focus.R.id.delete)?.isVisible = selecting
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            org.mozilla.focus.R.id.createFolder -> showOnTop(BookmarkCreateFolderFragment(), null)
            org.mozilla.focus.R.id.move ->
                showOnTop(BookmarkSelectFolderFragment(), BookmarkSelectFolderFragment.FRAGMENT_TAG)
            org.mozilla.focus.R.id.delete -> {
                // Removes every selected node at once; refresh then clears the selection and
                // reloads the list.
                Bookmarks.removeAll(Bookmarks.getSelected())
                refresh()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // The handled items consume the event; any other item has already gone to super.
        return true
    }

    /**
     * Holds the folder's rows. Through OnItemClickListener it receives the clicks that each
     * ViewHolder forwards.
     */
    private inner class BookmarkListAdapter(
            private val selectedListener: OnItemSelectedListener,
            private val moreListener: OnItemMoreClickListener
    ) : RecyclerView.Adapter<ViewHolder>(), OnItemClickListener {

        /**
         * refresh replaces the whole list and then calls notifyDataSetChanged.
         */
        var items = ArrayList<Node<Bookmark>>()

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.bookmark_list_item, parent, false)
            return ViewHolder(view, this)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val node = items[position]
            // Selection is read from Bookmarks on each bind, so notifyItemChanged after a long
            // press is enough to redraw the mark.
            holder.bind(node, Bookmarks.getSelected().contains(node))
            // The listener is set again on every bind because holders are reused for other nodes;
            // the lambda captures this bind's node.
            holder.more.setOnClickListener { more ->
                val popup = PopupMenu(more.context, more)
                popup.inflate(R.menu.menu_bookmark_item_more)
                popup.setOnMenuItemClickListener {
                    // The position is read when the menu item is chosen, not when the row was
                    // bound.
                    moreListener.onItemClick(more, node, it, holder.adapterPosition)
                    true
                }
                popup.show()
            }
        }

        override fun onItemClick(position: Int) {
            open(items[position])
        }

        /**
         * Toggles the pressed row alone. For example, with A and B selected, a long press on B
         * leaves only A selected.
         */
        override fun onItemLongClick(position: Int): Boolean {
            val node = items[position]
            if (Bookmarks.getSelected().contains(node)) {
                Bookmarks.setUnSelected(node)
            } else {
                Bookmarks.setSelected(node)
            }
            notifyItemChanged(position)
            selectedListener.onItemSelected()
            return true
        }
    }

    /**
     * Clicks and long presses on the row are wrapped in ItemClickListener and
     * ItemLongClickListener with this holder, and they reach the listener, which is the adapter.
     */
    class ViewHolder(view: View, val listener: OnItemClickListener) : RecyclerView.ViewHolder(view) {
        private val icon = view.findViewById<ImageView>(org.mozilla.focus.R.id.bookmark_item_icon)
        private val title = view.findViewById<TextView>(org.mozilla.focus.R.id.bookmark_item_title)
        private val subtitle = view.findViewById<TextView>(org.mozilla.focus.R.id.bookmark_item_subtitle)
        /**
         * Public so the adapter can attach the row popup on each bind.
         */
        val more: View = view.findViewById(org.mozilla.focus.R.id.more)

        init {
            view.setOnClickListener(ItemClickListener(this))
            view.setOnLongClickListener(ItemLongClickListener(this))
        }

        /**
         * A folder shows its name and how many bookmarks it holds; a bookmark its title (its URL
         * when it has none) and its URL.
         */
        fun bind(node: Node<Bookmark>, selected: Boolean) {
            val bookmark = node.data
            icon.setImageResource(if (node.isFolder) R.drawable.ic_directory else R.drawable.ic_bookmark)
            title.text = if (bookmark.title.isNullOrEmpty()) bookmark.url else bookmark.title
            subtitle.text = if (node.isFolder) node.subKey else bookmark.url
            // The activated state lets the row's background show that it is selected.
            itemView.isActivated = selected
        }
    }
}
