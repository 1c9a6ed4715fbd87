/*
 * Lets the user choose which kinds of data to clear, shown as six checkboxes loaded from Settings
 * when the view is created and written back when the save menu item is chosen. A companion helper
 * reads the same Settings flags to list the enabled categories with their localized titles. The
 * fragment is also a coroutine scope whose Job lives from onResume to onPause, and it sets the
 * host's action bar icon and title on each resume.
 */
package org.mozilla.focus.settings

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Toast

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import net.bluehack.blu.R

import org.mozilla.focus.io.blu.model.Item
import org.mozilla.focus.settings.BaseSettingsFragment.ActionBarUpdater
import org.mozilla.focus.utils.Settings

open class ClearDataFragment : Fragment(), CoroutineScope {

    /**
     * Created fresh in each onResume and cancelled in onPause; reading coroutineContext before the
     * first onResume throws because the property is lateinit.
     */
    private lateinit var job: Job
    private val adCrawlList: MutableList<Item> = mutableListOf()

    private var optionMenu: Menu? = null

    /**
     * Coroutines launched in this scope run on the main thread and are cancelled together when job
     * is cancelled.
     */
    override val coroutineContext: CoroutineContext get() = job + Dispatchers.Main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this call the framework does not invoke onCreateOptionsMenu, so the save item
        // would never appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_clear_data, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each checkbox is looked up in the inflated layout and set from its Settings flag; a
        // missing view or a detached fragment simply skips that box.
        getView()!!.findViewById<CheckBox>(org.mozilla.focus.R.id.clear_browsing_history)?.let {
            context?.let { context ->
                it.isChecked = Settings.getInstance(context).shouldClearBrowsingHistory()
            }
        }

        getView()!!.findViewById<CheckBox>(org.mozilla.focus.R.id.clear_input_history)?.let {
            context?.let { context ->
                it.isChecked = Settings.getInstance(context).shouldClearInputHistory()
            }
        }

        getView()!!.findViewById<CheckBox>(org.mozilla.focus.R.id.clear_caches)?.let {
            context?.let { context ->
                it.isChecked = Settings.getInstance(context).shouldClearCaches()
            }
        }

        getView()!!.findViewById<CheckBox>(org.mozilla.focus.R.id.clear_cookies_and_data)?.let {
            context?.let { context ->
                it.isChecked = Settings.getInstance(context).shouldClearCookiesAndData()
            }
        }

        getView()!!.findViewById<CheckBox>(org.mozilla.focus.R.id.clear_passwords)?.let {
            context?.let { context ->
                it.isChecked = Settings.getInstance(context).shouldClearPasswords()
            }
        }

        getView()!!.findViewById<CheckBox>(org.mozilla.focus.R.id.clear_opened_tabs)?.let {
            context?.let { context ->
                it.isChecked = Settings.getInstance(context).shouldClearOpenedTabs()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // A new Job is needed each time because a cancelled Job cannot start new children.
        job = Job()

        // The cast throws ClassCastException if the hosting activity does not implement
        // ActionBarUpdater.
        val actionBarUpdater = activity as ActionBarUpdater
        actionBarUpdater.updateIcon(R.drawable.ic_back)
        actionBarUpdater.updateTitle(R.string.preference_clear_data)
    }

    override fun onPause() {
        // Cancelling here stops any coroutine started in this scope once the fragment leaves the
        // foreground.
        job.cancel()
        super.onPause()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Kept as the menu passed in; the menu resource is inflated into it only when an inflater
        // is supplied.
        optionMenu = menu

        if (inflater != null) {
            inflater.inflate(R.menu.menu_clear_data_list, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // Copies the six checkbox states back into Settings, confirms with a short toast and
            // returns true to mark the item handled; any other item goes to super.
            org.mozilla.focus.R.id.save -> {
                getView()!!.findViewById<CheckBox>(org.mozilla.focus.R.id.clear_browsing_history)?.let {
                    context?.let { context ->
                        Settings.getInstance(context).setClearBrowsingHistory(it.isChecked)
                    }
                }

                getView()!!.findViewById<CheckBox>(org.mozilla.focus.R.id.clear_input_history)?.let {
                    context?.let { context ->
                        Settings.getInstance(context).setClearInputHistory(it.isChecked)
                    }
                }

                getView()!!.findViewById<CheckBox>(org.mozilla.focus.R.id.clear_caches)?.let {
                    context?.let { context ->
                        Settings.getInstance(context).setClearCaches(it.isChecked)
                    }
                }

                getView()!!.findViewById<CheckBox>(org.mozilla.focus.R.id.clear_caches)?.let {
                    context?.let { context ->
                        Settings.getInstance(context).setClearCaches(it.isChecked)
                    }
                }

                getView()!!.findViewById<CheckBox>(org.mozilla.focus.R.id.clear_cookies_and_data)?.let {
                    context?.let { context ->
                        Settings.getInstance(context).setClearCookiesAndData(it.isChecked)
                    }
                }

                getView()!!.findViewById<CheckBox>(org.mozilla.focus.R.id.clear_passwords)?.let {
                    context?.let { context ->
                        Settings.getInstance(context).setClearPasswords(it.isChecked)
                    }
                }

                getView()!!.findViewById<CheckBox>(org.mozilla.focus.R.id.clear_opened_tabs)?.let {
                    context?.let { context ->
                        Settings.getInstance(context).setClearOpenedTabs(it.isChecked)
                    }
                }


                // Shown only when a context is available; the method returns true either way.
                context?.let {
                    Toast.makeText(it, getString(R.string.preference_save_confirmation), Toast.LENGTH_SHORT).show()
                }

                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
    }

    companion object {
        private const val FRAGMENT_TAG = "clear-data-fragment"

        /**
         * Maps each enabled category's preference key resource id to its localized title, skipping
         * categories whose Settings flag is off, so the result is empty when none are enabled. For
         * example, with only passwords and caches enabled it holds two entries,
         * pref_key_clear_data_passwords and pref_key_clear_data_caches, each with its title.
         * Because it is a HashMap, iteration order is not the order of the checks below.
         */
        fun getClearDataItems(context: Context): HashMap<Int, String> {
            val clearDataItems = HashMap<Int, String>()

            // Each check adds at most one entry under its own distinct resource id, so no entry
            // overwrites another.
            if (Settings.getInstance(context).shouldClearOpenedTabs()) {
                val title = context.resources.getString(R.string.opened_tabs)
                clearDataItems.put(R.string.pref_key_clear_data_opened_tabs, title)
            }

            if (Settings.getInstance(context).shouldClearPasswords()) {
                val title = context.resources.getString(R.string.passwords)
                clearDataItems.put(R.string.pref_key_clear_data_passwords, title)
            }

            if (Settings.getInstance(context).shouldClearCookiesAndData()) {
                val title = context.resources.getString(R.string.cookies_and_data)
                clearDataItems.put(R.string.pref_key_clear_data_cookies_and_data, title)
            }

            if (Settings.getInstance(context).shouldClearCaches()) {
                val title = context.resources.getString(R.string.caches)
                clearDataItems.put(R.string.pref_key_clear_data_caches, title)
            }

            if (Settings.getInstance(context).shouldClearInputHistory()) {
                val title = context.resources.getString(R.string.input_history)
                clearDataItems.put(R.string.pref_key_clear_data_input_history, title)
            }

            if (Settings.getInstance(context).shouldClearBrowsingHistory()) {
                val title = context.resources.getString(R.string.browsing_history)
                clearDataItems.put(R.string.pref_key_clear_data_browsing_history, title)
            }

            return clearDataItems
        }
    }
}
