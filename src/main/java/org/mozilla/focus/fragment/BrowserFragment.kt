/*
 * Hosts one WebView that shows whichever session the SessionManager has selected, and keeps that
 * Session's url and title in step as pages start and finish. Ad blocking acts in two places: a
 * blocked host's pages get a CSS rule injected after they load, and requests to resource-ad hosts
 * from such pages get empty responses. The bottom bar, the Blu popup and other screens drive the
 * page through the public methods here, such as back and forward, desktop mode, full screen, find
 * in page and sharing. Those methods need the view, since webView and the other views are lateinit
 * and set only in onViewCreated.
 */
package org.mozilla.focus.fragment

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import java.io.ByteArrayInputStream
import java.net.URLEncoder
import java.util.Locale

import mozilla.components.browser.session.Session

import net.bluehack.blu.R

import org.json.JSONObject
import org.mozilla.focus.activity.BookmarkActivity
import org.mozilla.focus.activity.MainActivity
import org.mozilla.focus.coin.AddBookmarkPopup
import org.mozilla.focus.coin.BlockManager
import org.mozilla.focus.coin.BluPopupInBrowser
import org.mozilla.focus.coin.BluPopupInBrowserListAdapter
import org.mozilla.focus.coin.BluStore
import org.mozilla.focus.coin.CoinEvent
import org.mozilla.focus.coin.CustomBlockManager
import org.mozilla.focus.coin.QuicksPopup
import org.mozilla.focus.coin.ReportManager
import org.mozilla.focus.coin.SiteManager
import org.mozilla.focus.coin.TimeUtil
import org.mozilla.focus.dock.SimpleSite
import org.mozilla.focus.ext.requireComponents
import org.mozilla.focus.ext.shouldRequestDesktopSite
import org.mozilla.focus.privacy.ClearDataDialogFragment
import org.mozilla.focus.quicks.QuicksAdapter
import org.mozilla.focus.session.ui.MultiTabFragment
import org.mozilla.focus.utils.UrlUtils
import org.mozilla.focus.utils.ViewUtils

/**
 * Shows the selected session's page. The popups and their binders reach it under FRAGMENT_TAG.
 */
class BrowserFragment : Fragment() {

    companion object {
        const val FRAGMENT_TAG = "browser"
        /**
         * Used as the user agent in place of the WebView's default while the session asks for the
         * desktop site.
         */
        private const val DESKTOP_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/70.0.3538.110 Safari/537.36"
    }

