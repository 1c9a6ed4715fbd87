package org.mozilla.focus.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem

import net.bluehack.blu.R

import org.mozilla.focus.bookmark.BaseBookmarksFragment
import org.mozilla.focus.bookmark.BookmarkEditFragment
import org.mozilla.focus.bookmark.Bookmarks
import org.mozilla.focus.bookmark.BookmarksFragment
import org.mozilla.focus.bookmark.Node
import org.mozilla.focus.bookmark.QuickAddFragment
import org.mozilla.focus.coin.Bookmark

/**
 * Holds the bookmark screens. Opens on the bookmark list; with "shouldOpenBookmarkEdit" (and the
 * page's "URL" and "TITLE") on the edit screen of that page, bookmarking it first when it isn't;
 * with "shouldOpenQuickAdd" on the quick site form. The tree is loaded by the application and
 * saved when this pauses.
 */
class BookmarkActivity : AppCompatActivity(), BaseBookmarksFragment.ActionBarUpdater {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bookmark)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (savedInstanceState != null) {
            return
        }
        Bookmarks.resetCurrentNode()
        Bookmarks.clearSelection()
        Bookmarks.clearSelectedFolder()

        if (intent.getBooleanExtra("shouldOpenQuickAdd", false)) {
            show(QuickAddFragment(), false)
            return
        }
        val bookmark = if (intent.getBooleanExtra("shouldOpenBookmarkEdit", false)) pageBookmark() else null
        show(BookmarksFragment(), false)
        if (bookmark != null) {
            // Over the list of its folder, so that saving returns to the list.
            Bookmarks.setSelected(bookmark)
            show(BookmarkEditFragment(), true)
        }
    }

    /**
     * The bookmark of the intent's page, added to the root when the page isn't bookmarked yet. The
     * current folder becomes the one that holds it.
     */
    private fun pageBookmark(): Node<Bookmark>? {
        val url = intent.getStringExtra("URL") ?: return null
        if (!Bookmarks.contains(url)) {
            Bookmarks.add(intent.getStringExtra("TITLE") ?: "", url)
        }
        val bookmark = find(Bookmarks.getRootNode(), url) ?: return null
        // changeDir only steps into a child of the current folder: walk down from the root.
        generateSequence(bookmark.parent) { it.parent }.toList().reversed().drop(1)
                .forEach { Bookmarks.changeDir(it) }
        return bookmark
    }

    private fun find(node: Node<Bookmark>, url: String): Node<Bookmark>? {
        if (!node.isFolder && node.key == url) {
            return node
        }
        node.children.forEach { child -> find(child, url)?.let { return it } }
        return null
    }

    private fun show(fragment: Fragment, onTop: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
                .replace(org.mozilla.focus.R.id.container, fragment)
        if (onTop) {
            transaction.addToBackStack(null)
        }
        transaction.commit()
    }

    override fun onPause() {
        super.onPause()
        Bookmarks.save(this)
    }

    override fun onBackPressed() {
        // The list goes up a folder first; at the root, back leaves as usual.
        val fragment = supportFragmentManager.findFragmentById(org.mozilla.focus.R.id.container)
        if (fragment is BookmarksFragment && fragment.onBackPressed()) {
            return
        }
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun updateTitle(title: String) {
        supportActionBar?.title = title
    }

    override fun updateIcon(iconResId: Int) {
        supportActionBar?.setHomeAsUpIndicator(iconResId)
    }
}
