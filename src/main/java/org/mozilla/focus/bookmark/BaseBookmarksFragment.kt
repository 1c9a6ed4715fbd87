package org.mozilla.focus.bookmark

import android.support.v4.app.Fragment
import android.view.View

abstract class BaseBookmarksFragment : Fragment() {

    /**
     * Implemented by the activity that holds the bookmark screens: each screen sets the title and
     * the home icon of its action bar.
     */
    interface ActionBarUpdater {
        fun updateTitle(title: String)
        fun updateIcon(iconResId: Int)
    }
}

/**
 * The support library's Fragment has no requireView; the bookmark screens read their views with it.
 */
internal fun Fragment.requireView(): View =
        view ?: throw IllegalStateException("Fragment $this has no view")
