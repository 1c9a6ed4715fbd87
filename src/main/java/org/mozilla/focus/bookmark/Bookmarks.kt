/*
 * Keeps one in-memory bookmark tree, loaded from BluStore and written back only by save, along
 * with a cursor on the folder being browsed and a list of selected nodes. load must run first,
 * because rootNode and currentNode start null and add, getRootNode and containsIn force-unwrap
 * them. add and makeDir attach child nodes one level deeper than their parent. changeDir and upDir
 * move the cursor, and getCurrentBookmarks lists the cursor folder's children. move reparents the
 * selected nodes under another folder.
 */
package org.mozilla.focus.bookmark

import android.content.Context

import org.mozilla.focus.coin.BluStore
import org.mozilla.focus.coin.Bookmark

object Bookmarks {

    private val selectedBookmarks = ArrayList<Node<Bookmark>>()
    var selectedFolder: Node<Bookmark>? = null
    val ROOT = "root"
    private var rootNode: Node<Bookmark>? = null
    var currentNode: Node<Bookmark>? = null
        private set

    fun getSelected() : ArrayList<Node<Bookmark>> {
        return selectedBookmarks
    }

    fun load(context: Context) {
        val bookmarks = BluStore.getBookmarks(context)
        // With nothing stored, a fresh root is built at level 0, marked as a folder, with key,
        // title and url all set to ROOT.
        rootNode = if(bookmarks != null) unmarshal(bookmarks)  else Node<Bookmark>(ROOT, 0, true, Bookmark(ROOT, ROOT, true))
        currentNode = rootNode
    }

    fun unmarshal(node: Node<Bookmark>): Node<Bookmark> {
        node.recover()
        return node
    }

    fun save(context: Context) {
        if(rootNode != null)
            BluStore.setBookmarks(context,rootNode!!)
    }

    @JvmStatic
    fun add(title: String, url: String): Boolean {
        if(!containsIn(url) && currentNode != null) {
            val bookmark = Bookmark(title, url, false)
            // The key is the url, so the duplicate check above compares urls. The level is the
            // parent's plus one: a child of the root gets 1.
            val item = Node<Bookmark>(url, currentNode!!.level + 1, false, bookmark)
            item.setParent(currentNode!!)
            currentNode!!.addChild(item)
            return true
        }
        return false
    }

    @JvmStatic
    fun makeDir(parentNode: Node<Bookmark>, name: String): Boolean {
        // The duplicate check looks at currentNode's children, not at parentNode's.
        if (!containsIn(name)) {
            val bookmark = Bookmark(name, name, true)
            val item = Node<Bookmark>(bookmark.url, parentNode.level + 1, true, bookmark)
            item.setParent(parentNode)
            parentNode.addChild(item)
            return true
        }
        return false
    }

    fun setSelected (bookmark: Node<Bookmark>) {
        selectedBookmarks.add(bookmark)
    }

    fun setUnSelected(bookmark: Node<Bookmark>) {
        selectedBookmarks.remove(bookmark)
    }

    fun clearSelection() {
        selectedBookmarks.clear()
    }

    fun clearSelectedFolder() {
        selectedFolder = null
    }

    fun getCurrentBookmark(): Node<Bookmark>? {
        // The first selected node takes precedence over the cursor folder.
        return if (selectedBookmarks.size > 0)  selectedBookmarks[0] else currentNode
    }

    fun containsIn(key: String): Boolean {
        return currentNode?.children!!.any { it.key ==  key }
    }

    @JvmStatic
    fun contains(key: String): Boolean {
        rootNode?.let {
            // Searches the whole tree through the map from getAllData rather than only the current
            // folder. It gives false when no map comes back or nothing is loaded.
            return it.getAllData()?.containsKey(key) ?: false
        }
        return false
    }

    @JvmStatic
    fun changeDir(node: Node<Bookmark>?) : ArrayList<Node<Bookmark>> {
        // A null argument resets the cursor to the root. Otherwise the node is looked up through
        // currentNode.getChild.
        currentNode = if(node == null) rootNode else currentNode?.getChild(node)
        return getCurrentBookmarks()
    }

    fun isRoot(): Boolean {
        return if (currentNode != null) currentNode == rootNode else true
    }

    fun getCurrentBookmarks(): ArrayList<Node<Bookmark>> {

        val bookmarks = ArrayList<Node<Bookmark>>()
        val files = ArrayList<Node<Bookmark>>()
        currentNode?.let {
            it.children.forEach {
                if (it.isFolder) {
                    // Each folder's subKey is set to its getChildDataCount result as text, so a
                    // folder with 3 data children shows "3".
                    it.subKey = it.getChildDataCount().toString()
                    files.add(it)
                } else
                    bookmarks.add(it)
            }
        }
        // Folders come first and plain bookmarks after, each group in the children's order.
        files.addAll(bookmarks)
        return files
    }

    fun getAllFolders() = rootNode?.getFolders()

    fun getCurrentDir(): Bookmark? {
        currentNode?.let { return it.data }
        return rootNode?.data
    }

    @JvmStatic
    fun upDir() : Boolean {
        currentNode.let {
            // At root, returns false and stays put. A folder named like the root is not the root.
            if (it != null && it == rootNode)
                return false
            // When the node has no parent, or the cursor is null, the cursor falls back to the
            // root.
            currentNode = it?.getParent() ?: rootNode
        }
        return true
    }

    fun remove(bookmark: Node<Bookmark>): Boolean {
        // Only the cursor folder's direct children are searched. The result is true whether or not
        // the node was there.
        currentNode?.children?.remove(bookmark)
        return  true
    }

    fun removeAll(bookmarks: ArrayList<Node<Bookmark>>): Boolean {
        currentNode?.children?.removeAll(bookmarks)
        return  true
    }

    fun remove(url: String) {
        rootNode?.remove(url)
    }

    fun move(destFolder: Node<Bookmark>) {

        selectedBookmarks.forEach forEach@ {
            val item = it
            val parent = it.getParent()
            if (item.isFolder)
                // Only folders get a new level. Plain bookmarks keep the level they had.
                item.level = destFolder.level + 1
            item.setParent(destFolder)
            // Each node is added to the destination before it is removed from its old parent. The
            // selection list itself is left as it is.
            destFolder.children.add(item)
            parent?.children?.remove(item)
        }
        clearSelectedFolder()
    }

    fun anySelected() = selectedBookmarks.size > 0

    fun getRootNode(): Node<Bookmark> {
        return rootNode!!
    }

    fun resetCurrentNode() {
        currentNode = rootNode
    }

    fun getPath(node: Node<Bookmark>): ArrayList<String>? {
        val path = node.getPath()
        // Reverses, in place, the list that Node.getPath returns.
        path?.reverse()
        return path
    }
}
