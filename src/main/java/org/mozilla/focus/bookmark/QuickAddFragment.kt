/*
 * Adds a quick site from a title field and a URL field. The save menu item reads both fields and
 * checks the trimmed URL on an IO coroutine. Back on Main it either shows an error on the URL
 * field or stores a SimpleSite through QuicksStore and finishes the hosting activity. Coroutines
 * run under a Job created in onResume and cancelled in onPause, so a save still pending at pause
 * is dropped. The hosting activity must implement BaseBookmarksFragment.ActionBarUpdater, or the
 * cast in onResume throws.
 */
package org.mozilla.focus.bookmark

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

import net.bluehack.blu.R

import org.mozilla.focus.dock.SimpleSite
import org.mozilla.focus.quicks.QuicksStore
import org.mozilla.focus.utils.ViewUtils

class QuickAddFragment : Fragment(), CoroutineScope {

    private var oldUrl: String = "null"
    private lateinit var job: Job

    companion object {
        private const val FRAGMENT_TAG = "quicks-add-fragment"
    }

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onResume() {
        super.onResume()
        // A new Job is made on each resume because a cancelled Job cannot start new children.
        job = Job()
        val updater  = activity as BaseBookmarksFragment.ActionBarUpdater
        updater.updateTitle(getString(R.string.add))
        updater.updateIcon(R.drawable.ic_close)
    }

    override fun onDestroy() {
        // Clears the folder choice shared through Bookmarks when this screen is torn down.
        Bookmarks.clearSelectedFolder()
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_quick_add, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Focuses the title field and opens the keyboard as soon as the view exists.
        ViewUtils.showKeyboard(getView()!!.findViewById<EditText>(org.mozilla.focus.R.id.titleEditView))
    }

    override fun onPause() {
        super.onPause()
        job.cancel()
        if (activity?.currentFocus != null)
            ViewUtils.hideKeyboard(getActivity()?.currentFocus)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_quick_add, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        if (item?.itemId == org.mozilla.focus.R.id.save) {

            val titleView = view!!.findViewById<EditText>(org.mozilla.focus.R.id.titleEditView)
            val title = titleView.text.toString()
            val urlView = view!!.findViewById<EditText>(org.mozilla.focus.R.id.urlEditView)
            // The URL is trimmed but the title is not, so a URL of only spaces counts as empty.
            val url = urlView.text.toString().trim()

            launch (Dispatchers.IO){
                var errorMessage: String? = null
                if (url.isEmpty()) {
                    errorMessage = getString(R.string.preference_autocomplete_add_error)
                }
                launch (Dispatchers.Main) {
                    if (errorMessage != null) {
                        val urlView = view!!.findViewById<EditText>(org.mozilla.focus.R.id.urlEditView)
                        urlView.error = errorMessage
                    } else {
                        // The title is set after the SimpleSite is built from the URL.
                        val site = SimpleSite(url)
                        site.title = title
                        // If the fragment has no context by then, nothing is stored and the
                        // activity stays open.
                        context?.let {
                            QuicksStore.add(it, site)
                            activity?.finish()
                        }
                    }
                }
            }
            // Reports the item as handled at once, before the launched save has finished.
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
