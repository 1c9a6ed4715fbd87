package org.mozilla.focus.settings

import android.support.v4.app.Fragment
import android.support.v7.preference.PreferenceFragmentCompat

abstract class BaseSettingsFragment : PreferenceFragmentCompat() {

    /**
     * Implemented by the activity that holds the settings screens: each screen sets the title and
     * the home icon of its action bar.
     */
    interface ActionBarUpdater {
        fun updateTitle(titleResId: Int)
        fun updateIcon(iconResId: Int)
    }

    // Back returns to this screen.
    fun navigateToFragment(fragment: Fragment) {
        requireFragmentManager()
                .beginTransaction()
                .replace(org.mozilla.focus.R.id.container, fragment)
                .addToBackStack(null)
                .commit()
    }
}
