/*
 * Reads an address from the text field or a tapped quick site and turns it into a selected
 * session: either a new one, or the current one pointed at the new URL. QuicksViewModel's LiveData
 * feeds the quick-site grid, which is refreshed on each resume. Long-pressing a tile records it in
 * the view model and opens a menu whose remove and add actions use that record. The popups and the
 * coroutine scope belong to the view, so onDestroyView cancels and dismisses them. Clear-data
 * results come back through onActivityResult as RESULT_CLEAR or RESULT_CLEAR_AND_EXIT.
 */
package org.mozilla.focus.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import mozilla.components.browser.session.Session

import net.bluehack.blu.R

import org.mozilla.focus.activity.BookmarkActivity
import org.mozilla.focus.activity.MainActivity
import org.mozilla.focus.bookmark.QuicksViewModel
import org.mozilla.focus.coin.BluPopupInHome
import org.mozilla.focus.dock.SimpleSite
import org.mozilla.focus.ext.requireComponents
import org.mozilla.focus.privacy.ClearDataDialogFragment
import org.mozilla.focus.quicks.QuicksAdapter
import org.mozilla.focus.quicks.QuicksMenuPopup
import org.mozilla.focus.quicks.QuicksStore
import org.mozilla.focus.quicks.SpacingItemDecoration
import org.mozilla.focus.utils.UrlUtils
import org.mozilla.focus.utils.ViewUtils

/**
 * The home: an address field, the Blu popup button and the grid of quick sites. Going to an
 * address selects a session, and MainActivity then shows the browser.
 */
class UrlInputFragment : Fragment(), QuicksAdapter.OnItemClickListener {

    companion object {
        const val FRAGMENT_TAG = "url_input"
        /**
         * When this argument is true, open always adds a new session instead of reusing the
         * selected one.
         */
        const val ARGUMENT_OPEN_WITH_NEW_SESSION = "open_with_new_session"

        // Result codes of the clear-data dialogs (ClearDataDialogFragment, ClearDataDialogExitFragment).
        const val RESULT_CLEAR = 300
        const val RESULT_CLEAR_AND_EXIT = 301

        /**
         * Carries no arguments, so open reuses the selected session when there is one.
         */
        fun createWithoutSession(): UrlInputFragment = UrlInputFragment()
    }

    private lateinit var viewModel: QuicksViewModel
    /**
     * A MainScope per view, cancelled in onDestroyView so pending grid refreshes stop with the
     * view.
     */
    private var viewScope: CoroutineScope? = null
    private var bluPopup: PopupWindow? = null
    private var quicksMenu: PopupWindow? = null

    private val quicksMenuListener = View.OnClickListener { v ->
        when (v.id) {
            // selected is the tile last long-pressed; update reloads the grid after the removal.
            R.id.quicks_menu_remove -> viewModel.selected?.let {
                QuicksStore.remove(requireContext(), it.url)
                viewModel.update()
            }
            R.id.quicks_menu_add -> {
                // BookmarkActivity opens its QuickAddFragment; the grid refreshes when the home resumes.
                val intent = Intent(context, BookmarkActivity::class.java)
                intent.putExtra("shouldOpenQuickAdd", true)
                startActivity(intent)
            }
        }
        // Any click on the menu closes it, including one on a view with neither id.
        quicksMenu?.dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_urlinput, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val urlView = view.findViewById<EditText>(R.id.url_edit)
        urlView.setOnEditorActionListener { v, _, event ->
            // A hardware enter sends a down and an up event; only the down one opens.
            if (event == null || event.action == KeyEvent.ACTION_DOWN) {
                // A soft-keyboard action has no event, so a null event also opens.
                open(v.text.toString())
            }
            true
        }

        view.findViewById<View>(R.id.blu_button).setOnClickListener {
            bluPopup = BluPopupInHome.createPopup(this).also { it.showAtLocation(view, Gravity.BOTTOM, 0, 0) }
        }

        val scope = MainScope()
        viewScope = scope
        val adapter = QuicksAdapter()
        adapter.setOnItemClickListener(this)

        val grid = view.findViewById<RecyclerView>(R.id.quicks_grid)
        // Four columns. The decoration takes the same count and 8dp converted to pixels, for
        // example 16 px at density 2.0.
        grid.layoutManager = GridLayoutManager(context, 4)
        grid.addItemDecoration(SpacingItemDecoration(4, (8 * resources.displayMetrics.density).toInt(), true))
        grid.adapter = adapter

        viewModel = ViewModelProviders.of(this).get(QuicksViewModel::class.java)
        // Observing with viewLifecycleOwner ties delivery to the view, so a recreated view does
        // not collect extra observers.
        viewModel.quicks.observe(viewLifecycleOwner, Observer { quicks ->
            quicks?.let { scope.launch { adapter.refresh(it) } }
        })
    }

    override fun onResume() {
        super.onResume()
        // On each resume: quick sites may have been added or removed elsewhere (quick add, the
        // bookmark popups).
        viewModel.requestDefaultQuicks()
    }

    override fun onDestroyView() {
        viewScope?.cancel()
        viewScope = null
        hideBluPopup()
        quicksMenu?.dismiss()
        super.onDestroyView()
    }

    fun hideBluPopup() {
        bluPopup?.dismiss()
        // Nulled so a second call does nothing.
        bluPopup = null
    }

    fun showClearDataDialog() {
        val dialog = ClearDataDialogFragment.newInstance()
        // The dialog answers through onActivityResult of its target.
        dialog.setTargetFragment(this, 0)
        dialog.show(requireFragmentManager(), ClearDataDialogFragment.FRAGMENT_TAG)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            // Clears the selected data and stays on the home; the exit result also finishes the
            // activity.
            RESULT_CLEAR -> (activity as MainActivity).clearSelectedData()
            RESULT_CLEAR_AND_EXIT -> {
                (activity as MainActivity).clearSelectedData()
                activity?.finish()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onItemClick(view: View, item: SimpleSite) {
        open(item.url)
    }

    override fun onItemLongClick(view: View, item: SimpleSite) {
        viewModel.selected = item
        // The menu drops down below the pressed tile; the field keeps it so it can be dismissed.
        quicksMenu = QuicksMenuPopup.createPopup(requireContext(), quicksMenuListener).also { it.showAsDropDown(view) }
    }

    /**
     * Opens the address in a new selected session when asked to or when none is selected, else in
     * the selected one. An empty address opens nothing; one without a scheme gets "http://".
     */
    private fun open(text: String) {
        val input = text.trim()
        if (input.isEmpty()) {
            // Blank input returns before the keyboard is hidden or any session is touched.
            return
        }
        val url = UrlUtils.withScheme(input)

        view?.let { ViewUtils.hideKeyboard(it) }

        val sessionManager = requireComponents.sessionManager
        val selected = sessionManager.selectedSession
        // A missing argument reads as false.
        if (arguments?.getBoolean(ARGUMENT_OPEN_WITH_NEW_SESSION) == true || selected == null) {
            // The new session is selected at once, so MainActivity shows it in the browser.
            sessionManager.add(Session(url, source = Session.Source.USER_ENTERED), selected = true)
        } else {
            selected.url = url
            // Selecting the session again after changing its URL is what leads MainActivity to
            // show the browser, the same as for a new session.
            sessionManager.select(selected)
        }
    }
}
