package org.mozilla.focus.bookmark

import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import net.bluehack.blu.R

import org.mozilla.focus.dock.SimpleSite
import org.mozilla.focus.fragment.AddToHomescreenDialogFragment
import org.mozilla.focus.quicks.QuicksStore
import org.mozilla.focus.telemetry.TelemetryWrapper
import org.mozilla.focus.utils.ViewUtils

/**
 * Coroutines launched here run on the main thread unless given another dispatcher, and are tied to
 * a job that exists only while the fragment is resumed.
 */
class BookmarkEditFragment : Fragment(), CoroutineScope {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    private lateinit var job: Job
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    override fun onResume() {
        super.onResume()
        // A fresh job is made on each resume because the previous one was cancelled in onPause,
        // and a cancelled job starts no new coroutines. Reading coroutineContext before the first
        // resume throws, since the job is lateinit.
        job = Job()
        val updater = activity as BaseBookmarksFragment.ActionBarUpdater
        updater.updateTitle(getString(R.string.preference_bookmark_title_edit))
        updater.updateIcon(R.drawable.ic_close)
    }

    override fun onDestroy() {
        // Clears the folder picked in the folder selector so the next edit does not start from it.
        Bookmarks.clearSelectedFolder()
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bookmark_edit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val bookmark = Bookmarks.getCurrentBookmark()
        // A folder picked in the selector wins over the node being browsed. The path is shown
        // joined by " > ", e.g. ["Bookmarks", "Work"] becomes "Bookmarks > Work". With no folder,
        // the layout's own text stays.
        val folder = Bookmarks.selectedFolder ?: Bookmarks.currentNode
        val path = folder?.let { Bookmarks.getPath(it) }
        path?.let {
            val parentFolder = requireView().findViewById<TextView>(org.mozilla.focus.R.id.tv_parent_folder)
            parentFolder.text = TextUtils.join(" > ", it)
        }

        var parentFolder = requireView().findViewById<TextView>(org.mozilla.focus.R.id.tv_parent_folder)
        if (parentFolder != null) {
            // Opens the folder selector on the back stack, so Back returns here and the rebuilt
            // view then shows the picked folder. The arguments tell it to leave the move to save.
            parentFolder.setOnClickListener(View.OnClickListener {
                fragmentManager!!
                        .beginTransaction()
                        .replace(org.mozilla.focus.R.id.container, BookmarkSelectFolderFragment().apply { arguments = Bundle() },
                                BookmarkSelectFolderFragment.FRAGMENT_TAG)
                        .addToBackStack(null)
                        .commit()
            })
        }

        if (bookmark != null) {
            // A bookmark without data shows empty title and URL fields.
            val url = bookmark.data?.url ?: ""
            val title = bookmark.data?.title ?: ""

            val titleView = requireView().findViewById<EditText>(org.mozilla.focus.R.id.titleEditView)
            titleView.setText(title)

            val quickIcon = view.findViewById<ImageView>(org.mozilla.focus.R.id.iv_quick)
            val quickIndicator = view.findViewById<ImageView>(org.mozilla.focus.R.id.iv_selection_indicator_quick)
            val homeIcon = view.findViewById<ImageView>(org.mozilla.focus.R.id.iv_home)

            // Folders have no URL, so the URL fields and the add-to actions are hidden.
            if (bookmark.isFolder) {
                requireView().findViewById<TextView>(org.mozilla.focus.R.id.urlEditViewTitle).visibility = View.GONE
                requireView().findViewById<EditText>(org.mozilla.focus.R.id.urlEditView).visibility = View.GONE
                requireView().findViewById<LinearLayout>(org.mozilla.focus.R.id.addToContainer).visibility = View.GONE
                requireView().findViewById<TextView>(org.mozilla.focus.R.id.urlEditViewHint).visibility = View.GONE

            } else {
                val urlView = requireView().findViewById<EditText>(org.mozilla.focus.R.id.urlEditView)
                urlView.setText(url)

                // The indicator shows whether the URL is in QuicksStore. Taps then add or remove
                // the site there and flip the indicator to match.
                if (QuicksStore.contains(url)) {
                    quickIndicator.visibility = View.VISIBLE
                } else {
                    quickIndicator.visibility = View.GONE
                }

                quickIcon?.setOnClickListener {
                    if (QuicksStore.contains(url)) {
                        context?.let { QuicksStore.remove(it, url) }
                        quickIndicator.visibility = View.GONE
                    } else {
                        val quickSite = SimpleSite(url).apply { this.title = title }
                        context?.let { QuicksStore.add(it, quickSite) }
                        quickIndicator.visibility = View.VISIBLE
                    }
                }

                homeIcon?.setOnClickListener {
                    // Only one add-to-homescreen dialog is shown at a time. Taps while one is open
                    // do nothing.
                    if (fragmentManager?.findFragmentByTag(AddToHomescreenDialogFragment.FRAGMENT_TAG) != null) {
                        return@setOnClickListener
                    }
                    val dialog = AddToHomescreenDialogFragment.newInstance(url, title, false, false)
                    try {
                        // show throws IllegalStateException once the fragment state is saved. The
                        // tap is then dropped.
                        dialog.show(fragmentManager, AddToHomescreenDialogFragment.FRAGMENT_TAG)
                    } catch (e: IllegalStateException) {
                        // Ignored
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        job.cancel()
        if (activity?.currentFocus != null) {
            ViewUtils.hideKeyboard(activity?.currentFocus)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_bookmark_edit, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && item.itemId == org.mozilla.focus.R.id.save) {
            val title = requireView().findViewById<EditText>(org.mozilla.focus.R.id.titleEditView).text.toString()
            // The URL is trimmed before checking and saving. The title is kept exactly as typed.
            val url = requireView().findViewById<EditText>(org.mozilla.focus.R.id.urlEditView).text.toString().trim()

            // Check input in background thread then update on main thread
            launch(Dispatchers.IO) {
                val errorMessage = when {
                    // An empty URL on a bookmark is the only rejected input. It sets an error on
                    // the field and nothing is saved. A folder has no URL.
                    url.isEmpty() && Bookmarks.getCurrentBookmark()?.isFolder != true -> getString(R.string.preference_autocomplete_add_error)
                    else -> null
                }

                launch(Dispatchers.Main) {
                    if (errorMessage != null) {
                        requireView().findViewById<EditText>(org.mozilla.focus.R.id.urlEditView).error = errorMessage
                    } else {
                        saveBookmarkAndClose(title, url)
                    }
                }
            }

            // The save item is always reported as handled, even when validation fails.
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    internal fun saveBookmarkAndClose(title: String, url: String) {
        // Runs at once on the main thread, before the selection below is cleared.
        launch(Dispatchers.Main.immediate) {
            // The parent is the selected folder, else the current node, else the root, so the
            // bookmark never gets a null parent. A new folder takes it out of its old folder's
            // children and into its own.
            var folder = Bookmarks.selectedFolder
            if (folder == null) {
                folder = Bookmarks.currentNode
            }

            if (folder == null) {
                folder = Bookmarks.getRootNode()
            }

            val bookmark = Bookmarks.getCurrentBookmark()

            if (bookmark != null) {
                if (bookmark.parent != folder && bookmark != folder) {
                    bookmark.parent?.children?.remove(bookmark)
                    folder.addChild(bookmark)
                }
                bookmark.setParent(folder)
                bookmark.data.title = title
                // A bookmark is keyed by its URL. A folder has none and keeps its key.
                if (!bookmark.isFolder) {
                    bookmark.data.url = url
                    bookmark.key = url
                }
                TelemetryWrapper.saveAutocompleteDomainEvent(TelemetryWrapper.AutoCompleteEventSource.SETTINGS)
            }
        }

        ViewUtils.showBrandedSnackbar(view, R.string.preference_save_confirmation, 0)
        Bookmarks.clearSelection()
        Bookmarks.clearSelectedFolder()
        fragmentManager?.popBackStack()
    }
}
