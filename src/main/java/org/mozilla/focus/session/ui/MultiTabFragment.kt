/*
 * Shows the browser sessions as swipeable CommonFragment pages with a "current / total" counter,
 * putting the selected session first. fillViewPager finds the views, installs MyPageAdapter, fills
 * it with one fragment per session, notifies it once, and then keeps the counter in step with page
 * changes. MyPageAdapter holds two parallel lists, sessions and fragments, which must stay
 * index-aligned. When a page asks to close its tab, it calls back into remove, which drops that
 * site's screenshot, shrinks the adapter and refreshes the counter.
 */
package org.mozilla.focus.session.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import mozilla.components.browser.session.Session

import net.bluehack.blu.R

import org.mozilla.focus.coin.SiteManager
import org.mozilla.focus.ext.getComponents
import org.mozilla.focus.fragment.UrlInputFragment
import org.mozilla.focus.locale.LocaleAwareFragment

class MultiTabFragment : LocaleAwareFragment(), View.OnClickListener, CommonFragment.OnChangeListener {

    companion object {
    }

    /**
     * These views are set in fillViewPager and stay null until onCreateView runs, so every use
     * goes through a safe call.
     */
    private var indicatorTv: TextView? = null
    private var viewPager: ViewPager? = null
    private var closeAll: ImageView? = null
    private var back: ImageView? = null
    private var createTab: ImageView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_multitab, container, false)

        fillViewPager(view)

        return view
    }

    /**
     * The adapter must be installed before any createFragment call, because createFragment casts
     * viewPager's adapter to MyPageAdapter and that cast fails on null.
     */
    private fun fillViewPager(view: View) {
        indicatorTv = view.findViewById(org.mozilla.focus.R.id.indicator_tv)
        viewPager = view.findViewById(org.mozilla.focus.R.id.viewpager)
        closeAll = view.findViewById(org.mozilla.focus.R.id.closeAll)
        closeAll?.setOnClickListener(this)
        createTab = view.findViewById(org.mozilla.focus.R.id.create)
        createTab?.setOnClickListener(this)
        back = view.findViewById(org.mozilla.focus.R.id.back)
        back?.setOnClickListener(this)
        viewPager?.setPageTransformer(false, CustPagerTransformer(context))
        viewPager?.adapter = MyPageAdapter(childFragmentManager)
        val sessions = getComponents()?.sessionManager?.sessions

        // Adding the selected session first puts it at position 0, which is the page the pager
        // shows when it opens.
        getComponents()?.sessionManager?.selectedSession?.let {
            createFragment(it)
        }

        sessions?.let {
            for (session in it) {
                // The selected session was already added above, so it is skipped here to avoid a
                // second page for it.
                if (session != getComponents()?.sessionManager?.selectedSession)
                    createFragment(session)
            }
        }
        (viewPager?.adapter as MyPageAdapter).notifyDataSetChanged()

        // The counter is redrawn on every page selection; the call after this listener covers the
        // first draw before any swipe.
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                updateIndicatorTv()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        updateIndicatorTv()
    }

    /**
     * The listener lets the new page call back into remove when its tab should be closed.
     */
    private fun createFragment(session: Session) {
        val fragment = CommonFragment().apply {
            setOnChangeListener(this@MultiTabFragment)
        }
        (viewPager?.adapter as MyPageAdapter).addFragment(session, fragment)
    }

    class MyPageAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        /**
         * The two lists are kept in step, so fragments[i] shows sessions[i]; getCount reads only
         * sessions.
         */
        private var fragments: ArrayList<CommonFragment>? = null
        private val sessions = ArrayList<Session>()

        /**
         * Binds the page to the session at the same index; the !! throws if addFragment was never
         * called.
         */
        override fun getItem(position: Int): Fragment {
            return fragments?.get(position)!!.apply {
                bindData(this@MyPageAdapter.sessions.get(position))
            }
        }

        override fun getCount(): Int {
            return sessions.size
        }

        /**
         * Appends to both lists in the same order to keep them aligned; it does not notify, so the
         * caller must call notifyDataSetChanged afterwards.
         */
        fun addFragment(session: Session, fragment: CommonFragment) {
            if (fragments == null) {
                fragments = ArrayList()
            }
            sessions.add(session)
            fragments!!.add(fragment)
        }

        /**
         * Removes from both lists by equality and then notifies, so the pager rebuilds its pages
         * from the shortened lists.
         */
        fun removeFragment(fragment: CommonFragment, session: Session) {
            fragments?.remove(fragment)
            sessions.remove(session)
            notifyDataSetChanged()
        }

        /**
         * FragmentStatePagerAdapter keeps its pages by position, so after a removal every page is
         * dropped and made again for the tab now at its position.
         */
        override fun getItemPosition(obj: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }

    /**
     * The counter shows the 1-based current page over the total; for example, three pages with
     * currentItem 1 give "2 / 3".
     */
    fun updateIndicatorTv() {
        val count = when {
            null != viewPager?.adapter -> viewPager?.adapter?.count
            else -> null
        }
        val currentItem = if (null != viewPager) viewPager?.currentItem?.plus(1) else null
        // With no pages, currentItem is still 0 and would show "1 / 0", so the index is forced to
        // 0 to give "0 / 0".
        val index = when {
            null != count && count == 0 -> 0
            else -> currentItem
        }
        indicatorTv?.text = Html.fromHtml("<font color='#45a1ff'>$index</font>" + "  /  " + count)
    }

    override fun onClick(v: View) {
        when (v.id) {
            org.mozilla.focus.R.id.closeAll -> openAlertDialog()
            org.mozilla.focus.R.id.create -> {
                // A new tab opens a URL input flagged to start a new session, which replaces the
                // contents of the container; commitAllowingStateLoss still commits after the state
                // has been saved.
                val urlFragment = UrlInputFragment.createWithoutSession()
                val bundle = Bundle()
                bundle.putBoolean( UrlInputFragment.ARGUMENT_OPEN_WITH_NEW_SESSION, true)
                urlFragment.arguments = bundle

                fragmentManager!!.beginTransaction()
                    .replace(
                        org.mozilla.focus.R.id.container,
                        urlFragment,
                        UrlInputFragment.FRAGMENT_TAG
                    )
                    .commitAllowingStateLoss()
            }
            org.mozilla.focus.R.id.back -> close()
        }
    }

    /**
     * Asks for confirmation; only the positive button clears all screenshots and all sessions,
     * while the negative button just dismisses the dialog.
     */
    private fun openAlertDialog() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.close_all_tab)
        builder.setPositiveButton(R.string.preference_privacy_should_block_cookies_yes_option,
                object: DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        SiteManager.getInstance().removeScreenshotAll()
                        getComponents()?.sessionManager?.removeAll()
                    }
                })
        builder.setNegativeButton(R.string.dialog_addtohomescreen_action_cancel, null)
        builder.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Order of the steps: the screenshot is dropped by session id, then the page and session leave
     * the adapter, and then the counter reflects the new count.
     */
    override fun remove(fragment: CommonFragment, session: Session) {
        SiteManager.getInstance().removeScreenshot(session.id)
        (viewPager?.adapter as MyPageAdapter).removeFragment(fragment, session)
        updateIndicatorTv()
    }

    override fun applyLocale() {

    }

    /**
     * Always consumes the back press by closing this fragment.
     */
    fun onBackPressed():Boolean {
        close()
        return true
    }

    /**
     * Removes this fragment through the activity's support fragment manager; a plain commit throws
     * if the state has already been saved.
     */
    fun close() {
        activity?.supportFragmentManager
            ?.beginTransaction()
            ?.remove(this)
            ?.commit()
    }
}
