/*
 * Builds the popup shown for the current page, with actions to edit it as a bookmark, bookmark it,
 * toggle it as a quick site, or add it to the home screen. The URL and title are read once from
 * the selected session when the popup is created. Every click handler captures those values, so
 * each action uses the page as it was when the popup opened. Each handler dismisses the popup
 * after acting.
 */
package org.mozilla.focus.coin

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import net.bluehack.blu.R
import org.mozilla.focus.bookmark.Bookmarks
import org.mozilla.focus.dock.SimpleSite
import org.mozilla.focus.activity.BookmarkActivity
import org.mozilla.focus.ext.requireComponents
import org.mozilla.focus.fragment.BrowserFragment
import org.mozilla.focus.quicks.QuicksStore

object AddBookmarkPopup {

    fun createPopup(fragment: Fragment): PopupWindow {
        val context = fragment.requireContext()
        // Inflating through a Material Light theme wrapper styles the popup views with that theme
        // rather than the host activity's theme.
        val themeWrapper = ContextThemeWrapper(context, android.R.style.Theme_Material_Light)

        val inflater = LayoutInflater.from(themeWrapper)
        val popupView = inflater.inflate(R.layout.add_bookmark_popup, null)

        // The final true makes the popup focusable, so it receives input ahead of the window
        // beneath it.
        val popup = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

        // The !! throws NullPointerException when no session is selected, so the popup can only be
        // built while a page is open.
        val session = fragment.requireComponents.sessionManager.selectedSession!!
        val url = session.url
        val title = session.title

        val titleTextView: TextView? = popupView!!.findViewById<TextView>(org.mozilla.focus.R.id.add_bookmark_popup_title)
        titleTextView?.text = title
        val editBookmarkButton: ImageView? = popupView!!.findViewById<ImageView>(org.mozilla.focus.R.id.iv_edit_bookmark)
        if (editBookmarkButton != null) {
            editBookmarkButton.setOnClickListener {
                val intent = Intent(context, BookmarkActivity::class.java)
                // BookmarkActivity gets the edit flag plus URL and TITLE extras. Because
                // startActivityForResult is called on the fragment, request code 0 routes any
                // result back to that fragment.
                intent.putExtra("shouldOpenBookmarkEdit", true)
                val bundle = Bundle()
                bundle.putString("URL", url)
                bundle.putString("TITLE", title)
                intent.putExtras(bundle)
                fragment.startActivityForResult(intent, 0)
                popup.dismiss()
            }
        }

        val bookmarkButton = popupView!!.findViewById<ImageView>(org.mozilla.focus.R.id.iv_bookmark)
        val bookmarkCheckIcon = popupView!!.findViewById<ImageView>(org.mozilla.focus.R.id.iv_selection_indicator_bookmark)
        // The bookmark check mark reflects the state at creation time. The bookmark click does not
        // change it, because the popup is dismissed straight away.
        if (Bookmarks.contains(url)) {
            bookmarkCheckIcon.visibility = View.VISIBLE
        } else {
            bookmarkCheckIcon.visibility = View.GONE
        }
        if (bookmarkButton != null) {
            bookmarkButton.setOnClickListener {
                Bookmarks.add(title, url)
                popup.dismiss()
            }
        }

        val quickButton = popupView!!.findViewById<ImageView>(org.mozilla.focus.R.id.iv_quick)
        val quickCheckIcon = popupView!!.findViewById<ImageView>(org.mozilla.focus.R.id.iv_selection_indicator_quick)
        // The check mark shows whether the URL is in QuicksStore, which the click below toggles.
        if (QuicksStore.contains(url)) {
            quickCheckIcon.visibility = View.VISIBLE
        } else {
            quickCheckIcon.visibility = View.GONE
        }
        if (quickButton != null) {
            quickButton.setOnClickListener {
                // The store is checked again at click time, so the button adds the site when it is
                // absent and removes it when present. The check mark is flipped to match.
                if (QuicksStore.contains(url)) {
                    QuicksStore.remove(context, url)
                    quickCheckIcon.visibility = View.GONE;
                } else {
                    val site = SimpleSite(url)
                    site.title = title
                    QuicksStore.add(context, site)
                    quickCheckIcon.visibility = View.VISIBLE;
                }
                popup.dismiss()
            }
        }

        val homeButton = popupView!!.findViewById<ImageView>(org.mozilla.focus.R.id.iv_home)
        if (homeButton != null) {
            homeButton.setOnClickListener {
                val manager = fragment.requireFragmentManager()
                // This requires a BrowserFragment registered under the tag "browser" in this
                // fragment's manager. If none exists, the null cannot be cast to the non-null type
                // and the cast throws.
                val browserFragment = manager.findFragmentByTag("browser") as BrowserFragment
                browserFragment.showAddToHomescreenDialog(url, title)
                popup.dismiss();
            }
        }

        return popup
    }
}
