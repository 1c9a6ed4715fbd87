package org.mozilla.focus.quicks

import android.content.Context

import org.mozilla.focus.FocusApplication
import org.mozilla.focus.coin.BluStore
import org.mozilla.focus.dock.SimpleSite

/**
 * The quick sites, loaded once from BluStore and kept in memory; every change is saved back.
 * get hands out the kept list itself, so callers see later changes in it. The fetcher reads the
 * store from a background thread, hence the synchronized members.
 */
object QuicksStore {

    private var quicks: ArrayList<SimpleSite>? = null

    @Synchronized
    fun get(context: Context): MutableList<SimpleSite> = load(context)

    /**
     * A site whose url is already stored is not added again.
     */
    @Synchronized
    fun add(context: Context, site: SimpleSite) {
        if (put(context, site)) {
            save(context)
        }
    }

    @Synchronized
    fun addAll(context: Context, sites: List<SimpleSite>) {
        sites.forEach { put(context, it) }
        save(context)
    }

    @Synchronized
    fun remove(context: Context, url: String) {
        if (get(context).removeAll { it.url == url }) {
            save(context)
        }
    }

    /**
     * Callers pass no context, so the store is loaded through the application's when needed.
     */
    @Synchronized
    fun contains(url: String): Boolean {
        return get(FocusApplication.context).any { it.url == url }
    }

    fun isInitialLoaded(context: Context): Boolean {
        return BluStore.isInitialQuicksLoaded(context)
    }

    fun setInitialLoaded(context: Context, loaded: Boolean) {
        BluStore.setInitialQuicksLoaded(context, loaded)
    }

    private fun load(context: Context): ArrayList<SimpleSite> {
        return quicks ?: (BluStore.getQuicks(context) ?: ArrayList()).also { quicks = it }
    }

    private fun put(context: Context, site: SimpleSite): Boolean {
        val list = load(context)
        if (list.any { it.url == site.url }) {
            return false
        }
        return list.add(site)
    }

    private fun save(context: Context) {
        BluStore.setQuicks(context, load(context))
    }
}
