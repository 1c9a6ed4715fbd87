/*
 * Keeps a process-wide first-in, first-out queue of items plus an enabled flag; pop removes the
 * oldest item and remembers it as the current item.
 */
package org.mozilla.focus.adcrawl.ui

import org.mozilla.focus.io.blu.model.Item

object AdCrawl {

    val AD_CRAWL_TAG = "adcrawl-tag"

    private val items = mutableListOf<Item>()

    var item: Item? = null
        private set

    fun put(item: Item) {
        items.add(item)
    }

    fun pop(): Item {
        // An empty queue throws here.
        val item = items[0]
        items.removeAt(0)
        this.item = item
        return item
    }

    private var enabled: Boolean = false

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun isEnabled(): Boolean {
        return this.enabled
    }


}
