/*
 * Sets up the application. It publishes itself as a static context, creates the shared components
 * on demand, loads the stored blocks, bookmarks and screenshots at start, and restores any saved
 * browser sessions into the session manager.
 */
package org.mozilla.focus

import android.app.Application
import android.content.Context

import org.mozilla.focus.bookmark.Bookmarks
import org.mozilla.focus.coin.BluStore
import org.mozilla.focus.coin.CustomBlockManager
import org.mozilla.focus.coin.FirebaseDatabaseHelper
import org.mozilla.focus.coin.SiteManager

class FocusApplication : Application() {

    /**
     * The components are built on first access, which happens here only when a snapshot exists.
     */
    val components: Components by lazy { Components() }

    companion object {
        lateinit var context: Context
            private set
    }

    override fun onCreate() {
        super.onCreate()
        context = this

        // Sets up the user first; the managers then start on the helper's background thread.
        FirebaseDatabaseHelper.getInstance().init(this)
        CustomBlockManager.getInstance().loadBlocks(this)
        Bookmarks.load(this)
        SiteManager.getInstance().loadScreenshots(this)
        // Without a stored snapshot the session manager starts empty.
        BluStore.getSessionSnapshot(this)?.let { components.sessionManager.restore(it) }
    }
}
