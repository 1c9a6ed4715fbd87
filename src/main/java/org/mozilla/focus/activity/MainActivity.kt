/*
 * Switches its single container between the browser fragment and the session-less home input as
 * the shared session manager selects or empties sessions. Incoming intents become new selected
 * sessions. Pausing saves bookmarks, coins, blocks, icons, screenshots and a session snapshot.
 * Back steps through the tab switcher, a typed address over the page, page history and the home.
 * clearSelectedData wipes the WebView and session state the user chose in the settings.
 */
package org.mozilla.focus.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewDatabase

import mozilla.components.browser.session.Session
import mozilla.components.browser.session.SessionManager

import net.bluehack.blu.R

import org.mozilla.focus.adcrawl.ui.AdCrawl
import org.mozilla.focus.bookmark.Bookmarks
import org.mozilla.focus.coin.BankManager
import org.mozilla.focus.coin.BlockManager
import org.mozilla.focus.coin.CustomBlockManager
import org.mozilla.focus.coin.SiteManager
import org.mozilla.focus.dock.IconManager
import org.mozilla.focus.ext.components
import org.mozilla.focus.fragment.BrowserFragment
import org.mozilla.focus.fragment.UrlInputFragment
import org.mozilla.focus.privacy.ClearDataDialogExitFragment
import org.mozilla.focus.session.ui.MultiTabFragment
import org.mozilla.focus.utils.Settings
import org.mozilla.focus.utils.UrlUtils

/**
 * Shows the browser on the selected session, or the home when there is none.
 */
class MainActivity : AppCompatActivity() {

    companion object {
        private const val MULTI_TAB_TAG = "multi_tab"
    }

    /**
     * The observer is registered in onCreate and removed in onDestroy, so a destroyed activity
     * stops reacting to session changes.
     */
    private val sessionObserver = object : SessionManager.Observer {
        override fun onSessionSelected(session: Session) {
            showBrowserScreen()
        }

        override fun onAllSessionsRemoved() {
            showUrlInputScreen()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // A recreated activity gets its fragments back and has already handled its intent.
        if (savedInstanceState == null) {
            openIntent(intent)
            // The observer is registered only after this, so the first screen is chosen here
            // directly from whether a session is selected.
            if (components.sessionManager.selectedSession != null) showBrowserScreen() else showUrlInputScreen()
        }
        components.sessionManager.register(sessionObserver)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        openIntent(intent)
    }

    override fun onDestroy() {
        components.sessionManager.unregister(sessionObserver)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        Bookmarks.save(this)
        // Runs on every pause, so all of this state is written whenever the activity leaves the
        // foreground.
        BankManager.getInstance().saveCoin()
        BankManager.getInstance().saveBank(this)
        CustomBlockManager.getInstance().saveBlocks()
        BlockManager.getInstance().saveAdBlocks(this)
        IconManager.getInstance().saveIcons()
        SiteManager.getInstance().saveScreenshots(this)
        SiteManager.getInstance().saveSessions(this, components.sessionManager.createSnapshot())
    }

    /**
     * A crawled ad site (AdCrawlsFragment) or a viewed URL (bookmarks, home-screen shortcuts)
     * opens in a new selected session.
     */
    private fun openIntent(intent: Intent?) {
        // An ad-crawl intent is checked first and uses the subdomain of the AdCrawl.pop() entry,
        // given a scheme. Otherwise only ACTION_VIEW intents give their data URI.
        val url = if (intent?.getBooleanExtra(AdCrawl.AD_CRAWL_TAG, false) == true) {
            UrlUtils.withScheme(AdCrawl.pop().subDomain)
        } else if (intent?.action == Intent.ACTION_VIEW) {
            intent?.dataString
        } else {
            null
        }
        // A null URL, from any other intent or from a view intent without data, adds no session.
        url?.let { components.sessionManager.add(Session(it, source = Session.Source.ACTION_VIEW), selected = true) }
    }

    fun showBrowserScreen() {
        val browser = supportFragmentManager.findFragmentByTag(BrowserFragment.FRAGMENT_TAG) as BrowserFragment?
        // The tab switcher stays over the page while its tabs are selected or closed; the page
        // under it follows the selection.
        if (browser != null && supportFragmentManager.findFragmentByTag(MULTI_TAB_TAG) != null) {
            browser.showSelectedSession()
            return
        }
        // commitAllowingStateLoss lets the swap go through even after the state has been saved, at
        // the cost of it being lost if the activity is restored.
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, BrowserFragment(), BrowserFragment.FRAGMENT_TAG)
                .commitAllowingStateLoss()
    }

    fun showUrlInputScreen() {
        // Replaces whatever fills the container, the browser included, with a home that has no
        // session.
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, UrlInputFragment.createWithoutSession(), UrlInputFragment.FRAGMENT_TAG)
                .commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        val fragmentManager = supportFragmentManager
        // The when branches are checked in order, so the tab switcher takes back first. The
        // clear-data dialog can only show from a home with no browser under it.
        val multiTab = fragmentManager.findFragmentByTag(MULTI_TAB_TAG) as MultiTabFragment?
        val home = fragmentManager.findFragmentByTag(UrlInputFragment.FRAGMENT_TAG)
        val browser = fragmentManager.findFragmentByTag(BrowserFragment.FRAGMENT_TAG) as BrowserFragment?
        when {
            multiTab != null -> multiTab.onBackPressed()
            // The address field typed over the page closes back to it.
            home != null && browser != null -> fragmentManager.beginTransaction().remove(home).commit()
            // With no page history left, back goes to the home rather than leaving the app.
            browser != null -> if (browser.canGoBack()) browser.goBack() else showUrlInputScreen()
            home != null && Settings.getInstance(this).shouldShowClearDataDialog() -> {
                val dialog = ClearDataDialogExitFragment.newInstance()
                dialog.setTargetFragment(home, 0)
                dialog.show(fragmentManager, ClearDataDialogExitFragment.FRAGMENT_TAG)
            }
            else -> finish()
        }
    }

    /**
     * Clears what the user chose in the clear-data settings. Opened tabs go last, since removing
     * them closes the browser whose page history and cache are cleared first.
     */
    fun clearSelectedData() {
        val settings = Settings.getInstance(this)
        if (settings.shouldClearBrowsingHistory()) {
            // Only the WebView in this layout loses its history. When none is shown, no history is
            // cleared.
            findViewById<WebView>(R.id.webview)?.clearHistory()
        }
        if (settings.shouldClearInputHistory()) {
            WebViewDatabase.getInstance(this).clearFormData()
        }
        // The cache is shared by every WebView of the app.
        if (settings.shouldClearCaches()) {
            (findViewById<WebView>(R.id.webview) ?: WebView(this)).clearCache(true)
        }
        if (settings.shouldClearCookiesAndData()) {
            // The null callback means the result of the asynchronous cookie removal is not
            // observed.
            CookieManager.getInstance().removeAllCookies(null)
            WebStorage.getInstance().deleteAllData()
        }
        if (settings.shouldClearPasswords()) {
            WebViewDatabase.getInstance(this).clearHttpAuthUsernamePassword()
        }
        if (settings.shouldClearOpenedTabs()) {
            SiteManager.getInstance().removeScreenshotAll()
            // Removing every session reaches the observer's onAllSessionsRemoved, which swaps in
            // the home.
            components.sessionManager.removeAll()
        }
    }
}