    /**
     * The session whose page the WebView shows. It is null before the first load and after the
     * view is destroyed, and it is compared by identity to skip reloading.
     */
    private var session: Session? = null
    /**
     * The latest Blu popup, kept so it can be dismissed and so block can reach its list.
     */
    private var bluPopup: PopupWindow? = null
    private lateinit var webView: WebView
    private lateinit var displayUrl: TextView
    private lateinit var appBar: AppBarLayout
    private lateinit var findInPage: View
    private lateinit var findInPageQuery: EditText

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_browser, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        webView = view.findViewById(R.id.webview)
        displayUrl = view.findViewById(R.id.display_url)
        appBar = view.findViewById(R.id.app_bar)
        findInPage = view.findViewById(R.id.find_in_page)
        findInPageQuery = view.findViewById(R.id.find_in_page_query)

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                // Redirects and new loads both pass through here, so the address bar follows the
                // page actually loading.
                url ?: return
                session?.url = url
                displayUrl.text = url
            }

            override fun onPageFinished(view: WebView, url: String?) {
                url?.let { session?.url = it }
                view.title?.let { session?.title = it }
                // A blocked page gets a style that hides what its display ad block's selectors name.
                val selectors = blockedHost(url)?.let { BlockManager.getInstance().displayAdBlocks[it] } ?: return
                // JSONObject.quote turns the CSS into a quoted, escaped JavaScript string literal,
                // so quotes in selectors cannot break the script. For example, selectors ".ad,
                // #banner" give the rule ".ad, #banner { display: none !important; }".
                val style = JSONObject.quote("$selectors { display: none !important; }")
                view.evaluateJavascript("(function() { var style = document.createElement('style'); " +
                        "style.textContent = $style; document.head.appendChild(style); })()", null)
            }

            // On a blocked page, a request to a resource-ad host gets an empty response instead of loading.
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                val host = request.url.host ?: return null
                // Blocking needs both conditions: the request's host is on the resource list, and
                // the page, judged by the session's current URL, is blocked. Otherwise null lets
                // the WebView load the request normally.
                if (!BlockManager.getInstance().shouldBlockResource(host) || blockedHost(session?.url) == null) return null
                // An empty text body takes the place of the resource.
                return WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream(ByteArray(0)))
            }
        }

        // Typing another address loads it in this session (no ARGUMENT_OPEN_WITH_NEW_SESSION).
        displayUrl.setOnClickListener {
            // Uses add, not replace, so the browser stays underneath the input screen.
            requireFragmentManager().beginTransaction()
                    .add(R.id.container, UrlInputFragment.createWithoutSession(), UrlInputFragment.FRAGMENT_TAG)
                    .commit()
        }

        findInPageQuery.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Each edit searches again for the whole text; the WebView highlights the results
                // asynchronously.
                webView.findAllAsync(findInPageQuery.text.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        view.findViewById<View>(R.id.find_in_page_close).setOnClickListener {
            // Clears the highlights before hiding, so the page stops showing matches.
            webView.clearMatches()
            findInPage.visibility = View.GONE
            ViewUtils.hideKeyboard(findInPageQuery)
        }

        // Returning false keeps the checked item as it is: the items are actions, not pages.
        view.findViewById<BottomNavigationView>(R.id.bottom_navigation).setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.browser_blu -> showBluPopup()
                R.id.browser_tabs -> showTabs()
                R.id.browser_quicks -> showQuicksPopup()
            }
            false
        }

        // Loads the selected session into the new WebView, then reapplies the stored full-screen
        // choice, which also sets the window flags and the app bar.
        showSelectedSession()
        setFullScreenMode(getFullScreenMode())
    }

    override fun onDestroyView() {
        bluPopup?.dismiss()
        // Full screen is a window flag, so clearing it here keeps it from lasting beyond this
        // screen.
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        webView.destroy()
        // Nulling session makes showSelectedSession load again when the view is recreated, instead
        // of skipping the already-known session.
        session = null
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_CLEAR comes from ClearDataDialogFragment's clear button.
        if (resultCode == UrlInputFragment.RESULT_CLEAR) {
            (activity as MainActivity).clearSelectedData()
        }
    }

    /**
     * Loads the selected session. MainActivity calls it again when the tab switcher, shown over
     * this screen, selects another session.
     */
    fun showSelectedSession() {
        // Nothing is shown when no session is selected.
        val selected = requireComponents.sessionManager.selectedSession ?: return
        // Reopening the tab already shown keeps its page as it is.
        if (selected === session) {
            return
        }
        session = selected
        // The user agent is set before loading, so the first request already uses the session's
        // desktop choice.
        applyUserAgent()
        load(selected.url)
    }

    private fun load(url: String) {
        // session.url is set ahead of the load, so share, translate and the request blocker see
        // the new address at once.
        session?.url = url
        displayUrl.text = url
        webView.loadUrl(url)
    }

    private fun showBluPopup() {
        // Each press makes a new popup; the field keeps only the latest one.
        bluPopup = BluPopupInBrowser.createPopup(this)
        bluPopup?.showAtLocation(webView, Gravity.BOTTOM, 0, 0)
    }

    fun hideBluPopup() {
        bluPopup?.dismiss()
    }

    /**
     * Keeps a picture of the page for the switcher's card, then opens the switcher over this
     * screen.
     */
    private fun showTabs() {
        // The screenshot is stored under the session's id.
        session?.let { SiteManager.getInstance().addScreenshot(it.id, takeScreenshot()) }
        requireFragmentManager().beginTransaction()
                .add(R.id.container, MultiTabFragment(), "multi_tab")
                .commit()
    }

    private fun takeScreenshot(): Bitmap {
        // Before layout the WebView has zero size, and createBitmap rejects zero dimensions, so a
        // 1x1 bitmap is returned instead.
        if (webView.width == 0 || webView.height == 0) {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        }
        val bitmap = Bitmap.createBitmap(webView.width, webView.height, Bitmap.Config.ARGB_8888)
        webView.draw(Canvas(bitmap))
        return bitmap
    }

    private fun showQuicksPopup() {
        // lateinit lets the listener refer to the popup it is passed into; the listener reads it
        // only on click, after the assignment.
        lateinit var popup: PopupWindow
        popup = QuicksPopup.createPopup(requireContext(), object : QuicksAdapter.OnItemClickListener {
            override fun onItemClick(view: View, item: SimpleSite) {
                popup.dismiss()
                load(UrlUtils.withScheme(item.url))
            }

            override fun onItemLongClick(view: View, item: SimpleSite) {}
        })
        popup.showAtLocation(webView, Gravity.BOTTOM, 0, 0)
    }

    fun goBack() = webView.goBack()

    fun goForward() = webView.goForward()

    fun canGoBack() = webView.canGoBack()

    fun canGoForward() = webView.canGoForward()

    fun moveTop() = webView.scrollTo(0, 0)

    fun showFindInPage() {
        findInPage.visibility = View.VISIBLE
        findInPageQuery.requestFocus()
        ViewUtils.showKeyboard(findInPageQuery)
    }

    /**
     * False when no session is shown.
     */
    fun isDesktopMode(): Boolean = session?.shouldRequestDesktopSite ?: false

    fun setShouldRequestDesktop(enabled: Boolean) {
        session?.shouldRequestDesktopSite = enabled
        applyUserAgent()
        // Reloads so the current page is fetched again with the new user agent.
        webView.reload()
    }

    private fun applyUserAgent() {
        // A null user agent puts back the WebView's own (mobile) one.
        webView.settings.userAgentString = if (isDesktopMode()) DESKTOP_USER_AGENT else null
    }

    fun getFullScreenMode(): Boolean = BluStore.getFullScreen(requireContext())

    /**
     * Collapsing the app bar also slides the bottom bar out (BottomNavigationBehavior).
     */
    fun setFullScreenMode(fullScreen: Boolean) {
        // The choice is saved in BluStore, so getFullScreenMode restores it for the next view, and
        // it is also stored on the session.
        BluStore.setFullScreen(requireContext(), fullScreen)
        session?.fullScreenMode = fullScreen
        val window = requireActivity().window
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        // The app bar collapses without animation in full screen and expands otherwise.
        appBar.setExpanded(!fullScreen, false)
    }

    fun shareCurrentUrl() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, session?.url)
        startActivity(Intent.createChooser(intent, getString(R.string.share_dialog_title)))
    }

    fun openBookmarks() {
        startActivity(Intent(context, BookmarkActivity::class.java))
    }

    fun showAddBookmarkPopup() {
        AddBookmarkPopup.createPopup(this).showAtLocation(webView, Gravity.BOTTOM, 0, 0)
    }

    fun showAddToHomescreenDialog(url: String, title: String) {
        AddToHomescreenDialogFragment.newInstance(url, title, false, false)
                .show(requireFragmentManager(), AddToHomescreenDialogFragment.FRAGMENT_TAG)
    }

    fun translate() {
        val url = session?.url ?: return
        // The service detects the source language and translates into the device language. For
        // example, with French as the device language, tl becomes fr, and the page address is
        // form-encoded into u, so ":" and "/" become %3A and %2F.
        load("https://translate.google.com/translate?sl=auto&tl=" + Locale.getDefault().language +
                "&u=" + URLEncoder.encode(url, "UTF-8"))
    }

    fun showClearDataDialog() {
        val dialog = ClearDataDialogFragment.newInstance()
        // The dialog reports back through this fragment's onActivityResult.
        dialog.setTargetFragment(this, 0)
        dialog.show(requireFragmentManager(), ClearDataDialogFragment.FRAGMENT_TAG)
    }

    /**
     * Called by the popup's header switch, which has already shown the new state.
     */
    fun block(enabled: Boolean) {
        // Does nothing when there is no session or its URL has no host.
        val host = Uri.parse(session?.url ?: return).host ?: return
        val blocks = CustomBlockManager.getInstance()
        if (!enabled) {
            blocks.removeBlock(host)
        } else if (blocks.addBlock(host)) {
            CoinEvent.create("add", "block", "site", "browser").queue()
        } else {
            Toast.makeText(requireContext(), R.string.browser_block_refused, Toast.LENGTH_SHORT).show()
            // Switches the header back after the switch's own update has run.
            val list = bluPopup?.contentView?.findViewById<RecyclerView>(R.id.blu)
            list?.post { (list.adapter as BluPopupInBrowserListAdapter).setHeader(host, false) }
        }
    }

    /**
     * The page's host when it is blocked, as the popup's header asks it: "Block all ads" blocks every host.
     */
    private fun blockedHost(url: String?): String? {
        val host = Uri.parse(url ?: return null).host ?: return null
        // The rule is checked against the current timestamp, so whether a host counts as blocked
        // can change over time.
        return if (CustomBlockManager.getInstance().shouldBlock(host, TimeUtil.getTimestamp())) host else null
    }

    fun sendAdReport() {
        val url = session?.url ?: return
        // The callback turns the report status into a toast; any status other than the three named
        // ones shows the done message. context is checked because the fragment may be detached by
        // the time the callback runs.
        ReportManager.getInstance().reportAd(url) { status ->
            val text = when (status) {
                ReportManager.Status.ACCEPTED -> R.string.browser_report_accepted
                ReportManager.Status.PROCESSING -> R.string.browser_report_processing
                ReportManager.Status.FAILED -> R.string.browser_report_failed
                else -> R.string.browser_report_done
            }
            context?.let { Toast.makeText(it, text, Toast.LENGTH_SHORT).show() }
        }
    }
}
