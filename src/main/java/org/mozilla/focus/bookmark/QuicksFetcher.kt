/*
 * Supplies observers, through LiveData, with a list of quick-access sites, read from a local store
 * or, on first use, from a Firebase database keyed by locale. Locale requests go into an unbounded
 * channel, which an IO coroutine passes through debounce(100L, …) before running getQuicks for
 * each locale it emits. Stored sites are published capped at eight. An empty store that was
 * already loaded publishes the empty list; otherwise the server is queried, using the "default"
 * child when the locale node has no value. Parsed server sites are saved and published, and the
 * store is marked loaded, on the main thread.
 */
package org.mozilla.focus.bookmark

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.content.Context

import com.crashlytics.android.Crashlytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach

import okhttp3.OkHttpClient

import org.mozilla.focus.coin.FirebaseDatabaseHelper
import org.mozilla.focus.dock.IconManager
import org.mozilla.focus.dock.SimpleSite
import org.mozilla.focus.quicks.QuicksStore
import org.mozilla.focus.utils.debounce

class QuicksFetcher(private val context: Context) : CoroutineScope {

    /**
     * The launches share one job, and run on the main dispatcher unless a launch names another, as
     * the IO one in init does.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    private var job: Job = Job()
    private var httpClient: OkHttpClient = OkHttpClient()

    /**
     * With Int.MAX_VALUE capacity the channel is unlimited, so offer in requestQuicks never fails
     * for lack of room.
     */
    private val fetchChannel = Channel<String>(Int.MAX_VALUE)

    internal val _results: MutableLiveData<QuickResult> = MutableLiveData()
    val results: LiveData<QuickResult>
        get() = _results

    init {
        launch(Dispatchers.IO) {
            debounce(100L, fetchChannel).consumeEach { locale ->
                getQuicks(locale)
            }
        }
    }

    fun requestQuicks(locale: String) {
        fetchChannel.offer(locale)
    }

    data class QuickResult(
        val quicks: List<SimpleSite>
    )

    internal suspend fun getQuicks(locale: String) {
        coroutineScope {
            val quicks = QuicksStore.get(context)
            if (quicks.isEmpty()) {
                if(QuicksStore.isInitialLoaded(context)){
                    launch(Dispatchers.Main) {
                        _results.value = QuickResult(quicks)
                    }
                } else {
                    retrieveFromServer(locale)
                }
            } else {
                launch(Dispatchers.Main) {
                    // For example, 12 stored sites publish only indices 0 to 7.
                    if (quicks.size > 8) {
                        _results.value = QuickResult(quicks.subList(0,8))
                    } else {
                        _results.value = QuickResult(quicks)
                    }
                }
            }
        }
    }

    internal fun retrieveFromServer(locale: String) {
        val valueEventListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A null value means the locale has no node, so the "default" child is read
                // instead.
                if(dataSnapshot.value != null) {
                    parse(dataSnapshot)
                } else {
                    retrieveDefaultData()
                }
            }

            // On cancellation nothing is published and the loaded flag stays unset, so a later
            // request finds the store empty and queries again.
            override fun onCancelled(databaseError: DatabaseError) {}
        }
        try {
            val firebaseHelper = FirebaseDatabaseHelper.getInstance()
            val ref = firebaseHelper.databaseSites
            ref.child(locale).addListenerForSingleValueEvent(valueEventListener)
        } catch (e: NullPointerException) {
            Crashlytics.log(locale)
            Crashlytics.log(e.toString())
        }
    }

    private fun parse(snapshot: DataSnapshot) {
        val sites: MutableList<SimpleSite> = mutableListOf<SimpleSite>()
        snapshot.children.forEach {
            // Each child's key and value are cast to String, and these casts throw for other
            // types; "?" in the key becomes "." before the SimpleSite is built.
            val key = it.key as String
            val title = it.value as String
            val site = SimpleSite(key.replace("?", "."))
            site.title = title
            IconManager.getInstance().getIcon(site)
            sites.add(site)
        }
        launch(Dispatchers.Main) {
            QuicksStore.addAll(context, sites)
            _results.value = QuickResult(sites)
            // The loaded flag is set only after the sites are stored, so getQuicks stops querying
            // the server once data exists.
            QuicksStore.setInitialLoaded(context, true)
        }
    }

    private fun retrieveDefaultData() {
        val valueEventListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if(dataSnapshot.value != null) {
                    parse(dataSnapshot)
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        }

        val firebaseHelper = FirebaseDatabaseHelper.getInstance()
        val ref = firebaseHelper.databaseSites
        // Unlike the locale lookup, a null value here publishes nothing, and no exception is
        // caught.
        ref.child("default").addListenerForSingleValueEvent(valueEventListener)
    }

    companion object

}
