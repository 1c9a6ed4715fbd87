/*
 * Exposes quick-access sites to the UI by sending requests to a QuicksFetcher keyed by the default
 * locale's language tag. The fetcher's results LiveData is then mapped to a plain list of
 * SimpleSite for observers.
 */
package org.mozilla.focus.bookmark

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Transformations
import org.mozilla.focus.dock.SimpleSite
import org.mozilla.focus.locale.Locales
import java.util.Locale
import kotlinx.coroutines.cancel

class QuicksViewModel(application: Application) : AndroidViewModel(application) {
    var selected: SimpleSite? = null

    private val fetcher = QuicksFetcher(application.applicationContext)
    /**
     * Transformations.map runs this lambda on the main thread for each new QuickResult. It copies
     * its quicks into a new ArrayList, so observers get their own list instance.
     */
    val quicks: LiveData<List<SimpleSite>> = Transformations.map(fetcher.results) { results: QuicksFetcher.QuickResult ->
        ArrayList(results.quicks)
    }

    fun requestDefaultQuicks() {
        // The default locale is read at call time, so calling again after a locale change requests
        // quicks for the new language.
        val languageTag = Locales.getLanguageTag(Locale.getDefault())
        fetcher.requestQuicks(languageTag)
    }

    fun update() {
        requestDefaultQuicks()
    }

    /**
     * Stops the fetcher's coroutines, which would otherwise outlive the view model.
     */
    override fun onCleared() {
        fetcher.cancel()
        super.onCleared()
    }
}
