/*
 * Reads and writes the app's boolean settings in the default shared preferences of the application
 * context. getInstance hands out one cached instance per Application object. The resource-backed
 * keys go through get and set, which turn a string resource id into the preference key, so they
 * are the same keys the preference screens use through those resources. Writes use apply, so they
 * show in memory at once and reach disk in the background.
 */
package org.mozilla.focus.utils

import android.content.Context
import android.support.v7.preference.PreferenceManager

import net.bluehack.blu.R

/**
 * The app's settings, kept in the default shared preferences (the ones the preference screens
 * write).
 */
class Settings private constructor(private val context: Context) {

    companion object {
        /**
         * A literal key rather than a string resource, so it is read and written directly instead
         * of through get and set.
         */
        private const val KEY_SHOW_CLEAR_DATA_DIALOG = "pref_key_show_clear_data_dialog"

        /**
         * Read and replaced only inside getInstance, which is synchronized on the companion.
         */
        private var instance: Settings? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): Settings {
            // Holding the application context keeps the cache from pinning an activity; the
            // identity check (===) notices a new Application object.
            val application = context.applicationContext
            // One instance per application; a new application (as in each test) gets a new one.
            return instance?.takeIf { it.context === application }
                    ?: Settings(application).also { instance = it }
        }
    }

    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * The default applies only while the key has never been written.
     */
    private fun get(keyResId: Int, default: Boolean) =
            preferences.getBoolean(context.getString(keyResId), default)

    private fun set(keyResId: Int, value: Boolean) =
            preferences.edit().putBoolean(context.getString(keyResId), value).apply()

    /**
     * Off until the user turns it on.
     */
    fun shouldBlockAllAds() = get(R.string.pref_key_block_all_ads, false)

    // Everything but saved passwords is cleared unless the user says otherwise.
    fun shouldClearBrowsingHistory() = get(R.string.pref_key_clear_data_browsing_history, true)
    fun setClearBrowsingHistory(value: Boolean) = set(R.string.pref_key_clear_data_browsing_history, value)

    fun shouldClearInputHistory() = get(R.string.pref_key_clear_data_input_history, true)
    fun setClearInputHistory(value: Boolean) = set(R.string.pref_key_clear_data_input_history, value)

    fun shouldClearCaches() = get(R.string.pref_key_clear_data_caches, true)
    fun setClearCaches(value: Boolean) = set(R.string.pref_key_clear_data_caches, value)

    fun shouldClearCookiesAndData() = get(R.string.pref_key_clear_data_cookies_and_data, true)
    fun setClearCookiesAndData(value: Boolean) = set(R.string.pref_key_clear_data_cookies_and_data, value)

    /**
     * The one clear-data choice that defaults to false.
     */
    fun shouldClearPasswords() = get(R.string.pref_key_clear_data_passwords, false)
    fun setClearPasswords(value: Boolean) = set(R.string.pref_key_clear_data_passwords, value)

    fun shouldClearOpenedTabs() = get(R.string.pref_key_clear_data_opened_tabs, true)
    fun setClearOpenedTabs(value: Boolean) = set(R.string.pref_key_clear_data_opened_tabs, value)

    /**
     * Defaults to true, so the dialog keeps showing until it is set to false.
     */
    fun shouldShowClearDataDialog() = preferences.getBoolean(KEY_SHOW_CLEAR_DATA_DIALOG, true)
    fun setShowClearDataDialog(value: Boolean) =
            preferences.edit().putBoolean(KEY_SHOW_CLEAR_DATA_DIALOG, value).apply()
}
