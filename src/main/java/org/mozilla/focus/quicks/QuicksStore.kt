package org.mozilla.focus.quicks

import android.content.Context

import org.mozilla.focus.FocusApplication
import org.mozilla.focus.coin.BluStore
import org.mozilla.focus.dock.SimpleSite

/**
 * The quick sites, kept in BluStore. Each call reads the stored list; each change writes it back.
 * The fetcher reads the store from a background thread, hence the synchronized members.
 */
object QuicksStore {

    @Synchronized
    fun get(context: Context): MutableList<SimpleSite> = BluStore.getQuicks(context) ?: ArrayList()

    @Synchronized
    fun add(context: Context, site: SimpleSite) = addAll(context, listOf(site))

    /**
     * A site whose url is already stored is not added again.
     */
    @Synchronized
    fun addAll(context: Context, sites: List<SimpleSite>) {
        val quicks = BluStore.getQuicks(context) ?: ArrayList()
        sites.forEach { site -> if (quicks.none { it.url == site.url }) quicks.add(site) }
        BluStore.setQuicks(context, quicks)
    }

    @Synchronized
    fun remove(context: Context, url: String) {
        val quicks = BluStore.getQuicks(context) ?: return
        if (quicks.removeAll { it.url == url }) {
            BluStore.setQuicks(context, quicks)
        }
    }

    /**
     * Callers pass no context, so the store is read through the application's.
     */
    fun contains(url: String): Boolean = get(FocusApplication.context).any { it.url == url }

    fun isInitialLoaded(context: Context): Boolean = BluStore.isInitialQuicksLoaded(context)

    fun setInitialLoaded(context: Context, loaded: Boolean) = BluStore.setInitialQuicksLoaded(context, loaded)
}
