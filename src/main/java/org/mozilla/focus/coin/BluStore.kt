/*
 * Persists the app's settings and small data sets in the default SharedPreferences, each under a
 * fixed string key. Booleans and longs are stored directly, while objects, maps, trees and lists
 * become JSON through Gson, with Uri adapters added for bookmarks, site icons, quicks, sites and
 * session snapshots. Session snapshots are copied field by field into dummy classes before being
 * written, and are rebuilt from those dummies when read. Every write uses apply(), so the change
 * is visible in memory at once and saved to disk later. The notice methods work as a group: a
 * stored day and notice id are compared with the current day to tell whether the calendar day has
 * changed since the last notice.
 */
package org.mozilla.focus.coin

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.preference.PreferenceManager
import android.util.Log

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

import mozilla.components.browser.session.Session
import mozilla.components.browser.session.SessionManager

import org.mozilla.focus.bookmark.Node
import org.mozilla.focus.dock.SimpleSite
import org.mozilla.focus.session.SessionDummy
import org.mozilla.focus.session.SnapshotDummy

// SharedPreferenceManager
object BluStore {
    /**
     * Day-only pattern: formatting a time and parsing it back through this drops the time of day,
     * leaving midnight in the default time zone.
     */
    private val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)

    /**
     * Every accessor goes through the app-wide default preferences file, so all keys here share
     * one namespace with any other default preferences.
     */
    private fun preferences(context: Context): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(context)
    }

    @JvmStatic
    fun getUUID(context: Context): String? {
        // Null until setUUID has stored an id.
        return preferences(context).getString("pref_uuid", null)
    }
    @JvmStatic
    fun setUUID(context: Context, id: String) {
        preferences(context).edit().putString("pref_uuid", id).apply()
    }

    @JvmStatic
    fun setUser(context: Context, user: User) {
        preferences(context).edit().putString("pref_user", Gson().toJson(user)).apply()
    }

    @JvmStatic
    fun setCoinPolicy(context: Context, policy: CoinPolicy) {
        preferences(context).edit().putString("pref_coin_policy", Gson().toJson(policy)).apply()
    }

    @JvmStatic
    fun getCoinPolicy(context: Context): CoinPolicy? {
        val json =  preferences(context).getString("pref_coin_policy", null)
        // With no stored policy the string is null and Gson returns null, so callers get null
        // rather than a default policy.
        return Gson().fromJson(json, CoinPolicy::class.java)
    }

    @JvmStatic
    fun getBank(context: Context): Bank? {
        val json =  preferences(context).getString("pref_bank", null)
        return Gson().fromJson(json, Bank::class.java)
    }
    @JvmStatic
    fun setBank(context: Context, bank: Bank) {
        preferences(context).edit().putString("pref_bank", Gson().toJson(bank)).apply()
    }

    @JvmStatic
    fun getCustomBlocks(context: Context): Map<String, Long> {
        // The anonymous TypeToken subclass keeps the full Map<String, Long> type at runtime, so
        // Gson builds Long values instead of its default Double for numbers.
        val type = object: TypeToken<Map<String, Long>>(){}.type
        val json =  preferences(context).getString("pref_pref_custom_blocks", "")

        // A missing key reads as an empty string, which Gson parses to null, so the elvis hands
        // back an empty map instead.
        return Gson().fromJson<Map<String, Long>>(json, type) ?: mutableMapOf()
    }
    @JvmStatic
    fun setCustomBlocks(context: Context, myBlocks: Map<String, Long>) {
        preferences(context).edit().putString("pref_pref_custom_blocks", Gson().toJson(myBlocks)).apply()
    }

    @JvmStatic
    fun setDisplayAdBlocks(context: Context, displayAdBlocks: Map<String, String>) {
        preferences(context).edit().putString("pref_display_ad_blocks", Gson().toJson(displayAdBlocks)).apply()
    }
    @JvmStatic
    fun getDisplayAdBlocks(context: Context): Map<String, String> {
        val type = object: TypeToken<Map<String, String>>(){}.type
        val json =  preferences(context).getString("pref_display_ad_blocks", "")

        // Same empty-map fallback as getCustomBlocks.
        return Gson().fromJson<Map<String, String>>(json, type) ?: mutableMapOf()
    }

    @JvmStatic
    fun setResourceAdBlocks(context: Context, resourceAdBlocks: Map<String, String>) {
        preferences(context).edit().putString("pref_resource_ad_blocks", Gson().toJson(resourceAdBlocks)).apply()
    }
    @JvmStatic
    fun getResourceAdBlocks(context: Context): Map<String, String> {
        val type = object: TypeToken<Map<String, String>>(){}.type
        val json =  preferences(context).getString("pref_resource_ad_blocks", "")

        return Gson().fromJson<Map<String, String>>(json, type) ?: mutableMapOf()
    }


    @JvmStatic
    fun getBookmarks(context: Context): Node<Bookmark>? {
        val type = object: TypeToken<Node<Bookmark>>(){}.type
        val json =  preferences(context).getString("pref_bookmarks", "")

        // Unlike the map getters, this returns null when nothing is stored; the Uri deserializer
        // pairs with the UriSerializer in setBookmarks so Uri fields survive the round trip.
        return GsonBuilder().registerTypeAdapter(Uri::class.java, UriDeserializer()).create().fromJson<Node<Bookmark>>(json, type)
    }

    @JvmStatic
    fun setBookmarks(context: Context, bookmarks: Node<Bookmark>) {
        val json = GsonBuilder().registerTypeAdapter(Uri::class.java, UriSerializer()).create().toJson(bookmarks)

        preferences(context).edit().putString("pref_bookmarks", json).apply()
    }

    @JvmStatic
    fun getSiteIcons(context: Context): HashMap<String, String>? {
        val json =  preferences(context).getString("pref_favorite_sites_icons", "")

        return GsonBuilder().registerTypeAdapter(Uri::class.java, UriDeserializer()).create().fromJson(json, object: TypeToken<HashMap<String, String>>(){}.type)
    }

    @JvmStatic
    fun setSiteIcons(context: Context, icons: HashMap<String, String>) {
        val gson = GsonBuilder().registerTypeAdapter(Uri::class.java, UriSerializer()).create()

        preferences(context).edit().putString("pref_favorite_sites_icons", gson.toJson(icons)).apply()
    }

    @JvmStatic
    fun getQuicks(context: Context): java.util.ArrayList<SimpleSite>? {
        val json =  preferences(context).getString("pref_quicks", "")

        // Returns null until setQuicks has run; the separate pref_init_quicks_loaded flag is not
        // changed by either method.
        return GsonBuilder().registerTypeAdapter(Uri::class.java, UriDeserializer()).create().fromJson(json, object: TypeToken<java.util.ArrayList<SimpleSite>>(){}.type)
    }

    @JvmStatic
    fun setQuicks(context: Context, quicks: java.util.ArrayList<SimpleSite>) {
        val gson = GsonBuilder().registerTypeAdapter(Uri::class.java, UriSerializer()).create()

        preferences(context).edit().putString("pref_quicks", gson.toJson(quicks)).apply()
    }

    @JvmStatic
    fun isInitialQuicksLoaded(context: Context): Boolean {
        return preferences(context).getBoolean("pref_init_quicks_loaded", false)
    }

    @JvmStatic
    fun setInitialQuicksLoaded(context: Context, isInitialQuicksLoaded: Boolean) {
        preferences(context).edit().putBoolean("pref_init_quicks_loaded", isInitialQuicksLoaded).apply()
    }

    @JvmStatic
    fun getSites(context: Context): HashMap<String, SimpleSite>? {
        val json =  preferences(context).getString("pref_sites", "")

        return GsonBuilder().registerTypeAdapter(Uri::class.java, UriDeserializer()).create().fromJson(json, object: TypeToken<HashMap<String, SimpleSite>>(){}.type)
    }

    @JvmStatic
    fun getSessionSnapshot(context: Context): SessionManager.Snapshot? {
        val json =  preferences(context).getString("pref_session_snapshot", "")
        // An empty or absent value, as written by setSessionSnapshot for a null snapshot, gives
        // null here and takes the else branch.
        val snapshotDummy = GsonBuilder().registerTypeAdapter(Uri::class.java, UriDeserializer()).create().fromJson(json, SnapshotDummy::class.java)
        if (snapshotDummy != null) {
            val items: MutableList<SessionManager.Snapshot.Item> = mutableListOf()

            // Both sessions and each url are asserted non-null, so a stored snapshot lacking them
            // throws here.
            snapshotDummy.sessions!!.forEach {
                // The stored id is reused, so a restored session keeps the identity it had when
                // saved.
                val session = Session(it.url!!, source = it.source, id = it.id)
                session.title = "${it.title}"
                session.searchTerms = it.searchTerms
                session.desktopMode = it.desktopMode
                session.fullScreenMode = it.fullScreenMode
                // No engine state is restored, so each session loads again from its url.
                items.add(SessionManager.Snapshot.Item(session, null))
            }
            // Items keep the saved order, so the stored selectedIndex still points at the same
            // session.
            return SessionManager.Snapshot(items.toList(), snapshotDummy.selectedIndex)
        } else {
            return null
        }
    }
    @JvmStatic
    fun setSessionSnapshot(context: Context, snapshot: SessionManager.Snapshot?) {
        Log.d("BOK-PERF","BluStore::setSessionSnapshot - start")
        val json: String
        if (snapshot != null) {
            // Only id, source, url, title, search terms and the two mode flags are copied into
            // dummies; other session state is not saved.
            val sessionDummies: MutableList<SessionDummy> = mutableListOf()
            val selectedIndex = snapshot.selectedSessionIndex
            snapshot.sessions.forEach {
                val dummy = SessionDummy()
                dummy.id = it.session.id
                Log.d("BOK-PERF","BluStore::setSessionSnapshot - ssid: ${dummy.id}")
                dummy.source = it.session.source
                dummy.url = it.session.url
                dummy.title = it.session.title
                dummy.searchTerms = it.session.searchTerms
                dummy.desktopMode = it.session.desktopMode
                dummy.fullScreenMode = it.session.fullScreenMode
                sessionDummies.add(dummy)
            }

            val snapshotDummy = SnapshotDummy(sessionDummies, selectedIndex)
            json = GsonBuilder().registerTypeAdapter(Uri::class.java, UriSerializer()).create().toJson(snapshotDummy)
        } else {
            // A null snapshot sets the key to an empty string, which getSessionSnapshot reads back
            // as no snapshot.
            json = ""
        }

        preferences(context).edit().putString("pref_session_snapshot", json).apply()
        Log.d("BOK-PERF","BluStore::setSessionSnapshot - start")
    }

    @JvmStatic
    fun getScreenShots(context: Context): HashMap<String, String>? {
        val json =  preferences(context).getString("pref_screenshots", "")

        // Plain Gson with no Uri adapter, since the map holds only strings.
        return Gson().fromJson(json, object: TypeToken<HashMap<String, String>>(){}.type)
    }

    @JvmStatic
    fun setScreenshots(context: Context, screenshots: HashMap<String, String>) {
        preferences(context).edit().putString("pref_screenshots", Gson().toJson(screenshots)).apply()
    }

    @JvmStatic
    fun getFullScreen(context: Context): Boolean {
        return preferences(context).getBoolean("pref_fullscreen", false)
    }

    @JvmStatic
    fun setFullScreen(context: Context, isFullScreen: Boolean) {
        preferences(context).edit().putBoolean("pref_fullscreen", isFullScreen).apply()
    }

    @JvmStatic
    fun getShouldOpenHome(context: Context): Boolean {
        return preferences(context).getBoolean("pref_should_open_home", false)
    }
    @JvmStatic
    fun setShouldOpenHome(context: Context, shouldOpenHome: Boolean) {
        preferences(context).edit().putBoolean("pref_should_open_home", shouldOpenHome).apply()
    }

    @JvmStatic
    fun getTimeOfGotNotice(context: Context): Long {
        return preferences(context).getLong("pref_time_of_got_notice", 0)
    }
    @JvmStatic
    fun setTimeOfGotNotice(context: Context) {
        // Formatting now and parsing it back gives the current day's midnight: at 14:30 the stored
        // value is that day's 00:00 in milliseconds, so repeated calls on one day store the same
        // value.
        val timeString = dateFormat.format(Date())

        val toDate = dateFormat.parse(timeString)
        preferences(context).edit().putLong("pref_time_of_got_notice", toDate.time).apply()
    }
    @JvmStatic
    fun dayPassedSinceGotNotice(context: Context): Boolean {
        // 0 when no notice time was ever set, so the first check on any day returns true.
        val prevTime = getTimeOfGotNotice(context)
        val timeString = dateFormat.format(Date())
        var curTime: Long
        try {
            val toDate = dateFormat.parse(timeString)
            curTime = toDate.time

        } catch (e: ParseException) {
            // On a parse failure curTime becomes 0, which is not greater than 0 or any stored
            // midnight, so the method reports false.
            curTime = 0
            e.printStackTrace()
        }
        // Both values are midnights, so this is true only once the calendar day has moved on since
        // setTimeOfGotNotice; a clock set back to an earlier day gives false.
        return curTime > prevTime

    }

    @JvmStatic
    fun hasNotice(context: Context): Boolean {
        return preferences(context).getBoolean("pref_has_notice", false)
    }
    @JvmStatic
    fun setHasNotice(context: Context, hasNotice: Boolean) {
        preferences(context).edit().putBoolean("pref_has_notice", hasNotice).apply()

    }
    @JvmStatic
    fun getLastNoticeId(context: Context): Long {
        // 0 when no id has been recorded.
        return preferences(context).getLong("pref_last_notice_id", 0)

    }
    @JvmStatic
    fun setLastNoticeId(context: Context, id: Long) {
        // Recording an id also raises the has-notice flag; the two values go through separate
        // apply() calls, not one edit.
        setHasNotice(context, true)
        preferences(context).edit().putLong("pref_last_notice_id", id).apply()

    }
}
