/*
 * Shows paged results of a remote styles query and opens the main activity for a tapped item. Each
 * resume and each scroll to the last fully visible row call loadData, which requests a page at
 * offset, appends its items to the list shared with the adapter and refreshes it. The offset and
 * isLoading fields pass between the request and its callback: the scroll listener skips loading
 * while isLoading is set, and a failure gives the offset back.
 */
package org.mozilla.focus.adcrawl.ui

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import net.bluehack.blu.R

import org.mozilla.focus.activity.MainActivity
import org.mozilla.focus.io.blu.BluApiClient
import org.mozilla.focus.io.blu.BluApiInterface
import org.mozilla.focus.io.blu.model.GetStylesResponse
import org.mozilla.focus.io.blu.model.Item
import org.mozilla.focus.settings.BaseSettingsFragment

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

open class AdCrawlsFragment : Fragment(), View.OnClickListener, CoroutineScope {

    private var optionMenu: Menu? = null
    private lateinit var job: Job
    private lateinit var bluApiInterface: BluApiInterface
    private val adCrawlList = mutableListOf<Item>()
    private var limit = 20
    private var offset = 0
    private var isLoading = false
    private lateinit var adCrawlListAdapter: AdCrawlListAdapter

    /**
     * The job is lateinit and first made in onResume, so this property must not be read earlier.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        bluApiInterface = BluApiClient.getClient().create(BluApiInterface::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ad_crawls, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initAdapter()
    }

    private fun initAdapter() {
        adCrawlListAdapter = AdCrawlListAdapter(adCrawlList)
        adCrawlListAdapter.setOnClickListener(this)

        // view!! holds because this runs from onViewCreated, after the view exists.
        val adCrawlListView: RecyclerView = view!!.findViewById(org.mozilla.focus.R.id.adCrawlListView)
        adCrawlListView.adapter = adCrawlListAdapter
        adCrawlListView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        adCrawlListView.setHasFixedSize(true)
        adCrawlListView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                if (isLoading)
                    return

                // With 20 rows, a fully visible position 19 loads more; an empty list gives -1,
                // equal to RecyclerView.NO_POSITION, so a callback with no fully visible row also
                // loads.
                if (layoutManager.findLastCompletelyVisibleItemPosition() == adCrawlList.size - 1) {
                    // bottom of list!
                    loadData()
                }
            }
        })
    }

    private fun loadData() {
        // The raw string cannot escape a dollar sign, so ${"$"} inserts a literal one; the filter
        // asks for language ko with dataset not equal to false.
        val query = """{"language": "ko", "dataset": {"${"$"}ne": false}}"""
        val res = bluApiInterface.doGetStyles(query, offset, limit)
        // The offset advances after each request. The first call asks for offset 0 and the next
        // for 20, with limit 20.
        offset += limit
        // Set before enqueueing; Retrofit on Android runs these callbacks on the main thread,
        // where the scroll listener reads this flag.
        isLoading = true
        res.enqueue(object : Callback<GetStylesResponse> {
            override fun onFailure(call: Call<GetStylesResponse>, t: Throwable) {
                call.cancel()
                // The failed page's offset is given back and loading cleared, so a later scroll
                // asks for the same page again.
                offset -= limit
                isLoading = false
            }

            override fun onResponse(call: Call<GetStylesResponse>, response: Response<GetStylesResponse>) {
                val getStyleResponse = response.body()
                // A missing body or item list appends nothing, and loading is still cleared.
                getStyleResponse?.items?.forEach {
                    adCrawlList.add(it)
                }
                adCrawlListAdapter.notifyDataSetChanged()
                isLoading = false
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // A new job on every resume, cancelled again in onPause.
        job = Job()
            (activity as BaseSettingsFragment.ActionBarUpdater).apply {
            updateIcon(R.drawable.ic_back)
            updateTitle(R.string.preference_ad_crawl)
            loadData()
        }
    }

    override fun onPause() {
        job.cancel()
        super.onPause()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        optionMenu = menu
        inflater?.inflate(R.menu.menu_ad_crawl_list, menu)
    }

    override fun onClick(view: View) {
        when (view.id) {
            org.mozilla.focus.R.id.adcrawl_item -> {
                // The tag is the position set by the adapter's bind, an index into this same list.
                val index = view.tag as Int
                val item = adCrawlList[index]
                val context = context
                if (context != null) {
                    val intent = Intent(context, MainActivity::class.java)
                    intent.action = Intent.ACTION_VIEW
                    // AdCrawl's flag and queue are set before startActivity, so they are in place
                    // once the intent is handled.
                    intent.putExtra(AdCrawl.AD_CRAWL_TAG, true)
                    AdCrawl.setEnabled(true)
                    AdCrawl.put(item)
                    startActivity(intent)
                }
            }
            else -> {
                // Only item rows are handled; a click from any other view id throws.
                throw IllegalArgumentException("Unhandled menu item in BrowserFragment")
            }
        }
    }

    companion object {
        val FRAGMENT_TAG = "adcrawl-list-fragment"
        private const val ARG_SECTION_NUMBER = "section_number"
    }
}
