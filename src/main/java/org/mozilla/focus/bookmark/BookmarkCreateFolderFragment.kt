/*
 * Form that creates a named bookmark folder. It opens the keyboard on the name field and, on each
 * resume, sets the title and a close icon in the host's action bar. On save it checks the name,
 * asks Bookmarks to make the folder, and pops itself off the back stack on success. An empty or
 * taken name is shown as an error on the field, and the form stays open.
 */
package org.mozilla.focus.bookmark

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import net.bluehack.blu.R

import org.mozilla.focus.utils.ViewUtils

class BookmarkCreateFolderFragment : BaseBookmarksFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the save item never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bookmark_create_folder, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ViewUtils.showKeyboard(view.findViewById(org.mozilla.focus.R.id.folderNameEditView))
    }

    override fun onResume() {
        super.onResume()
        // The cast throws if the host activity does not implement ActionBarUpdater.
        val updater = activity as ActionBarUpdater
        updater.updateTitle(getString(R.string.label_new_folder))
        updater.updateIcon(R.drawable.ic_close)
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard for whichever view has focus when the form leaves the foreground.
        ViewUtils.hideKeyboard(activity?.currentFocus)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_bookmark_create_folder, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Every item except save goes to the default handling.
        if (item?.itemId != org.mozilla.focus.R.id.save) {
            return super.onOptionsItemSelected(item)
        }
        val nameView = requireView().findViewById<EditText>(org.mozilla.focus.R.id.folderNameEditView)
        // The name is trimmed, so a name of only spaces counts as empty.
        val name = nameView.text.toString().trim()
        // The new folder goes under the folder picked in the selector, else the one being browsed.
        when {
            name.isEmpty() -> nameView.error = getString(R.string.bookmark_folder_name_empty)
            // A false from makeDir is reported as an existing folder name. The !! throws if
            // neither a picked folder nor a current node is set.
            !Bookmarks.makeDir(Bookmarks.selectedFolder ?: Bookmarks.currentNode!!, name) ->
                nameView.error = getString(R.string.bookmark_folder_exists)
            else -> requireFragmentManager().popBackStack()
        }
        return true
    }
}
